/*
 * Shows a vertical list of mares for one stallion, whose id comes from the arguments Bundle that
 * newInstance builds. onCreate reads the id, onCreateView inflates the layout, and onViewCreated
 * attaches a LinearLayoutManager and a new MareRecyclerAdapter to the list. Tapping any row opens
 * BroodMareDetailsActivity.
 */
package com.velredor.app.ui.stallion

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.MareRecyclerAdapter
import com.velredor.app.ui.broodmare.details.BroodMareDetailsActivity

/**
 * newInstance writes this key and onCreate reads it, so both sides must use this one constant.
 */
private const val ARG_PARAM_STALLION_ID = "stallionId"

class FertilizedMareListFragment : Fragment() {
    /**
     * Stays null when the fragment is created without arguments or without this key.
     */
    private var stallionId: String? = null
    /**
     * Null until onViewCreated. A new adapter replaces it each time the view is recreated.
     */
    var recyclerAdapter: MareRecyclerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            stallionId = it.getString(ARG_PARAM_STALLION_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fertilized_mare_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecylerView()
        initOnClick()
    }

    private fun initRecylerView() {
        // requireView is valid here because this runs from onViewCreated. It would throw if called
        // before the view exists.
        requireView().findViewById<RecyclerView>(R.id.recycler_female_horse).layoutManager =
            LinearLayoutManager(context)
        // Tells RecyclerView that adapter changes never resize the list itself, so it can skip a
        // full relayout when items change.
        requireView().findViewById<RecyclerView>(R.id.recycler_female_horse).setHasFixedSize(true)
        recyclerAdapter = MareRecyclerAdapter(object : MareRecyclerAdapter.OnListItemClickedListener{
            override fun onClick(view: View, position: Int) {
                // The position is ignored and no extras are added, so every row opens the same
                // detail screen.
                startActivity(Intent(activity, BroodMareDetailsActivity::class.java))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_female_horse).adapter =  recyclerAdapter
    }

    private fun initOnClick() {
    }

    companion object {
        /**
         * Creates a new instance of this fragment for the given stallion.
         *
         * @param stallionId Id of the stallion.
         * @return A new instance of fragment FertilizedMareListFragment.
         */
        @JvmStatic
        fun newInstance(stallionId: String) =
            FertilizedMareListFragment().apply {
                // The arguments Bundle is restored when the fragment is recreated, so onCreate can
                // read the id again after a configuration change.
                arguments = Bundle().apply {
                    putString(ARG_PARAM_STALLION_ID, stallionId)
                }
            }
    }
}
