/*
 * Shows one broodmare's details and routes to the screens for edit, delete, reproductive state,
 * breeder, closed cycles and estrous or pregnancy cycles. onViewCreated wires the buttons, fills
 * the views and registers observers, then requests estrous cycles. When that request stops
 * loading, the estrous loading observer requests pregnancy cycles, and the pregnancy list sets
 * pregnancyCycleLoaded, which the estrous button waits for. openEcCycle and openPgCycle, taken
 * from those two lists, decide whether the button opens the pregnancy screen, the cycle screen or
 * a create-cycle prompt. Child screen results refresh this state and mark the host activity's
 * result OK so its caller knows data changed.
 */
package com.velredor.app.ui.broodmare.details

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels

import com.bumptech.glide.Glide
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Broodmare
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.data.post.DeletePost
import com.velredor.app.ui.addmare.AddBroodMareActivity
import com.velredor.app.ui.addmare.AddBroodmareViewModel
import com.velredor.app.ui.breeder.BreederDetailsActivity
import com.velredor.app.ui.broodmare.closedcycle.MareClosedCycleActivity
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel
import com.velredor.app.ui.broodmare.estrascycle.NewEstrousActivity
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleActivity
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleViewModel
import com.velredor.app.ui.broodmare.pregnancycycle.PregnantCycleFragment
import com.velredor.app.ui.broodmare.reproductive.MareReproductiveStateActivity
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.util.UIUtils

private const val ARG_BROODMARE = "param1"

class BroodMareDetailsFragment : BaseFragment() {
    /**
     * Current broodmare, first read from the arguments and later replaced by copies returned from
     * the edit and reproductive-state screens; most methods dereference it with !!, so it must
     * have been provided.
     */
    private var broodmare: Broodmare? = null
    /**
     * First estrous cycle with status "open" in the latest list, or null; it decides whether the
     * estrous button opens an existing cycle or offers to create one.
     */
    private var openEcCycle: EstrousCycle? = null
    /**
     * Last pregnancy cycle with status "0" in the latest list, or null; when set, the estrous
     * button goes to the pregnancy screen instead of the cycle screen.
     */
    private var openPgCycle: PregnancyCycle? = null
    /**
     * Becomes true when the first pregnancy list arrives and is never reset; until then the
     * estrous button only shows a wait toast.
     */
    private var pregnancyCycleLoaded = false
    private val broodmareViewModel: AddBroodmareViewModel by viewModels()
    private val estrousCycleViewModel: EstrousCycleViewModel by viewModels()
    private val pregnancyCycleVM: PregnancyCycleViewModel by viewModels()

    /**
     * On OK, takes the edited broodmare from the result, marks the host result OK and redraws
     * every field through initData.
     */
    private val editBroodmareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                broodmare = data?.getParcelableExtra("broodmare")
                activity?.setResult(Activity.RESULT_OK)
                initData()
            }
        }


    /**
     * On OK, reloads both cycle lists so openEcCycle and openPgCycle reflect what the pregnancy
     * screen changed, then offers a new estrous cycle if the result asks for one through
     * promo_estrous_cycle.
     */
    private val pregnancyCycleForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            loadEstrousCycle()
            pregnancyCycleVM.getPregnancyCycleByBroodmare(broodmare!!.id.toString())
            val data = result.data
            if (data != null && data.getBooleanExtra("promo_estrous_cycle", false)) {
                showAddEstrousDialog()
            }
        }
    }

    /**
     * On OK with a broodmare in the result, stores it and marks the host result OK; the shown
     * fields are not redrawn here.
     */
    private val reproductiveStateForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val bm = data.getParcelableExtra<Broodmare>("broodmare")
                    if (bm != null) {
                        broodmare = bm
                        activity?.setResult(Activity.RESULT_OK)
                    }
                }
            }
        }

    /**
     * On OK, reloads the estrous list; the end of that load also reloads pregnancy cycles through
     * the loading observer.
     */
    private val estrousCycleForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                loadEstrousCycle()
                // A pregnancy begun from the cycle screen forwards the pregnancy screen's result.
                if (result.data?.getBooleanExtra("promo_estrous_cycle", false) == true) showAddEstrousDialog()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Key written by newInstance, so a fragment built any other way leaves broodmare null.
            broodmare = it.getParcelable(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_brood_mare_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreate because these calls need the inflated view through
        // requireView.
        initViewActions()
        initData()
        // Observers are registered before the first request so the chained pregnancy load and the
        // list updates are caught.
        initBroodmareObservers()
        loadEstrousCycle()
    }

    private fun loadEstrousCycle() {
        // Results arrive in estrousCycleListLive; the loading flag turning false then starts the
        // pregnancy-cycle request.
        estrousCycleViewModel.getEstrousCycle(broodmare!!.id)
    }

    private fun initBroodmareObservers() {
        // All three view models drive the same progress views, so whichever reports last decides
        // what is shown.
        broodmareViewModel.loadingVisibility.observe(viewLifecycleOwner) { loadingVisibility: Boolean -> toggleProgressVisibility(loadingVisibility) }
        broodmareViewModel.errorMessage.observe(viewLifecycleOwner) { showMessageToast(it) }
        // Delete is the only broodmareViewModel request made here, so a success message closes the
        // screen with result OK.
        broodmareViewModel.successMessageLiveData.observe(viewLifecycleOwner) {
            showMessageToast(it)
            finishActivity()
        }
        // The loop does not stop at a match, so the last cycle with status "0" wins; for statuses
        // "0","1","0" the third is kept.
        pregnancyCycleVM.pregnancyCycleList.observe(
            viewLifecycleOwner
        ) { pregnancyCycles ->
            openPgCycle = null
            for (cycle in pregnancyCycles) {
                if ("0" == cycle.status) {
                    openPgCycle = cycle
                }
            }
            // Set even when the list is empty, since the button only needs to know the request
            // finished.
            pregnancyCycleLoaded = true
        }

        pregnancyCycleVM.loadingVisibility.observe(viewLifecycleOwner) { loadingVisibility: Boolean -> toggleProgressVisibility(loadingVisibility) }

        // False does not hide progress here; it starts the pregnancy request, whose own loading
        // observer hides the progress when that request ends.
        estrousCycleViewModel.loadingVisibility.observe(viewLifecycleOwner) { loadingVisibility: Boolean ->
            if (loadingVisibility) {
                toggleProgressVisibility(loadingVisibility)
            } else {
                pregnancyCycleVM.getPregnancyCycleByBroodmare(broodmare!!.id.toString())
            }
        }

        estrousCycleViewModel.errorLiveData.observe(viewLifecycleOwner) {
            showMessageToast(it)
        }
        // Fires after openEstrousCycle creates a cycle: the list is reloaded and the new cycle
        // object opens in editable mode.
        estrousCycleViewModel.cycleCreateLiveData.observe(viewLifecycleOwner) { ec ->
            loadEstrousCycle()
            val intent = Intent(activity, NewEstrousActivity::class.java)
            intent.putExtra("broodmare_id", broodmare!!.id)
            intent.putExtra("estrous_cycle", ec)
            intent.putExtra("can_read_only", false)
            estrousCycleForResult.launch(intent)
        }

        // Unlike the pregnancy list, the first "open" cycle wins because of break; an empty list
        // leaves openEcCycle null.
        estrousCycleViewModel.estrousCycleListLive.observe(viewLifecycleOwner) { estrousCycles ->
            openEcCycle = null
            if (estrousCycles.isNotEmpty()) {
                for (cycle in estrousCycles) {
                    if ("open" == cycle.status) {
                        openEcCycle = cycle
                        break
                    }
                }
            }
        }
    }

    private fun finishActivity() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * While loading, the scroll content is hidden and edit is disabled so the broodmare cannot be
     * edited mid-request.
     */
    private fun toggleProgressVisibility(progressVisibility: Boolean) {
        if (progressVisibility) {
            requireView().findViewById<ImageView>(R.id.btn_edit_mare).isEnabled = false
            requireView().findViewById<ScrollView>(R.id.sv_main).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.btn_edit_mare).isEnabled = true
            requireView().findViewById<ScrollView>(R.id.sv_main).visibility = View.VISIBLE
            val progressBar = requireView().findViewById<RelativeLayout>(R.id.rl_progress)
            UIUtils.hideView(progressBar)
        }
    }

    /**
     * birth_year and pregnancies go through toString, so a null broodmare shows the text "null" in
     * those fields.
     */
    private fun initData() {
        requireView().findViewById<TextView>(R.id.txtTitle).text = broodmare?.name
        requireView().findViewById<TextView>(R.id.tv_horse_name).text = broodmare?.name
        requireView().findViewById<TextView>(R.id.tv_birth).text = broodmare?.birth_year.toString()
        requireView().findViewById<TextView>(R.id.tv_race).text = broodmare?.race
        requireView().findViewById<TextView>(R.id.tv_cloak).text = broodmare?.mantle
        requireView().findViewById<TextView>(R.id.tv_document_no).text = broodmare?.document
        requireView().findViewById<TextView>(R.id.tv_body_condition_score).text = broodmare?.body_condition_score
        requireView().findViewById<TextView>(R.id.tv_number_of_pregnancies).text = broodmare?.pregnancies.toString()
        // The application context ties the image load to the app rather than this fragment; the
        // placeholder shows until the photo loads.
        Glide.with(MyApplication.context)
            .load(broodmare?.photo)
            .placeholder(R.mipmap.ic_add_broodmare_placeholder)
            .into(requireView().findViewById(R.id.iv_broodmare_details))
    }

    private fun initViewActions() {
        requireView().findViewById<ImageView>(R.id.btn_edit_mare).setOnClickListener { gotoEditBroodMare() }
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { requireActivity().finish() }
        requireView().findViewById<Button>(R.id.btn_breeder).setOnClickListener { gotoBreederDetails() }
        requireView().findViewById<Button>(R.id.btn_reproductive_stage).setOnClickListener {
            val intent = Intent(activity, MareReproductiveStateActivity::class.java)
            intent.putExtra("broodmare", broodmare!!)
            reproductiveStateForResult.launch(intent)
        }

        requireView().findViewById<Button>(R.id.btn_closed_cycle).setOnClickListener { gotoClosedCycleActivity() }
        // Three cases: before pregnancy cycles have loaded, a wait toast; with an open estrous
        // cycle, gotoEstrousCycle; otherwise a prompt to create one.
        requireView().findViewById<Button>(R.id.btn_estral_cycle)
            .setOnClickListener {
                if (!pregnancyCycleLoaded) {
                    showMessageToast("Data loading please wait...")
                } else if (hasExistingEstrousCycle()) {
                    gotoEstrousCycle()
                } else {
                    showAddEstrousDialog()
                }
            }
        requireView().findViewById<Button>(R.id.btn_delete_mare).setOnClickListener { showDeleteDialog() }
    }

    private fun gotoClosedCycleActivity() {
        val intent = Intent(activity, MareClosedCycleActivity::class.java)
        // closedCycles holds every estrous cycle from the latest list, open ones included, not
        // only closed ones.
        intent.putParcelableArrayListExtra("estrous_cycle", closedCycles)
        intent.putExtra("broodmare", broodmare)
        startActivity(intent)
    }

    private val closedCycles: ArrayList<EstrousCycle>
        get() {
            // Copies the current list, so it is empty when no estrous list has loaded yet.
            val ecCycles = ArrayList<EstrousCycle>()
            val cycles = estrousCycleViewModel.estrousCycleListLive.value
            if (cycles != null) {
                for (cycle in cycles) {
                    ecCycles.add(cycle)
                }
            }
            return ecCycles
        }

    private fun hasExistingEstrousCycle(): Boolean {
        return openEcCycle != null
    }

    private fun gotoBreederDetails() {
        val intent = Intent(activity, BreederDetailsActivity::class.java)
        intent.putExtra("breeder_id", broodmare!!.breeder)
        // Opens the breeder screen in view-only mode for this broodmare's breeder.
        intent.putExtra("view_only", true)
        startActivity(intent)
    }

    private fun showDeleteDialog() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.attention)
            .setMessage(R.string.delete_broodmare_message)
            .setPositiveButton(android.R.string.yes) { _: DialogInterface?, _: Int -> attemptDeleteBroodmare() }
            .setNegativeButton(android.R.string.no, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    private fun attemptDeleteBroodmare() {
        val post = DeletePost(broodmare!!.id.toString())
        // The outcome arrives through successMessageLiveData, which closes the screen, or
        // errorMessage, which shows a toast.
        broodmareViewModel.deleteBroodmare(post)
    }

    private fun gotoEditBroodMare() {
        val intent = Intent(activity, AddBroodMareActivity::class.java)
        intent.putExtra("broodmare", broodmare)
        // The result comes back through editBroodmareLauncher.
        editBroodmareLauncher.launch(intent)
    }

    /**
     * Yes starts cycle creation; No only dismisses the dialog.
     */
    private fun showAddEstrousDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.attention)
            .setMessage(R.string.new_estral_message)
            .setPositiveButton(R.string.yes)
            { _: DialogInterface?, _: Int -> openEstrousCycle() }
            .setNegativeButton(R.string.no)
            { dialog: DialogInterface?, btnId: Int -> }
            .show()
    }

    private fun openEstrousCycle() {
        // The created cycle comes back through cycleCreateLiveData, which then opens it.
        estrousCycleViewModel.openEstrousCycle(broodmare!!.id.toString())
    }

    /**
     * Only reached when openEcCycle is not null. With an open pregnancy both cycles go to the
     * pregnancy screen; otherwise the cycle screen gets only the estrous cycle's id, unlike the
     * create path, which passes the whole cycle.
     */
    private fun gotoEstrousCycle() {
        if(openPgCycle != null){
            val intent = Intent(activity, PregnancyCycleActivity::class.java)
            intent.putExtra("pregnancy_cycle", openPgCycle)
            intent.putExtra("estrous_cycle", openEcCycle)
            pregnancyCycleForResult.launch(intent)
        }else{
            val intent = Intent(activity, NewEstrousActivity::class.java)
            intent.putExtra("broodmare_id", broodmare!!.id)
            intent.putExtra("estrous_cycle", openEcCycle!!.id)
            estrousCycleForResult.launch(intent)
        }
    }

    private fun gotoPregnancyCycle() {
        val intent = Intent(activity, PregnantCycleFragment::class.java)
        intent.putExtra("broodmare_id", broodmare!!.id)
        val estrousCycles = estrousCycleViewModel.estrousCycleListLive.value
        if (estrousCycles != null && estrousCycles.isNotEmpty()) {
            intent.putExtra("estrous_cycle", estrousCycles[0])
        }
        startActivity(intent)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(broodmare: Broodmare): BroodMareDetailsFragment {
            val fragment = BroodMareDetailsFragment()
            val args = Bundle()
            // Stored under the key onCreate reads back.
            args.putParcelable(ARG_PARAM1, broodmare)
            fragment.arguments = args
            return fragment
        }
    }
}
