/*
 * Shows a searchable list of the current user's breeders and opens a detail screen for the one
 * tapped. onViewCreated builds the RecyclerView and adapter, then observes the view model's
 * breeder list, loading flag and error message, and then asks the view model for breeders by team
 * or by owner. Each change in the search field goes to the adapter's filter. Tapping a row looks
 * up the breeder at that adapter position and adds SelectBreederFragment over
 * fl_new_broodmare_holder with a back stack entry.
 */
package com.velredor.app.ui.addmare

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.BreederRecyclerAdapter
import com.velredor.app.data.model.Breeder
import com.velredor.app.ui.breeder.BreederViewModel
import com.velredor.app.ui.breeder.BreederViewModelFactory
import com.velredor.app.util.CustomTextWatcher
import com.velredor.app.util.Utils

class SelectBreederListFragment : Fragment() {

    var recyclerAdapter: BreederRecyclerAdapter? = null
    /**
     * Scoped to this fragment's own viewModelStore, so the instance is not shared with other
     * fragments of the activity. It is created on first access, which happens in onViewCreated.
     */
    private val breederViewModel: BreederViewModel by lazy {
        ViewModelProvider(
            viewModelStore, BreederViewModelFactory()
        )[BreederViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_breeder_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before the list observer runs, because setBreederList is called
        // through ?. and would otherwise drop the data without an error. The observers are
        // registered before loadBreederList starts the request.
        initRecylerView()
        initOnClick()
        initBreederSubscriber()
        initMessageSubscriber()
        loadBreederList()

        requireView().findViewById<TextView>(R.id.txtTitle)
            .setText(getString(R.string.select_breeder))

        // Pops the top entry of the activity's fragment back stack.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener {
            requireActivity().getSupportFragmentManager().popBackStack()
        })

        initSearch()
    }

    private fun initSearch() {
        requireView().findViewById<EditText>(R.id.et_breeder_search).addTextChangedListener(object:
            CustomTextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke with the full current text, so the adapter filters
                // against the whole query each time.
                recyclerAdapter?.getFilter()?.filter(s)
            }
        })
    }

    private fun initRecylerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).layoutManager = LinearLayoutManager(
            context)
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).setHasFixedSize(true)
        recyclerAdapter = BreederRecyclerAdapter(object : BreederRecyclerAdapter.OnListItemClickedListener {
            override fun onClick(view: View) {

                // The clicked row view is mapped back to its adapter position, and that position
                // is used to read the breeder from the adapter.
                var position = requireView().findViewById<RecyclerView>(R.id.recycler_farm).getChildAdapterPosition(view)
                gotoBreederDetails(recyclerAdapter!!.getItem(position))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).adapter = recyclerAdapter
    }

    private fun loadBreederList() {

        var user = Utils.getUser()

        // Without a team (empty or "0") only the user's own breeders are listed
        if (user.team_id!!.length > 0 && !user.team_id.equals("0"))
            // For example, team_id "7" loads the breeders of team "7", while "" or "0" falls
            // through to the owner lookup by user id.
            breederViewModel.getBreederByTeam(user.team_id!!)
        else
            breederViewModel.getBreederByOwner(user.id!!)
    }

    private fun initMessageSubscriber() {
        breederViewModel.loadingVisibility.observe(viewLifecycleOwner) {

            // A null value counts as not loading, so the progress view is hidden and the list is
            // shown.
            if (it == true) {
                requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.VISIBLE
            }
        }

        breederViewModel.errorMessage.observe(viewLifecycleOwner) {

            // An error hides the list and shows the message text in its place.
            requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_error_message).text = it
        }


    }

    private fun initBreederSubscriber() {

        breederViewModel.breederListLiveData.observe(viewLifecycleOwner) {

            // Replaces the adapter's data and redraws every row, rather than applying item-level
            // changes.
            recyclerAdapter?.setBreederList(it)
            recyclerAdapter?.notifyDataSetChanged()
        }
    }
    private fun gotoBreederDetails(item: Breeder) {
        var fragment = SelectBreederFragment.newInstance(item)
        // add keeps this list fragment under the detail screen, so popping the "select_breeder"
        // entry returns to it. The last two animations play when that entry is popped.
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left, android.R.anim.slide_in_left,android.R.anim.slide_out_right)
            .add(R.id.fl_new_broodmare_holder, fragment,"select_breeder").addToBackStack("select_breeder").commit()
    }

    private fun initOnClick() {

    }

    companion object {
        @JvmStatic
        fun newInstance() =
            SelectBreederListFragment().apply {
                // An empty Bundle is attached, so arguments is non-null even though it holds no
                // keys.
                arguments = Bundle().apply {

                }
            }
    }
}
