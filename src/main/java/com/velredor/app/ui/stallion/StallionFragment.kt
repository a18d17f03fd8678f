/*
 * Shows the user's stallions in a searchable list and opens a detail or add screen from it. It
 * loads stallions by team or by owner into StallionViewModel and pushes each list it emits into
 * StallionRecyclerAdapter. Loading and error states switch which views are visible. Adding is
 * blocked by a subscription dialog for non-premium users who already have three stallions. The
 * list is reloaded whenever the add or detail screen returns RESULT_OK.
 */
package com.velredor.app.ui.stallion

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.StallionRecyclerAdapter
import com.velredor.app.data.PreferenceManager
import com.velredor.app.ui.settings.SettingsViewModel
import com.velredor.app.ui.settings.SettingsViewModelFactory
import com.velredor.app.ui.settings.SubscribeActivity
import com.velredor.app.ui.stallion.addstallion.AddStallionActivity
import com.velredor.app.util.CustomTextWatcher
import com.velredor.app.util.UIUtils
import com.velredor.app.util.Utils

class StallionFragment : Fragment() {

    /**
     * Null until initRecyclerView runs, so the search and list callbacks use safe calls and do
     * nothing before then.
     */
    var recyclerAdapter: StallionRecyclerAdapter? = null

    /**
     * Built with the fragment's own viewModelStore, so the list and loading state live as long as
     * this fragment, not the activity.
     */
    val stallionViewModel: StallionViewModel by lazy {
        ViewModelProvider(viewModelStore, StallionListViewModelFactory()).get(StallionViewModel::class.java)
    }

    private val settingsModel: SettingsViewModel by viewModels {
        SettingsViewModelFactory()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stallion_horse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is created first, so the observers and the search watcher set up after it
        // find it non-null.
        initRecyclerView()
        initOnClick()
        initStallionObserver()
        initMessageObserver()
        loadUserInfo()
        getStallions()
        initSearch()
    }

    private fun initSearch() {
        // Each text change filters the adapter with the whole current text, not only the typed
        // characters.
        requireView().findViewById<EditText>(R.id.et_breeder_search).addTextChangedListener(object : CustomTextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                recyclerAdapter?.filter(s.toString())
            }
        })
    }

    private fun loadUserInfo() {
        // If the user has no id, no user-info request is made.
        Utils.getUser().id?.let {
            settingsModel.getUserInfo(it)
        }
    }

    private fun getStallions() {
        val user = Utils.getUser()
        // A team id of "0" means the user belongs to no team
        if(user.team_id!!.isNotEmpty() && user.team_id != "0") {
            stallionViewModel.getStallionByTeam(user.team_id!!)
        } else {
            stallionViewModel.getStallionByOwner(user.id!!)
        }
    }

    private fun initMessageObserver() {

        // True shows the progress bar and hides the list; false shows the list again and hides the
        // progress bar.
        stallionViewModel.loadingVisibility.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<ProgressBar>(R.id.progress_stallion).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_male_horse).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.recycler_male_horse).visibility = View.VISIBLE
                UIUtils.hideView(requireView().findViewById(R.id.progress_stallion))
            }
        })

        // Any error hides the list and shows the error text view; the message itself is not shown
        // here.
        stallionViewModel.errorMessage.observe(viewLifecycleOwner, Observer { errorMsg ->
            requireView().findViewById<RecyclerView>(R.id.recycler_male_horse).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
        })
    }

    private fun initStallionObserver() {
        // Every new list replaces the adapter's data, and the whole list is redrawn.
        stallionViewModel.stallionListLiveData.observe(viewLifecycleOwner, Observer { list ->
            recyclerAdapter?.setStallionList(list)
            recyclerAdapter?.notifyDataSetChanged()
        })
    }

    private fun initOnClick() {
        requireView().findViewById<ImageButton>(R.id.btn_add_stallion).setOnClickListener {
            val stallionList = stallionViewModel.stallionListLiveData.value
            // Non-premium users may add at most three stallions
            if (stallionList?.size ?: 0 >= 3 && !PreferenceManager.instance.isPremium()) {
                showSubscriptionDialog()
            } else {
                val intent = Intent(activity, AddStallionActivity::class.java)
                resultLauncherAddStallion.launch(intent)
            }
        }
    }

    /**
     * Yes opens the subscription screen. Check again reloads user info and the stallion list
     * without leaving this screen. No only closes the dialog.
     */
    private fun showSubscriptionDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.attention)
            .setMessage(getString(R.string.subscription_required_msg) + " " + getString(R.string.subscription_renew_label))
            .setPositiveButton(R.string.yes) { dialog, which -> startActivity(Intent(activity, SubscribeActivity::class.java))
            }
            .setNeutralButton(R.string.check_again) { dialog, which ->
                loadUserInfo()
                getStallions()
            }
            .setNegativeButton(R.string.no) { dialog, which -> }
            .show()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_male_horse).layoutManager = layoutManager
        // The RecyclerView's own size does not change with its contents, so adapter updates skip a
        // re-measure.
        requireView().findViewById<RecyclerView>(R.id.recycler_male_horse).setHasFixedSize(true)
        val itemDecoration = DividerItemDecoration(context,layoutManager.orientation)
        requireView().findViewById<RecyclerView>(R.id.recycler_male_horse).addItemDecoration(itemDecoration)
        recyclerAdapter = StallionRecyclerAdapter(object : StallionRecyclerAdapter.OnListItemClickedListener{
            override fun onClick(view: View, position: Int) {
                gotoStallionDetails(position)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_male_horse).adapter = recyclerAdapter
    }

    /**
     * The position comes from the adapter, so the item read is the adapter's item at that
     * position.
     */
    private fun gotoStallionDetails(position: Int) {
        val stallion = recyclerAdapter?.getItem(position)
        val intent = Intent(activity, StallionDetailsActivity::class.java)
        intent.putExtra("stallion", stallion)
        resultLauncher.launch(intent)
    }

    /**
     * Launchers must be registered before the fragment is started, which is why they are property
     * initializers rather than being set up in onViewCreated.
     */
    private val resultLauncherAddStallion =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                getStallions()
            }
        }

    /**
     * Only RESULT_OK reloads the list; a cancelled details screen leaves it unchanged.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                getStallions()
            }
        }

}
