/*
 * Shows the treatments recorded for one estrous cycle in a list, with a cost total and add, edit
 * and delete actions. onCreate reads the cycle id and view-only flag from the arguments.
 * onViewCreated then builds the list and the buttons, subscribes to the view model's LiveData and
 * requests that cycle's treatments. Each list the view model publishes refreshes the adapter, the
 * total and the empty label. A confirmed delete goes to the view model, and the delete message it
 * posts triggers a reload; add and edit push AddTreatmentFragment onto the back stack.
 */
package com.velredor.app.ui.broodmare.treatments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredor.app.R
import com.velredor.app.adapter.OnTreatmentItemClickListener
import com.velredor.app.adapter.TreatmentRecyclerAdapter
import com.velredor.app.data.model.Treatment
import com.velredor.app.data.post.DeletePost
import com.velredor.app.ui.common.BaseFragment

/**
 * These are the argument keys: ARG_PARAM1 holds the estrous cycle id and ARG_PARAM2 the view-only
 * flag, and newInstance writes both.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TreatmentFragment : BaseFragment(), OnTreatmentItemClickListener {

    private var estrousCycleId: String? = null
    /**
     * When true, the add button is hidden and the flag is handed to the adapter.
     */
    private var isViewOnly = false
    // Shared with the hosting activity
    private val treatmentViewModel: TreatmentViewModel by viewModels(ownerProducer = {
        requireActivity()
    })
    /**
     * The adapter is created in initView, so it stays null until the view exists, and
     * updateTreatmentList does nothing before that.
     */
    private var adapter: TreatmentRecyclerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            estrousCycleId = it.getString(ARG_PARAM1)
            // getBoolean returns false for a missing key, so a fragment created without
            // newInstance starts editable.
            isViewOnly = it.getBoolean(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_treatment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first because it creates the adapter that the treatmentList observer
        // fills.
        initView()
        initObservers()
        loadTreatments()
    }

    private fun loadTreatments() {
        // With a null cycle id no request is made, and the list shows only what the
        // activity-scoped view model already holds.
        estrousCycleId?.let {
            treatmentViewModel.getTreatmentByEstrousCycleId(it)
        }
    }

    private fun initObservers() {
        treatmentViewModel.loadingVisibility.observe(
            viewLifecycleOwner
        ) { isShow: Boolean ->
            val mainLayout: LinearLayout = requireView().findViewById(R.id.ll_main_treatment)
            showProgress(isShow, mainLayout)
        }
        // Any error only reveals the empty label and the error text is not shown; the label is
        // hidden again only when a non-empty list arrives.
        treatmentViewModel.errorLiveData.observe(
            viewLifecycleOwner
        ) { error: String? ->
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
        }
        treatmentViewModel.messageLiveData.observe(
            viewLifecycleOwner
        ) { msg: String ->
            showMessageToast(msg)
        }
        treatmentViewModel.treatmentList.observe(
            viewLifecycleOwner
        ) { treatments: ArrayList<Treatment> ->
            updateTreatmentList(treatments)
            updateTotalCost(treatments)
            if (treatments.size > 0) {
                requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            }
        }

        // Once a delete reports its message, the list is requested again so the removed row
        // disappears.
        treatmentViewModel.deleteMessageLiveData.observeNew(
            viewLifecycleOwner
        ) { msg: String ->
            showMessageToast(msg)
            loadTreatments()
        }
    }

    /**
     * Treatments with a null cost add nothing, for example costs 40.0, null and 12.5 give "€
     * 52.5"; an empty list gives "€ 0.0".
     */
    private fun updateTotalCost(treatmentList: ArrayList<Treatment>) {
        var totalCost = 0.0;
        for (treatment in treatmentList) {
            if(treatment.cost != null) totalCost = totalCost.plus(treatment.cost)
        }
        requireView().findViewById<TextView>(R.id.tv_total_cost).text = "\u20AC $totalCost"
    }

    private fun updateTreatmentList(list: ArrayList<Treatment>) {
        adapter?.setData(list)
        // The whole list is redrawn on each update because no diff is computed.
        adapter?.notifyDataSetChanged()
    }

    private fun initView() {

        requireView().findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
        adapter = TreatmentRecyclerAdapter(this, isViewOnly)
        requireView().findViewById<RecyclerView>(R.id.recycler_list_of_treatment).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_list_of_treatment).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_list_of_treatment).adapter = adapter


        requireView().findViewById<TextView>(R.id.txtTitle).text =
            getText(R.string.list_of_treatments)

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        requireView().findViewById<ImageView>(R.id.btn_add).setOnClickListener(View.OnClickListener {
            gotoAddTreatment()
        })
        // The add button is made visible at the top of initView, and this branch then overrides
        // that according to the view-only flag.
        if(isViewOnly){
            requireView().findViewById<ImageView>(R.id.btn_add).visibility = View.GONE
        } else{
            requireView().findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
        }

    }

    private fun gotoAddTreatment() {
        // No treatment is passed, unlike gotoEditTreatment, which passes the selected one; a null
        // cycle id is sent as an empty string.
        val fragment = AddTreatmentFragment.newInstance(param1 = null, estrousCycleId = estrousCycleId ?: "")
        doFragmentTransaction(fragment, "param1_seed_selection")
    }

    private fun gotoEditTreatment(treatment: Treatment) {
        val fragment = AddTreatmentFragment.newInstance(param1 = treatment, estrousCycleId = estrousCycleId ?: "")
        doFragmentTransaction(fragment, "param1_seed_selection")
    }

    /**
     * add keeps this fragment alive under the new one rather than replacing it, and addToBackStack
     * lets back or iv_back's popBackStack return here. The last two animations play when the entry
     * is popped.
     */
    private fun doFragmentTransaction(nextFrag: Fragment, tag: String) {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .add(R.id.fl_new_estrous_holder, nextFrag, tag)
            .addToBackStack(tag).commit()
    }

    /**
     * Only the positive button deletes; the negative button has a null listener, so it just
     * dismisses the dialog.
     */
    private fun showDeleteDialog(treatment: Treatment) {
        AlertDialog.Builder(context)
            .setTitle(R.string.attention)
            .setMessage(R.string.delete_treatment)
            .setPositiveButton(
                android.R.string.yes
            ) { dialog, whichButton -> attemptDeleteTreatment(treatment) }
            .setNegativeButton(
                android.R.string.no,
                null
            ).setIcon(android.R.drawable.ic_dialog_alert).show()
    }

    private fun attemptDeleteTreatment(treatment: Treatment) {
        // The delete request carries only the treatment's id.
        val deletePost = DeletePost(treatment.id)
        treatmentViewModel.deleteTreatment(deletePost)
    }

    override fun onDeleteClick(view: View, position: Int) {
        // position indexes the view model's current list, which is the list last given to the
        // adapter by the observer. The value is treated as non-null because rows exist only after
        // a list has arrived.
        val treatment = treatmentViewModel.treatmentList.value!![position]
        showDeleteDialog(treatment)
    }

    override fun onEditClick(view: View, position: Int) {
        val treatment = treatmentViewModel.treatmentList.value!![position]
        gotoEditTreatment(treatment)
    }

    /**
     * Plain row taps do nothing.
     */
    override fun onClick(view: View, position: Int) {
    }


    companion object {
        /**
         * isViewOnly defaults to true, so a caller must pass false for the add button to appear.
         */
        @JvmStatic
        fun newInstance(param1: String, isViewOnly: Boolean = true) =
            TreatmentFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putBoolean(ARG_PARAM2, isViewOnly)
                }
            }
    }
}
