/*
 * Shows one closed estrous cycle: its notes, stallion, semen type, pregnancy outcome and visit
 * list, with buttons leading to treatments, therapy and a summary sheet. onViewCreated builds the
 * views and recycler adapter first. It then hands the cycle to EstrousCycleViewModel, registers
 * observers and asks TherapyViewModel for the cycle's therapy. A non-empty estrousCycleListLive
 * triggers the visit request, whose result either fills the adapter or reveals the empty-visits
 * text. The first therapy returned is kept in a field that the therapy button reads, so that
 * button does nothing until it arrives.
 */
package com.velredor.app.ui.broodmare.closedcycle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.OnPastClosedVisitItemClickListener
import com.velredor.app.adapter.PastEcVisitsRecyclerAdapter
import com.velredor.app.data.model.Broodmare
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.Therapy
import com.velredor.app.ui.broodmare.estrascycle.EcVisitViewModel
import com.velredor.app.ui.broodmare.estrascycle.EstrousCycleViewModel
import com.velredor.app.ui.broodmare.therapy.TherapyDetailsFragment
import com.velredor.app.ui.broodmare.therapy.TherapyViewModel
import com.velredor.app.ui.broodmare.treatments.TreatmentFragment
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.util.Utils

/**
 * Keys that newInstance writes and onCreate reads; they are file-private, so SummaryFragment's
 * keys of the same name are separate constants.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class PastVisitFragment : BaseFragment(), OnPastClosedVisitItemClickListener {

    /**
     * viewModels() scopes these view models to this fragment, not to the hosting activity.
     */
    private val therapyViewModel: TherapyViewModel by viewModels()
    private val estrousCycleViewModel: EstrousCycleViewModel by viewModels()
    private val viewModelEcVisit: EcVisitViewModel by viewModels()
    private lateinit var ecVisitRecyclerAdapter: PastEcVisitsRecyclerAdapter

    /**
     * Cycle shown by this screen; onViewCreated and the button handlers dereference it with !!,
     * which relies on newInstance's non-null parameter.
     */
    private var param1: EstrousCycle? = null
    private var param2: Broodmare? = null
    /**
     * First therapy returned for the cycle; null until therapyListLiveData delivers a non-empty
     * list.
     */
    private var therapy: Therapy? = null

    companion object {
        @JvmStatic
        fun newInstance(param1: EstrousCycle, param2: Broodmare?) =
            PastVisitFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, param1)
                    putParcelable(ARG_PARAM2, param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getParcelable(ARG_PARAM1)
            param2 = it.getParcelable(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_past_cycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run first, because the visit observer writes to ecVisitRecyclerAdapter, a
        // lateinit field created there.
        initView()

        // A LiveData observer added later still receives the latest stored value once the view
        // lifecycle is started, so registering after this call does not miss a value already set.
        estrousCycleViewModel.setEstrousCycle(param1!!)
        initEstrousCycleObservers()
        initTherapyViewModelObserver()
        initVisitListObserver()
        // Requested only after initTherapyViewModelObserver, so an observer is already waiting for
        // the result.
        getTherapy(param1!!)
    }

    private fun initEstrousCycleObservers() {

        // Only a non-empty list starts the visit request, and that request uses param1's id rather
        // than an item of result.
        estrousCycleViewModel.estrousCycleListLive.observe(viewLifecycleOwner) { result ->
            if (result.isNotEmpty()) {
                estrousCycleViewModel.getVisitList(param1!!.id.toString())
            }
        }

        estrousCycleViewModel.loadingVisibility.observe(
            viewLifecycleOwner,
            Observer { visibility ->
                toggleProgressVisibility(visibility)
            })

        estrousCycleViewModel.errorLiveData.observe(
            viewLifecycleOwner,
            Observer { msg -> showMessageToast(msg) })
    }

    private fun initVisitListObserver() {
        // An empty list shows tv_empty_visit but leaves the adapter's earlier rows in place.
        estrousCycleViewModel.visitListLive.observe(viewLifecycleOwner) { visitList ->
            if (visitList.isNotEmpty()) {
                ecVisitRecyclerAdapter.setVisits(visitList)
                ecVisitRecyclerAdapter.notifyDataSetChanged()
                requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility = View.VISIBLE
            }
        }

        // A visit-list error is shown only as the empty-visits text; the emitted value is ignored.
        estrousCycleViewModel.errorVisitLiveData.observe(
            viewLifecycleOwner,
            Observer {
                requireView().findViewById<TextView>(R.id.tv_empty_visit).visibility = View.VISIBLE
            }
        )
    }

    private fun initTherapyViewModelObserver() {
        therapyViewModel.therapyListLiveData.observe(viewLifecycleOwner) { results ->
            if (results.isNotEmpty()) {
                therapy = results[0]
            }
        }
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_past_closed_cycle).layoutManager =
            LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.recycler_past_closed_cycle)
            .setHasFixedSize(false)
        ecVisitRecyclerAdapter = PastEcVisitsRecyclerAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_past_closed_cycle).adapter =
            ecVisitRecyclerAdapter

        requireView().findViewById<Button>(R.id.btn_treatments).setOnClickListener {
            // Both the cycle and its id are force-unwrapped, so tapping this button for a cycle
            // with no id throws.
            val id = param1!!.id!!
            doFragmentTransition(
                TreatmentFragment.newInstance(
                    id,
                    true
                )
            )
        }
        requireView().findViewById<Button>(R.id.btn_therapy).setOnClickListener {
            // Taps before the therapy has loaded, or when none exists, are ignored.
            if (therapy != null) {
                doFragmentTransition(TherapyDetailsFragment.newInstance(therapy!!, false))
            }
        }

        val tvNote = requireView().findViewById<TextView>(R.id.tv_note)
        tvNote.text = param1!!.notes

        val stallion_match = param1!!.stallion_match
        stallion_match?.also {
            requireView().findViewById<TextView>(R.id.tv_stallion_name).text = it.name
            // Utils.getStringResourceByName maps the stored semen type to display text, and a null
            // result shows the raw value instead. With no stallion match, neither stallion field
            // is set.
            it.semen_type?.also { type ->
                val semenTypeText = Utils.getStringResourceByName(type)

                if (semenTypeText != null) {
                    requireView().findViewById<TextView>(R.id.tv_semen_type).text =
                        semenTypeText
                } else {
                    requireView().findViewById<TextView>(R.id.tv_semen_type).text = type
                }
            }
        }

        if (param1!!.isPregnant) {
            requireView().findViewById<ImageView>(R.id.iv_pregnant_outcome)
                .setImageResource(R.mipmap.happy_smiley)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_pregnant_outcome)
                .setImageResource(R.mipmap.sad_smiley)
        }

        // Back finishes the whole hosting activity instead of popping this fragment.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().finish()
        }

        requireView().findViewById<Button>(R.id.btn_summary).setOnClickListener {
            // SummaryFragment accepts either argument being null.
            doFragmentTransition(SummaryFragment.newInstance(param1, param2))
        }
    }

    private fun getTherapy(ecCycle: EstrousCycle) {
        therapyViewModel.getTherapyByEsCycleId(ecCycle.id.toString())
    }

    override fun onClick(view: View, position: Int) {

    }

    override fun onAiClicked(view: View, position: Int) {
        //do nothing
    }

    override fun onTherapyClicked(view: View, position: Int) {
        //do nothing
    }

    /**
     * Called from the loadingVisibility observer; passes the scroll view, the progress overlay and
     * the flag to showProgress.
     */
    private fun toggleProgressVisibility(progress: Boolean) {
        val mainLayout = requireView().findViewById<ScrollView>(R.id.sv_main_past_cycle)
        val progressLayout = requireView().findViewById<RelativeLayout>(R.id.rl_progress)
        showProgress(mainLayout, progressLayout, progress)
    }

    /**
     * Every screen opened from here goes into fl_past_visit_cycle, the host activity's container,
     * under the tag "param1_seed_selection".
     */
    private fun doFragmentTransition(nextFrag: Fragment) {
        super.doFragmentTransaction(nextFrag, R.id.fl_past_visit_cycle, "param1_seed_selection")
    }
}
