/*
 * Shows the user's broodmares in a searchable list and opens screens to view or add one. On view
 * creation it wires the RecyclerView, the click and search handlers and the LiveData observers. It
 * then asks BroodmareListViewModel for mares by team or by owner, and the results come back
 * through broodmareLiveData into the adapter. Loading and error LiveData switch between the
 * progress bar, the list and the error text. Adding is gated by list size and premium status, and
 * the add and details screens both trigger a reload when they return RESULT_OK.
 */
package com.velredor.app.ui.broodmare

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.MareRecyclerAdapter
import com.velredor.app.data.PreferenceManager
import com.velredor.app.ui.addmare.AddBroodMareActivity
import com.velredor.app.ui.broodmare.details.BroodMareDetailsActivity
import com.velredor.app.ui.common.BaseFragment
import com.velredor.app.ui.settings.SettingsViewModel
import com.velredor.app.ui.settings.SettingsViewModelFactory
import com.velredor.app.ui.settings.SubscribeActivity
import com.velredor.app.util.CustomTextWatcher
import com.velredor.app.util.Utils
import kotlinx.android.synthetic.main.fragment_female_horse.*

class BroodMareListFragment : BaseFragment() {

    // Created on first access and scoped to this fragment's ViewModelStore, so it lives as long as
    // the fragment's store.
    private val broodMareViewModel by lazy {
        ViewModelProvider(viewModelStore, BroodmareListViewModelFactory()).get(
            BroodmareListViewModel::class.java
        )
    }

    private val settingsModel by viewModels<SettingsViewModel> { SettingsViewModelFactory() }

    var recyclerAdapter: MareRecyclerAdapter? = null

    // Registered as a field initializer because Activity Result launchers must be registered
    // before the fragment reaches STARTED. Any result other than RESULT_OK leaves the shown list
    // unchanged.
    private val resultLauncherDetails =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                loadBroodmareList()
            }
        }

    private val resultLauncherNew =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                loadBroodmareList()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_female_horse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is built first so the list observer has somewhere to put data, and all
        // observers are attached before the loads start.
        initRecyclerView()
        initOnClick()
        initSearch()

        initBroodmareSubscriber()
        initMessageSubscriber()

        loadUserInfo()
        loadBroodmareList()
    }

    private fun initSearch() {
        et_broodmare_search.addTextChangedListener(object : CustomTextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The query goes to the adapter's Filter. While the adapter is still null, typing
                // does nothing.
                recyclerAdapter?.filter?.filter(s)
            }
        })
    }

    private fun loadBroodmareList() {
        val user = Utils.getUser()
        // A non-empty team_id other than "0" selects the team query, so "12" loads by team while
        // "" or "0" falls back to the owner's id. Both team_id and id are force-unwrapped and must
        // be non-null.
        if (user.team_id!!.isNotEmpty() && !user.team_id.equals("0")) {
            broodMareViewModel.getBroodMareByTeam(user.team_id!!)
        } else {
            broodMareViewModel.getBroodMareByOwner(user.id!!)
        }
    }

    private fun loadUserInfo() {
        Utils.getUser().id?.let { settingsModel.getUserInfo(it) }
    }

    private fun initMessageSubscriber() {
        broodMareViewModel.loadingVisibility.observe(
            viewLifecycleOwner,
            { isLoading ->
                if (isLoading) {
                    // Progress and list are never shown together: the list is hidden while loading
                    // and made visible again when loading ends.
                    progress_broodmare.visibility = ProgressBar.VISIBLE
                    recycler_female_horse.visibility = RecyclerView.GONE
                } else {
                    progress_broodmare.visibility = ProgressBar.GONE
                    recycler_female_horse.visibility = RecyclerView.VISIBLE
                }
            })

        broodMareViewModel.errorMessage.observe(
            viewLifecycleOwner,
            { message ->
                recycler_female_horse.visibility = RecyclerView.GONE
                // Only the list is hidden here, and the error text stays visible until a new list
                // is emitted.
                tv_error_message.text = message
                tv_error_message.visibility = TextView.VISIBLE
            }
        )
    }

    private fun initBroodmareSubscriber() {
        broodMareViewModel.broodmareLiveData.observe(
            viewLifecycleOwner,
            { newList ->
                //update adapter
                tv_error_message.visibility = TextView.GONE
                // New data hides any earlier error text, then replaces the adapter's list and
                // redraws every row.
                recyclerAdapter?.setBroodmareList(newList)
                recyclerAdapter?.notifyDataSetChanged()
            }
        )
    }

    private fun initOnClick() {

        btn_add_broodmare.setOnClickListener {

            // non-premium users may add at most three broodmares
            if ((broodMareViewModel.broodmareLiveData.value?.size ?: 0) >= 3 && !PreferenceManager.instance.isPremium()) {
                // The size comes from the last emitted list, and no list counts as 0. So a
                // non-premium user with 3 mares gets the dialog, while one with 2 opens the add
                // screen.
                showSubscriptionDialog()
            } else {
                val intent = Intent(activity, AddBroodMareActivity::class.java)
                resultLauncherNew.launch(intent)
            }
        }

    }

    private fun showSubscriptionDialog() {
        // "Check again" re-requests user info and the list but does not reopen the add screen, so
        // add must be tapped again to re-run the check. "Yes" starts SubscribeActivity without a
        // result callback, so returning from it reloads nothing.
        AlertDialog.Builder(context).setTitle(R.string.attention).setMessage(getString(R.string.subscription_required_msg) + " " + getString(R.string.subscription_renew_label))
            .setPositiveButton(R.string.yes) { _, _ -> startActivity(Intent(activity, SubscribeActivity::class.java)) }
            .setNeutralButton(R.string.check_again) { _, _ -> loadUserInfo();loadBroodmareList() }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        recycler_female_horse.layoutManager = layoutManager

        // Declares that adapter changes never alter the RecyclerView's own size, so it can skip
        // re-measuring itself on updates.
        recycler_female_horse.setHasFixedSize(true)
        val dividerItemDecoration =
            DividerItemDecoration(context, layoutManager.orientation)
        recycler_female_horse.addItemDecoration(dividerItemDecoration)
        recyclerAdapter =
            MareRecyclerAdapter(object : MareRecyclerAdapter.OnListItemClickedListener {
                override fun onClick(view: View, position: Int) {
                    gotoBroodmareDetails(position)
                }
            })

        recycler_female_horse.adapter = recyclerAdapter
    }

    private fun gotoBroodmareDetails(position: Int) {
        // The position is the one the click listener reports. A RESULT_OK from the details screen
        // reloads the list through resultLauncherDetails.
        val intent = Intent(activity, BroodMareDetailsActivity::class.java)
        // The selected mare is passed as a Parcelable; with no adapter a null extra is sent.
        intent.putExtra("broodmare", recyclerAdapter?.getItem(position))
        resultLauncherDetails.launch(intent)
    }
}
