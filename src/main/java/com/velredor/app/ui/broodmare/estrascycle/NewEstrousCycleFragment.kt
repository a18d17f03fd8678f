/*
 * Shows one estrous cycle, loaded by the id given in the arguments, with its notes, stallion,
 * semen type, visits and therapy, and lets the user edit them or start a pregnancy diagnosis.
 * onViewCreated wires listeners and observers first and then requests the cycle. The cycle
 * observer stores it in estrousCycle and starts loading therapy, visits and the broodmare's
 * pregnancy cycles. Most actions use estrousCycle with !!, so they need that first load to have
 * finished. Child screens are added on top of fl_new_estrous_holder and go on the back stack.
 */
package com.velredor.app.ui.broodmare.estrascycle

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.EcVisitsRecyclerAdapter
import com.velredor.app.adapter.OnVisitCycleItemClickListener
import com.velredor.app.data.model.EcVisit
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.data.model.Therapy
import com.velredor.app.data.post.DeletePost
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleActivity
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleViewModel
import com.velredor.app.ui.broodmare.selectstallion.SelectStallionListFragment
import com.velredor.app.ui.broodmare.therapy.AddTherapyFragment
import com.velredor.app.ui.broodmare.therapy.TherapyDetailsFragment
import com.velredor.app.ui.broodmare.therapy.TherapyViewModel
import com.velredor.app.ui.broodmare.treatments.TreatmentFragment
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.stallion.StallionViewModel
import com.velredor.app.ui.stallion.addstallion.SelectTypeOfSeedFragment
import com.velredor.app.util.Utils

class NewEstrousCycleFragment : BaseFragment(), OnVisitCycleItemClickListener {

    /**
     * Cycle id from the arguments; onViewCreated uses it with !!, so the fragment must be created
     * with an id, as newInstance does.
     */
    private var ecCycleId: String? = null
    /**
     * Keeps the default true only when there are no arguments; with arguments it takes the stored
     * flag.
     */
    private var canReadOnly: Boolean = true
    /**
     * Activity-scoped view models are shared with any fragment of the same activity, while the two
     * created by viewModels() live only as long as this fragment.
     */
    private val viewModelEstrousCycle: EstrousCycleViewModel by activityViewModels()
    private var visitListRecyclerAdapter: EcVisitsRecyclerAdapter? = null
    val stallionViewModel: StallionViewModel by activityViewModels()
    private val therapyViewModel: TherapyViewModel by activityViewModels()
    private val viewModelEcVisit: EcVisitViewModel by viewModels()
    private val pregnancyCycleVM: PregnancyCycleViewModel by viewModels()
    /**
     * Becomes true only when an open pregnancy cycle is found and canReadOnly is set; nothing here
     * sets it back to false.
     */
    private var isViewOnlyMode: Boolean = false
    private var estrousCycle: EstrousCycle? = null
    private var openPrCycle: PregnancyCycle? = null
    /**
     * First therapy of this cycle; it stays null until the therapy list has at least one entry.
     */
    private var therapy: Therapy?= null
    /**
     * When false, the semenTypeLiveData observer ignores the next value it gets and only sets this
     * flag; later values are applied to the stallion.
     */
    private var updateStallion = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            ecCycleId = it.getString(ARG_PARAM1)
            canReadOnly = it.getBoolean(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_cycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any data arrives, so isViewOnlyMode is still false: edit controls are shown
        // and the pregnancy icon is hidden.
        loadViewBasedOnMode()
        initVisitRecylerView()
        initActions()
        initEstrousCycleObserver()
        initVisitListObserver()
        initEcVisitDeleteObserver()
        initPregnancyCycleObserver()
        initTherapyViewModelObserver()
        // Comes after all observers are registered, so the cycle result is never missed.
        viewModelEstrousCycle.getEstrousCycleById(ecCycleId!!)
    }

    private fun initEcVisitDeleteObserver() {
        viewModelEcVisit.run {
            messageLiveData.observe(viewLifecycleOwner, {
                showMessageToast(it)
                // Any message from the visit view model reloads the visit list, so a delete or
                // insemination change shows up; it needs the cycle to be loaded.
                viewModelEstrousCycle.getVisitList("${estrousCycle!!.id}")
            })

            loadingVisibility.observe(viewLifecycleOwner, {
                toggleProgressVisibility(it)
            })

            errorLiveData.observe(viewLifecycleOwner, {
                showMessageToast(it)
            })
        }

    }

    private fun initPregnancyCycleObserver() {
        // Disabled until the pregnancy cycles are known, so the click handler can tell whether an
        // open cycle already exists; a load error also enables it.
        requireView().findViewById<Button>(R.id.btn_pregnancy_diagnosis).isEnabled = false
        pregnancyCycleVM.pregnancyCycleList.observe(viewLifecycleOwner, {
            requireView().findViewById<Button>(R.id.btn_pregnancy_diagnosis).isEnabled = true
            findOpenPregnancyCycle(it)
        })

        pregnancyCycleVM.errorLiveData.observe(viewLifecycleOwner, {
            requireView().findViewById<Button>(R.id.btn_pregnancy_diagnosis).isEnabled = true
        })
    }

    /**
     * Status "0" marks an open cycle. If several match, openPrCycle ends up as the last one, and
     * the mode is refreshed once per match.
     */
    private fun findOpenPregnancyCycle(prCycles: List<PregnancyCycle>) {
        for (vPc in prCycles) {
            if (vPc.status == "0") {
                openPrCycle = vPc

                if(canReadOnly){
                    isViewOnlyMode = true
                }

                loadViewBasedOnMode()
            }
        }
    }


    private fun loadViewBasedOnMode() {
        // View-only mode hides the stallion, semen type, note and new visit controls and shows the
        // pregnancy icon; edit mode does the reverse.
        if (isViewOnlyMode) {
            requireView().findViewById<Button>(R.id.btn_select_stallion).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_select_type_of_seed).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_add_note).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.tv_new_visit).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_pregnant).visibility = View.VISIBLE

        } else {
            requireView().findViewById<Button>(R.id.btn_select_stallion).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_select_type_of_seed).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_add_note).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.tv_new_visit).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_pregnant).visibility = View.GONE
        }
    }

    private fun initActions() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.tv_new_visit).setOnClickListener {
            gotoNewVisitFragment(null)
        }
        requireView().findViewById<Button>(R.id.btn_select_stallion).setOnClickListener {
            gotoStallionSelection()
        }
        requireView().findViewById<Button>(R.id.btn_treatments).setOnClickListener {
            gotoViewTreatmentsFragment()
        }
        requireView().findViewById<Button>(R.id.btn_therapy).setOnClickListener {
            onTherapyClickedAction()
        }
        requireView().findViewById<Button>(R.id.btn_add_note).setOnClickListener {
            // Notes are shown with inputType TYPE_NULL, which blocks typing; this switches the
            // field to sentence-capitalised text so it can be edited, then focuses it and asks for
            // the soft keyboard.
            requireView().findViewById<EditText>(R.id.et_note).inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            requireView().findViewById<EditText>(R.id.et_note).requestFocus()
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(requireView().findViewById<EditText>(R.id.et_note),
                InputMethodManager.SHOW_IMPLICIT)

        }
        requireView().findViewById<EditText>(R.id.et_note).setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener when {
                // Only the key-down of Enter saves, so one press saves once. Returning true
                // consumes the key, and any other key falls through to normal handling.
                event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER -> {
                    // The typed text is copied into the cycle and the whole cycle is saved,
                    // together with any stallion held in stallionLive.
                    estrousCycle?.notes = requireView().findViewById<EditText>(R.id.et_note).text.toString()
                    attemptUpdateEstrousCycle()
                    hideKeyboard()
                    true
                }
                else -> false
            }
        }
        requireView().findViewById<Button>(R.id.btn_select_type_of_seed).setOnClickListener {
            // The current semen type, or an empty string when no stallion is matched, is handed to
            // the stallion view model before the seed selection screen opens.
            val semenType = estrousCycle?.stallion_match?.semen_type ?: ""
            // With the flag cleared, the first semen type value the observer receives after this
            // only re-arms it. Only a later value changes the stallion.
            updateStallion = false
            stallionViewModel.setSemenType(semenType)

            doFragmentTransaction(
                SelectTypeOfSeedFragment.newInstance(""),
                "select_semen_list"
            )
        }

        requireView().findViewById<Button>(R.id.btn_pregnancy_diagnosis).setOnClickListener {
            // Diagnosis needs at least one visit marked as insemination in the loaded list.
            if (!hasInseminated()) {
                showMessageToast(getString(R.string.broodmare_not_inseminated))
            } else {

                // If the pregnancy list has not arrived, this block is skipped and the diagnosis
                // fragment opens.
                pregnancyCycleVM.pregnancyCycleList.value?.let { prList ->
                    for (vPc in prList) {
                        if (vPc.status == "0") {   //already exist an open pregnancy cycle.
                            val intentPregnancyD = Intent(
                                requireActivity(),
                                PregnancyCycleActivity::class.java
                            )
                            intentPregnancyD.putExtra("pregnancy_cycle", vPc)
                            intentPregnancyD.putExtra("estrous_cycle", estrousCycle)
                            startActivity(intentPregnancyD)
                            // Stops at the first open cycle, so at most one activity is started
                            // per click.
                            return@setOnClickListener
                        }
                    }
                }


                gotoPregnancyDiagnosisFragment()
            }

        }
    }

    private fun gotoStallionSelection() {
        doFragmentTransaction(SelectStallionListFragment.newInstance(), "select_stallion_list")
    }

    private fun initEstrousCycleObserver() {
        viewModelEstrousCycle.run {
            // Each delivered cycle replaces the local copy and sets off loads of therapy, visits
            // and pregnancy cycles. Title and bound fields come from the new object.
            estrousCycleSingleLive.observe(viewLifecycleOwner, {
                estrousCycle = it
                initView()
                getTherapy(it)
                bindEstrousCycleData(it)
                viewModelEstrousCycle.getVisitList("${estrousCycle!!.id}")
                // Pregnancy cycles are looked up by broodmare, not by this cycle.
                pregnancyCycleVM.getPregnancyCycleByBroodmare("${it.broodmare}")
            })

            loadingVisibility.observe(viewLifecycleOwner, {
                toggleProgressVisibility(it)
            })

            errorLiveData.observe(viewLifecycleOwner, {
                showMessageToast(it)
            })

            notesLiveData.observe(viewLifecycleOwner, {
                // After a notes update the field is locked again until Add note is pressed.
                requireView().findViewById<EditText>(R.id.et_note).setText(it)
                requireView().findViewById<EditText>(R.id.et_note).inputType =
                    InputType.TYPE_NULL
            })

            stallionLive.observe(viewLifecycleOwner, {
                requireView().findViewById<TextView>(R.id.tv_stallion_name).text = it.name
                // The value is shown translated when a string resource of that name exists, and
                // as raw text otherwise.
                val semenType = it.semen_type
                if (semenType != null && Utils.getStringResourceByName(semenType) != null) {  //if it is a known type of seed
                    requireView().findViewById<TextView>(R.id.tv_semen_type).text =
                        Utils.getStringResourceByName(semenType)
                } else {  //Is a manually entered TypeOfSeed
                    requireView().findViewById<TextView>(R.id.tv_semen_type).text =
                        it.semen_type
                }
                // A stallion value saves the cycle at once, so picking a stallion needs no extra
                // confirm step.
                attemptUpdateEstrousCycle()

            })
        }


        stallionViewModel.run {

            semenTypeLiveData.observe(viewLifecycleOwner, {

                if (updateStallion) {

                    // The new semen type is written into the matched stallion and sent to the
                    // stallion view model; if no stallion is matched, only the label and toast
                    // change.
                    estrousCycle!!.stallion_match?.let { pStallion ->
                        pStallion.semen_type = it
                        stallionViewModel.updateStallion(pStallion)
                    }

                    if (Utils.getStringResourceByName(it) != null) {  //if it is a known type of seed
                        requireView().findViewById<TextView>(R.id.tv_semen_type).text =
                            Utils.getStringResourceByName(it)
                    } else {  //Is a manually entered TypeOfSeed
                        requireView().findViewById<TextView>(R.id.tv_semen_type).text = it
                    }

                    // The toast repeats the label just set, so a known type shows its translated
                    // name.
                    Toast.makeText(
                        context,
                        requireView().findViewById<TextView>(R.id.tv_semen_type).text, Toast.LENGTH_LONG
                    ).show()

                } else {
                    // Skipped values still arm the flag, so the next value is applied.
                    updateStallion = true
                }

            })

            errorMessage.observe(viewLifecycleOwner, {
                showMessageToast(it)
            })
        }
    }

    private fun getTherapy(ecCycle: EstrousCycle) {
        therapyViewModel.getTherapyByEsCycleId("${ecCycle.id}")
    }

    private fun initTherapyViewModelObserver() {
        therapyViewModel.run {
            therapyListLiveData.observe(viewLifecycleOwner, { thList ->
                if (thList.isNotEmpty()) {
                    // Only the first therapy in the list is used. An empty list changes the label
                    // but keeps any therapy already stored.
                    therapy = thList[0]
                    requireView().findViewById<Button>(R.id.btn_therapy).setText(R.string.view_therapy)
                } else {
                    requireView().findViewById<Button>(R.id.btn_therapy).setText(R.string.insert_therapy)
                }
            })
        }
    }

    /**
     * This puts the stallion selected in stallionLive into both stallion (its id) and
     * stallion_match (the whole stallion) before saving. With no selection, the cycle is saved
     * unchanged. It requires estrousCycle to be non-null.
     */
    private fun attemptUpdateEstrousCycle() {
        viewModelEstrousCycle.stallionLive.value?.let {
            // stallion is set on the current object before copy, so the copy carries both the id
            // and the whole stallion.
            this.estrousCycle!!.stallion = it.id!!
            this.estrousCycle = this.estrousCycle!!.copy(stallion_match = it)
        }

        // Saves even when no stallion is selected, which is how note edits get stored.
        viewModelEstrousCycle.updateEstrousCycle(this.estrousCycle!!)

    }

    private fun initVisitListObserver() {
        viewModelEstrousCycle.run {
            visitListLive.observe(viewLifecycleOwner, {
                // An empty list also shows the placeholder text. The adapter is given the empty
                // list too, so that old rows are cleared.
                visitListRecyclerAdapter?.setVisits(it)
                visitListRecyclerAdapter?.notifyDataSetChanged()
                if (it.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility =
                        View.VISIBLE
                }
            })

            errorVisitLiveData.observe(viewLifecycleOwner, {
                // On error the placeholder is shown, but the adapter keeps whatever rows it had.
                requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility = View.VISIBLE
            })
        }
    }

    private fun bindEstrousCycleData(estrousCycle: EstrousCycle) {
        requireView().findViewById<EditText>(R.id.et_note).setText(estrousCycle.notes)
        // TYPE_NULL keeps the bound notes read-only until Add note is pressed.
        requireView().findViewById<EditText>(R.id.et_note).inputType = InputType.TYPE_NULL

        estrousCycle.stallion_match?.let {
            requireView().findViewById<TextView>(R.id.tv_stallion_name).text = it.name

            val semenType = it.semen_type
            // A null semen type falls through to setting null text, which TextView shows as empty.
            if (semenType != null) {
                if (Utils.getStringResourceByName(semenType) != null) {  //if it is a known type of seed
                    requireView().findViewById<TextView>(R.id.tv_semen_type).text =
                        Utils.getStringResourceByName(semenType)
                } else {  //Is a manually entered TypeOfSeed
                    requireView().findViewById<TextView>(R.id.tv_semen_type).text = semenType
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_semen_type).text = it.semen_type
            }
        }


        // Only pregnant == 0 shows the sad icon. Any other value, or null, shows the happy one,
        // for example 1 or 2 both show happy. The icon is only visible in view-only mode.
        estrousCycle.pregnant?.let {
            if (it == 0) {
                requireView().findViewById<ImageView>(R.id.iv_pregnant)
                    .setImageResource(R.mipmap.sad_smiley)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_pregnant)
                    .setImageResource(R.mipmap.happy_smiley)
            }
        } ?: kotlin.run {
            requireView().findViewById<ImageView>(R.id.iv_pregnant)
                .setImageResource(R.mipmap.happy_smiley)
        }


    }

    private fun toggleProgressVisibility(progress: Boolean) {
        // Both the cycle and the visit view models drive this one progress panel, and the last
        // value from either decides what is shown.
        if (progress) {
            requireView().findViewById<ScrollView>(R.id.sv_main_estrous).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ScrollView>(R.id.sv_main_estrous).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }
    }


    private fun initVisitRecylerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_past_closed_cycle)
            .layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_past_closed_cycle)
            .setHasFixedSize(false)
        // The fragment is passed as the adapter's click listener, so row actions come back to
        // onCancelClicked, onEditClicked and onAiClicked.
        visitListRecyclerAdapter = EcVisitsRecyclerAdapter(this@NewEstrousCycleFragment)
        requireView().findViewById<RecyclerView>(R.id.recycler_past_closed_cycle).adapter =
            visitListRecyclerAdapter
    }

    private fun initView() {
        estrousCycle?.let {
            // Title is the cycle name followed by its id, e.g. name "Spring" and id 7 give "Spring
            // - ID Ciclo:7".
            requireView().findViewById<TextView>(R.id.txtTitle).text = "${it.name} - ID Ciclo:${it.id}"
        }
    }


    override fun onClick(view: View, position: Int) {
        //do nothing
    }

    /**
     * Checks the visit list already loaded, without a new request. A missing list or no visit with
     * insemination equal to 1 gives false.
     */
    private fun hasInseminated(): Boolean {
        viewModelEstrousCycle.visitListLive.value?.let {
            for (vVisit in it) {
                if (vVisit.insemination != null && vVisit.insemination == 1) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * A null visit opens the screen for a new visit; a given visit opens it for editing. The cycle
     * must be loaded.
     */
    private fun gotoNewVisitFragment(ecVisit: EcVisit?) {
        doFragmentTransaction(
            NewEcVisitFragment.newInstance(ecVisit, estrousCycle!!),
            "param1_seed_selection"
        )
    }

    private fun gotoViewTherapyFragment() {
        // The second argument is the inverse of view-only mode. The therapy must be non-null,
        // which onTherapyClickedAction ensures.
        doFragmentTransaction(
            TherapyDetailsFragment.newInstance(therapy!!, !isViewOnlyMode),
            "param1_seed_selection"
        )
    }

    private fun gotoPregnancyDiagnosisFragment() {
        doFragmentTransaction(
            PregnancyDiagnosisFragment.newInstance(estrousCycle!!),
            "param1_seed_selection"
        )
    }

    private fun gotoAddTherapyFragment(){
        doFragmentTransaction(
            AddTherapyFragment.newInstance(null, estrousCycle!!.id!!),
            "param1_seed_selection"
        )
    }

    private fun gotoViewTreatmentsFragment() {
        doFragmentTransaction(
            TreatmentFragment.newInstance("${estrousCycle?.id}", isViewOnlyMode),
            "param1_seed_selection"
        )
    }

    private fun onTherapyClickedAction(){
        // With no therapy loaded yet the add screen opens, otherwise the details of the first
        // therapy.
        if(therapy == null){
            gotoAddTherapyFragment()
        }else{
            gotoViewTherapyFragment()
        }
    }

    override fun onCancelClicked(view: View, position: Int) {
        // The position indexes the current visit list; it must exist and be within range.
        showDeleteEvVisitDialog(viewModelEstrousCycle.visitListLive.value!![position])
    }

    override fun onEditClicked(view: View, position: Int) {
        val ecVisit = viewModelEstrousCycle.visitListLive.value?.get(position)
        gotoNewVisitFragment(ecVisit)
    }

    override fun onAiClicked(view: View, position: Int) {

        val ecVisit = viewModelEstrousCycle.visitListLive.value?.get(position)

        var canInseminate = false

        // Insemination is allowed only when the matched stallion has a numeric id above zero: "12"
        // allows it, while "0", an empty id or no stallion shows the select-stallion message.
        if (estrousCycle!!.stallion_match != null) {
            val stallion = estrousCycle!!.stallion_match!!

            if (stallion.id != null && stallion.id!!.isNotEmpty()) {
                if (stallion.id!!.toInt() > 0) {
                    canInseminate = true
                }
            }
        }

        if (canInseminate) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.insemination)
                .setMessage(R.string.insemination_confirmation_msg)
                .setPositiveButton(R.string.yes) { _, _ ->
                    attemptInseminateEcVisit(ecVisit!!)
                }
                .setNegativeButton(R.string.no) { _, _ ->
                    visitListRecyclerAdapter?.notifyDataSetChanged()
                }
                .setIcon(android.R.drawable.ic_dialog_alert).show()
        } else {
            showMessageToast(getString(R.string.select_stallion))
        }

    }

    private fun showDeleteEvVisitDialog(ecVisit: EcVisit) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.attention)
            .setMessage(R.string.delete_ev_visit_message)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                attemptDeleteEcVisit(ecVisit)
            }
            .setNegativeButton(android.R.string.no, null)
            .setIcon(android.R.drawable.ic_dialog_alert).show()
    }

    private fun attemptDeleteEcVisit(ecVisit: EcVisit) {
        // Only the visit id is sent. The visit list is reloaded by the message observer when the
        // view model reports back.
        val deletePost = DeletePost("${ecVisit.id}")
        viewModelEcVisit.deleteEcVisit(deletePost)
    }

    private fun attemptInseminateEcVisit(ecVisit: EcVisit) {
        // Toggles the flag: 0 becomes 1, while 1, null or any other value becomes 0. The visit
        // object from the list is changed in place before the update is sent.
        ecVisit.insemination = if (ecVisit.insemination == null || ecVisit.insemination != 0) 0 else 1
        viewModelEcVisit.updateEcVisit(ecVisit)
    }

    // helper method to manage fragment transactions
    private fun doFragmentTransaction(nextFrag: Fragment, tag: String) {

        // add keeps this fragment's view under the new one, and addToBackStack makes Back remove
        // the child. The four animations are enter, exit, pop enter and pop exit.
        requireActivity().supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .add(R.id.fl_new_estrous_holder, nextFrag, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * Replaces whatever is in the holder and adds no back stack entry, so Back does not bring back
     * the previous fragment.
     */
    private fun doReplaceFragmentTransaction(nextFrag: Fragment, tag: String) {

        requireActivity().supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .replace(R.id.fl_new_estrous_holder, nextFrag, tag)
            .commit()
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        @JvmStatic
        fun newInstance(ecCycleId: String, readOnly: Boolean) =
            NewEstrousCycleFragment().apply {
                // Both the cycle id and the read-only flag go into the arguments, which onCreate
                // reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, ecCycleId)
                    putBoolean(ARG_PARAM2, readOnly)
                }
            }
    }
}
