/*
 * Shows the current user's breeders in a searchable list and keeps that list up to date.
 * BreederViewModel does the fetching, and the fragment observes its loading, error and list
 * LiveData to switch between a progress overlay, an error text and the RecyclerView. Every fetch
 * goes through loadBreederList. It runs when the view is created, when the add or details screen
 * returns RESULT_OK, and when a DeletePost event arrives over EventBus while the fragment is
 * started. Tapping a row opens the details screen with that row's item, and typing in the search
 * box filters the adapter.
 */
package com.velredor.app.ui.breeder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.BreederRecyclerAdapter
import com.velredor.app.data.post.DeletePost
import com.velredor.app.ui.breeder.addbreeder.AddBreederActivity
import com.velredor.app.ui.broodmare.BroodMareListFragment
import com.velredor.app.util.CustomTextWatcher
import com.velredor.app.util.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BreederListFragment : Fragment() {
    /**
     * Scoped to this fragment's own ViewModelStore, so it survives configuration changes but is
     * not shared with the host activity. It is built on first access, from the subscribers set up
     * in onViewCreated.
     */
    private val breederViewModel: BreederViewModel by lazy {
        ViewModelProvider(viewModelStore, BreederViewModelFactory())[BreederViewModel::class.java]
    }
    /**
     * Set in initRecylerView. List updates, search filtering and row clicks all reach the rows
     * through this adapter.
     */
    var recyclerAdapter: BreederRecyclerAdapter? = null
    /**
     * Both launchers are registered as fields, during construction, as registerForActivityResult
     * requires. Only a RESULT_OK return triggers a reload, so backing out of the other screen
     * leaves the list unchanged.
     */
    private val resultLauncherEditBreeder =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                loadBreederList()
            }
        }

    /**
     * Follows the same reload rule as the edit launcher, but for the add screen.
     */
    private val resultLauncherAddBreeder =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                loadBreederList()
            }
        }

    companion object {
        /**
         * The arguments Bundle is empty, and nothing in the fragment reads it.
         */
        @JvmStatic
        fun newInstance(): BreederListFragment {
            val fragment = BreederListFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_breeder, container, false)
    }

    private fun loadBreederList() {
        // Throws if no user is stored, or if team_id is null.
        val user = Utils.getUser()
        // Users in a team see the team's breeders, others only their own
        if (user.team_id!!.isNotEmpty() && user.team_id != "0") {
            // For example, team_id "12" loads team 12's breeders, while "" or "0" falls through to
            // getBreederByOwner with the user's id.
            breederViewModel.getBreederByTeam(user.team_id!!)
        } else {
            breederViewModel.getBreederByOwner(user.id!!)
        }
    }

    override fun onStart() {
        super.onStart()
        // The subscription exists only while the fragment is started, so a DeletePost posted while
        // it is stopped never reaches onMessageEvent.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The handler runs on the main thread whichever thread posted the event, and it ignores the
     * event's contents apart from triggering a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DeletePost) {
        loadBreederList()
    }

    private fun initMessageSubscriber() {
        // These observers use viewLifecycleOwner, so they are dropped when the view is destroyed
        // and added again on the next onViewCreated. A true value swaps the list for the progress
        // overlay, and false swaps back.
        breederViewModel.loadingVisibility.observe(viewLifecycleOwner, { isVisible ->
            if (isVisible) {
                requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.VISIBLE
            }
        })

        // Any error message hides the list and shows the text in tv_error_message.
        breederViewModel.errorMessage.observe(viewLifecycleOwner, { message ->
            requireView().findViewById<RecyclerView>(R.id.recycler_farm).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_error_message).text = message
        })
    }

    private fun initBreederSubscriber() {
        // Each emission replaces the adapter's whole list and redraws every row.
        breederViewModel.breederListLiveData.observe(this.viewLifecycleOwner, { items ->
            recyclerAdapter?.setBreederList(items)
            recyclerAdapter?.notifyDataSetChanged()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created first so that list updates and search filtering have a target.
        // The observers are attached before the first load is requested.
        initRecylerView()
        initOnClick()
        initBreederSubscriber()
        initMessageSubscriber()
        loadBreederList()
        initSearch()
    }

    private fun initRecylerView() {
        val layoutmanager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).layoutManager = layoutmanager
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).setHasFixedSize(true)

        val dividerItemDecoration = DividerItemDecoration(context, layoutmanager.orientation)
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).addItemDecoration(dividerItemDecoration)

        recyclerAdapter = BreederRecyclerAdapter(object : BreederRecyclerAdapter.OnListItemClickedListener {
            override fun onClick(view: View) {
                // Can be RecyclerView.NO_POSITION (-1) if the clicked view is no longer bound,
                // which getItem in gotoBreederDetails would receive.
                val position = requireView().findViewById<RecyclerView>(R.id.recycler_farm).getChildAdapterPosition(view)
                gotoBreederDetails(position)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_farm).adapter = recyclerAdapter
    }

    /**
     * The details screen is launched for a result so that a RESULT_OK return reloads the list.
     */
    private fun gotoBreederDetails(position: Int) {
        val item = recyclerAdapter!!.getItem(position)
        val intent = Intent(activity, BreederDetailsActivity::class.java)
        // The item is sent as a Parcelable under the key "breeder".
        intent.putExtra("breeder", item)
        resultLauncherEditBreeder.launch(intent)
    }

    private fun startAddBreederActivityForResult() {
        val intent = Intent(activity, AddBreederActivity::class.java)
        resultLauncherAddBreeder.launch(intent)
    }

    private fun initOnClick() {
        requireView().findViewById<ImageButton>(R.id.btn_add_breeder).setOnClickListener {
            startAddBreederActivityForResult()
        }
    }

    /**
     * Every text change passes the full current text, not just the edited part, to the adapter's
     * filter. How the matching works is up to that filter.
     */
    private fun initSearch() {
        val editText = requireView().findViewById<EditText>(R.id.et_breeder_search)
        editText.addTextChangedListener(object : CustomTextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                recyclerAdapter?.filter?.filter(s)
            }
        })
    }
}
