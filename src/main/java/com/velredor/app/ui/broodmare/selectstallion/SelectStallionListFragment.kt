/*
 * Shows a list of stallions to pick from and opens the details of the tapped one. onViewCreated
 * sets up the views, adapter and LiveData observers first, and only then asks StallionViewModel to
 * load either the team's list or the user's own list. The ViewModel's loading flag swaps a
 * progress panel with the list, and an error message replaces the list. Each new list is put into
 * the adapter in full. A tap maps the row back to its Stallion and hands it to
 * SelectStallionDetailsFragment in the fl_new_estrous_holder container.
 */
package com.velredor.app.ui.broodmare.selectstallion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.StallionRecyclerAdapter
import com.velredor.app.data.model.Stallion
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.stallion.StallionListViewModelFactory
import com.velredor.app.ui.stallion.StallionViewModel
import com.velredor.app.util.Utils

class SelectStallionListFragment : BaseFragment() {
    /**
     * Created in initRecylerView. The list observer and the click handler both reach the data
     * through it, so it must exist before the first list arrives.
     */
    var recyclerAdapter: StallionRecyclerAdapter? = null
    companion object {
        @JvmStatic
        fun newInstance() = SelectStallionListFragment().apply {
            // Carries no arguments, because the list to show comes from the logged-in user at load
            // time.
            arguments = Bundle().apply {

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_stallion, container, false)
    }

    /**
     * Scoped to this fragment's viewModelStore and built with StallionListViewModelFactory. It is
     * lazy, so it is created on first use by the observers set up in onViewCreated.
     */
    private val stallionViewModel: StallionViewModel by lazy {
        val viewModelFactory = StallionListViewModelFactory()
        ViewModelProvider(viewModelStore, viewModelFactory).get(
            StallionViewModel::class.java
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Must come before initStallionSubscriber. The observer writes through recyclerAdapter?.,
        // so a list delivered while the adapter is still null would be dropped.
        initRecylerView()
        initOnClick()
        initStallionSubscriber()
        initMessageSubscriber()
        loadStallionList()
    }

    private fun loadStallionList() {
        val user = Utils.getUser()
        // Team members see the team's stallions, everyone else only their own
        if(user.team_id!!.isNotEmpty() && user.team_id != "0"){
            stallionViewModel.getStallionByTeam(user.team_id!!)
        }else{
            stallionViewModel.getStallionByOwner(user.id!!)
        }
    }

    private fun initMessageSubscriber() {
        // true shows rl_progress and hides recycler_farm, and false does the reverse, so only one
        // of the two is visible at a time.
        stallionViewModel.loadingVisibility.observe(viewLifecycleOwner, {
            if (it) {
                requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.VISIBLE
            }
        })

        stallionViewModel.errorMessage.observe(viewLifecycleOwner, {
            requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_error_message).text = it
        })
    }

    private fun initStallionSubscriber() {
        stallionViewModel.stallionListLiveData.observe(viewLifecycleOwner, {
            // The whole list is replaced and the adapter redrawn, rather than changed item by
            // item.
            recyclerAdapter?.horseList = it
            recyclerAdapter?.notifyDataSetChanged()
        })
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.txtTitle).setText(R.string.stallion_horse)
    }

    private fun initRecylerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).setHasFixedSize(true)
        recyclerAdapter = StallionRecyclerAdapter(object : StallionRecyclerAdapter.OnListItemClickedListener{
            override fun onClick(view: View, position: Int) {
                // The row's adapter position indexes horseList, the same list the adapter draws
                // its rows from.
                val itemPosition = requireView().findViewById<RecyclerView>(R.id.recycler_farm).getChildAdapterPosition(
                    view
                )
                val stallion = recyclerAdapter!!.horseList[itemPosition]
                gotoStallionDetails(stallion)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).adapter = recyclerAdapter
    }

    private fun gotoStallionDetails(stallion: Stallion) {
        doFragmentTransaction(
            SelectStallionDetailsFragment.newInstance(stallion),
            R.id.fl_new_estrous_holder,
            "select_breeder"
        )
    }

    private fun initOnClick() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { parentFragmentManager.popBackStack() }

    }
}
