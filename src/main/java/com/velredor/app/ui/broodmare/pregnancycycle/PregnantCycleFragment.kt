/*
 * Shows one pregnancy cycle passed in through the fragment arguments and lets the user mark EHV
 * vaccinations, edit the note, terminate the pregnancy, open the birth screen and manage visits.
 * onViewCreated sets up the views and observers, fills in the cycle's fields and then asks for the
 * visit list. Each cycle change is sent through PregnancyCycleViewModel. After a termination
 * succeeds, closeEstrousCycle updates the linked estrous cycle through EstrousCycleViewModel, and
 * that success closes the host activity with a result. Visits come from a PrVisitViewModel scoped
 * to the activity, and a delete reply triggers a reload of the list.
 */
package com.velredor.app.ui.broodmare.pregnancycycle

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.PrVisitItemClickListener
import com.velredor.app.adapter.PrVisitsRecyclerAdapter
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.data.post.DeletePost
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.util.DateView
import java.text.SimpleDateFormat

class PregnantCycleFragment : BaseFragment() {
    /**
     * Read from the "param1" argument. The visit load and every button handler dereference it with
     * !!, so it must be non-null for this screen to work.
     */
    private var pregnancyCycle: PregnancyCycle? = null
    /**
     * Read from the "param2" argument and may be null. closeEstrousCycle and the birth screen both
     * accept a missing value.
     */
    private var estrousCycle: EstrousCycle? = null
    /**
     * Assigned in initPrVisitRecycler, which onViewCreated runs before initPrVisitObserver, whose
     * list observer uses it.
     */
    private lateinit var prVisitRecyclerAdapter: PrVisitsRecyclerAdapter
    private val pregnancyCycleViewModel by viewModels<PregnancyCycleViewModel>()
    // shared with the host activity
    private val prVisitViewModel by viewModels<PrVisitViewModel>({ requireActivity() })
    /**
     * Scoped to this fragment, unlike the visit model, and used only to close the estrous cycle
     * after a termination.
     */
    private val estrousCycleVM by viewModels<EstrousCycleViewModel>()

    /**
     * Parses the cycle's date strings in year-month-day form for the DateView widgets. A string in
     * any other form makes parse throw.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Only the terminate dialog sets this. The pregnancy success observer reads it to decide
     * whether to chain closeEstrousCycle, and the error observer clears it.
     */
    private var closePrCycle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The keys match the ones newInstance writes.
            pregnancyCycle = it.getParcelable("param1")
            estrousCycle = it.getParcelable("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_pregnant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the adapter exists before the observers that use it, and every
        // observer is registered before the first visit request is sent.
        initView()
        initPrVisitRecycler()
        initPrVisitObserver()
        initCycleObserver()
        initCycleData()
        loadPrVisitList()
    }

    private fun initCycleObserver() {
        // Both view models drive the same rl_progress overlay, so whichever reports last decides
        // whether it shows.
        pregnancyCycleViewModel.loadingVisibility.observe(viewLifecycleOwner, {
            showProgress(it, requireView().findViewById<RelativeLayout>(R.id.rl_progress))
        })

        // Any failed pregnancy update lands here, and the note field is locked again in every
        // case.
        pregnancyCycleViewModel.errorLiveData.observe(viewLifecycleOwner, {
            showMessageToast(it)
            // A failed termination is taken back, so a later save neither sends it nor closes the
            // estrous cycle.
            if (closePrCycle) pregnancyCycle?.status = "0"
            closePrCycle = false

            // update ui
            requireView().findViewById<EditText>(R.id.et_note).inputType = InputType.TYPE_NULL
        })

        // A successful update also locks the note field. When the update was a termination, the
        // estrous cycle is closed next.
        pregnancyCycleViewModel.messageLiveData.observe(viewLifecycleOwner, {
            showMessageToast(it)

            // update ui
            requireView().findViewById<EditText>(R.id.et_note).inputType = InputType.TYPE_NULL

            if (closePrCycle) {
                closeEstrousCycle()
            }
        })

        // Shares the progress overlay with the pregnancy model.
        estrousCycleVM.loadingVisibility.observe(viewLifecycleOwner, {
            showProgress(it, requireView().findViewById<RelativeLayout>(R.id.rl_progress))
        })

        // If closing the estrous cycle fails, the pregnancy stays terminated on the server and the
        // activity stays open.
        estrousCycleVM.errorLiveData.observe(viewLifecycleOwner, {
            showMessageToast(it)
            //update ui
            requireView().findViewById<EditText>(R.id.et_note).inputType = InputType.TYPE_NULL
        })

        // Ends the flow: the caller receives RESULT_OK with "promo_estrous_cycle" set to true.
        estrousCycleVM.updateLiveData.observe(viewLifecycleOwner, {
            showMessageToast(it)
            val intent = Intent()
            intent.putExtra("promo_estrous_cycle", true)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        })
    }

    private fun closeEstrousCycle() {
        //get From args
        estrousCycle?.let {
            // apply changes the argument object itself, so updateCycle and estrousCycle are the
            // same instance, now with status "close" and pregnant 0.
            val updateCycle = it.apply {
                status = "close"
                pregnant = 0
            }
            estrousCycleVM.updateEstrousCycle(updateCycle)
        } ?: kotlin.run {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    private fun loadPregnancyCycle() {
    }

    private fun loadPrVisitList() {
        // Visits are fetched by the pregnancy cycle id as a string. The reply arrives through
        // prVisitListLiveData.
        prVisitViewModel.getPrVisitList(pregnancyCycle!!.id.toString())
    }

    private fun initPrVisitObserver() {
        // The empty label shows exactly when the returned list has no items. Then the whole
        // adapter is redrawn, because notifyDataSetChanged gives no item-level diff.
        prVisitViewModel.prVisitListLiveData.observe(viewLifecycleOwner, {
            if (it.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility = View.GONE
            }
            prVisitRecyclerAdapter.setVisits(it)
            prVisitRecyclerAdapter.notifyDataSetChanged()
        })

        // On a load error, the empty label is shown but the adapter keeps whatever visits it
        // already held.
        prVisitViewModel.errorLiveData.observe(viewLifecycleOwner, {
            requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility = View.VISIBLE
        })

        prVisitViewModel.deleteErrorLiveData.observe(viewLifecycleOwner, {
            showMessageToast(it)
        })

        // Only the delete reports through the shared model's message; the visit screen saves
        // through its own model.
        prVisitViewModel.messageLiveData.observe(viewLifecycleOwner, {
            showMessageToast(it)
            // After a delete, the list is fetched again so the deleted row disappears.
            loadPrVisitList()
        })
    }

    private fun initPrVisitRecycler() {
        prVisitRecyclerAdapter = PrVisitsRecyclerAdapter(object : PrVisitItemClickListener {
            // Opens the visit editor with the existing visit. The add button passes null instead
            // to create a new visit.
            override fun onEdit(view: View, position: Int) {
                val visit = prVisitRecyclerAdapter.getItem(position)
                doFragmentTransition(NewPrVisitFragment.newInstance(visit, pregnancyCycle!!.id.toString()))
            }

            override fun onClick(view: View, position: Int) {

            }

            override fun onDelete(view: View, position: Int) {
                val visit = prVisitRecyclerAdapter.getItem(position)
                // The visit id goes to DeletePost as a string. The result comes back through
                // messageLiveData or deleteErrorLiveData.
                prVisitViewModel.deletePrVisit(DeletePost("${visit!!.id}"))
            }

        })
        // All three setup calls target the same RecyclerView and look it up again each time.
        requireView().findViewById<RecyclerView>(R.id.recycler_pregnant_cycle).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_pregnant_cycle).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(R.id.recycler_pregnant_cycle).adapter = prVisitRecyclerAdapter
    }

    private fun initView() {

        requireView().findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtTitle).text = getString(R.string.pregnancy_cycle)

        // Termination asks for confirmation first. Only the positive button changes the cycle.
        requireView().findViewById<Button>(R.id.btn_cancel_pregnancy).setOnClickListener {
            AlertDialog.Builder(context)
                    .setTitle(R.string.terminate_pregnancy)
                    .setMessage(R.string.are_you_sure)
                    .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                        pregnancyCycle!!.status = "1"   // terminated
                        // Set before the update is sent so the message observer knows to close the
                        // estrous cycle when the server confirms.
                        closePrCycle = true
                        updatePregnancyCycle(pregnancyCycle!!)
                    }) // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton(R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
        }

        requireView().findViewById<Button>(R.id.btn_child_birth).setOnClickListener {
            // estrousCycle may be null here. The pregnancy cycle must not be.
            doFragmentTransition(NewBirthFragment.newInstance(pregnancyCycle!!, estrousCycle))
        }

        requireView().findViewById<ImageView>(R.id.btn_add).setOnClickListener {
            doFragmentTransition(NewPrVisitFragment.newInstance(null, pregnancyCycle!!.id.toString()))
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_edit_note).setOnClickListener {
            // The note is locked with TYPE_NULL and only becomes editable here. The observers lock
            // it again after any server reply.
            requireView().findViewById<EditText>(R.id.et_note).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            requireView().findViewById<EditText>(R.id.et_note).requestFocus()

            // show keyboard
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(requireView().findViewById<EditText>(R.id.et_note), InputMethodManager.SHOW_IMPLICIT)
        }

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Leaves without setting a result, so the caller sees the activity's default result.
            requireActivity().finish()
        }

        requireView().findViewById<ImageView>(R.id.iv_vaccination1).setOnClickListener {
            if (pregnancyCycle != null) {
                // Sets the first vaccination flag to 1 and sends the whole cycle. The tick icon is
                // shown right away, before any server reply, and this handler does not disable the
                // view.
                pregnancyCycle?.ehv_vaccination_1_done = 1
            }
            updatePregnancyCycle(pregnancyCycle!!)

            requireView().findViewById<ImageView>(R.id.iv_vaccination1).setImageResource(R.mipmap.ic_complete)
        }

        requireView().findViewById<ImageView>(R.id.iv_vaccination2).setOnClickListener {
            if (pregnancyCycle != null) {
                // Same flow as the first vaccination, but for the second flag and icon.
                pregnancyCycle?.ehv_vaccination_2_done = 1
            }
            updatePregnancyCycle(pregnancyCycle!!)

            requireView().findViewById<ImageView>(R.id.iv_vaccination2).setImageResource(R.mipmap.ic_complete)
        }

        requireView().findViewById<ImageView>(R.id.iv_vaccination3).setOnClickListener {
            if (pregnancyCycle != null) {
                // Same flow as the first vaccination, but for the third flag and icon.
                pregnancyCycle?.ehv_vaccination_3_done = 1
            }
            updatePregnancyCycle(pregnancyCycle!!)

            requireView().findViewById<ImageView>(R.id.iv_vaccination3).setImageResource(R.mipmap.ic_complete)
        }
    }

    private fun initCycleData() {

        // The fields are filled only when a cycle was passed in. The note key listener below is
        // installed in either case.
        if (pregnancyCycle != null) {
            requireView().findViewById<TextView>(R.id.tv_ovulation_date).text = pregnancyCycle!!.ovulation_date
            // Each DateView gets a Date parsed with dateFormat, so every date field must be in
            // year-month-day form.
            requireView().findViewById<DateView>(R.id.dv_delivery).setDate(dateFormat.parse(pregnancyCycle!!.birth_preview_date))
            requireView().findViewById<EditText>(R.id.et_note).setText(pregnancyCycle!!.notes)
            requireView().findViewById<EditText>(R.id.et_note).inputType = InputType.TYPE_NULL
            requireView().findViewById<DateView>(R.id.dv_vaccination1).setDate(dateFormat.parse(pregnancyCycle!!.ehv_vaccination_date_1))
            requireView().findViewById<DateView>(R.id.dv_vaccination2).setDate(dateFormat.parse(pregnancyCycle!!.ehv_vaccination_date_2))
            requireView().findViewById<DateView>(R.id.dv_vaccination3).setDate(dateFormat.parse(pregnancyCycle!!.ehv_vaccination_date_3))

            // A vaccination counts as done only when its flag equals 1. A null value, 0 or any
            // other number leaves the icon blank and clickable. When it is done, the view is
            // disabled so the flag cannot be sent again.
            if (pregnancyCycle!!.ehv_vaccination_1_done == null || pregnancyCycle!!.ehv_vaccination_1_done!! != 1) {
                requireView().findViewById<ImageView>(R.id.iv_vaccination1).setImageBitmap(null)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_vaccination1).setImageResource(R.mipmap.ic_complete)
                requireView().findViewById<ImageView>(R.id.iv_vaccination1).isEnabled = false
            }

            // Same rule for the second vaccination.
            if (pregnancyCycle!!.ehv_vaccination_2_done == null || pregnancyCycle!!.ehv_vaccination_2_done!! != 1) {
                requireView().findViewById<ImageView>(R.id.iv_vaccination2).setImageBitmap(null)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_vaccination2).setImageResource(R.mipmap.ic_complete)
                requireView().findViewById<ImageView>(R.id.iv_vaccination2).isEnabled = false
            }

            // Same rule for the third vaccination.
            if (pregnancyCycle!!.ehv_vaccination_3_done == null || pregnancyCycle!!.ehv_vaccination_3_done!! != 1) {
                requireView().findViewById<ImageView>(R.id.iv_vaccination3).setImageBitmap(null)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_vaccination3).setImageResource(R.mipmap.ic_complete)
                requireView().findViewById<ImageView>(R.id.iv_vaccination3).isEnabled = false
            }
        }

        requireView().findViewById<EditText>(R.id.et_note).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-down event of Enter saves the note, so a single press sends one
                // update. The event is consumed, which keeps Enter from reaching the field. Any
                // other key returns false and the EditText handles it as usual.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            pregnancyCycle!!.notes = requireView().findViewById<EditText>(R.id.et_note).text.toString()
                            updatePregnancyCycle(pregnancyCycle!!)
                            hideKeyboard()
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    private fun updatePregnancyCycle(cycle: PregnancyCycle) {
        // Every change on this screen goes through here. The reply reaches messageLiveData or
        // errorLiveData.
        pregnancyCycleViewModel.updatePregnancyCycle(cycle)
    }

    private fun doFragmentTransition(nextFrag: Fragment) {
        // Child screens replace the contents of fl_pregnancy_cycle_holder under a fixed tag.
        super.doFragmentTransaction(nextFrag, R.id.fl_pregnancy_cycle_holder, "param1_seed_selection")
    }

    companion object {
        @JvmStatic
        fun newInstance(pregnancyCycle: PregnancyCycle?, estrousCycle: EstrousCycle?) = PregnantCycleFragment().apply {
            arguments = Bundle().apply {
                putParcelable("param1", pregnancyCycle)
                putParcelable("param2", estrousCycle)
            }
        }
    }
}
