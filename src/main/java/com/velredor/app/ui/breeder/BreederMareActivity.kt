/*
 * Lists the brood mares of one breeder and lets the user search them and open a mare's details.
 * The breeder's id arrives as the "breeder_id" intent extra. BroodmareListViewModel does the
 * fetching, and the activity observes its loading, error and list LiveData to switch between a
 * progress bar, an error text and the RecyclerView. All setup runs once in onCreate, with the
 * adapter and observers in place before the load is requested.
 */
package com.velredor.app.ui.breeder

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.adapter.MareRecyclerAdapter
import com.velredor.app.ui.BaseActivity
import com.velredor.app.ui.broodmare.BroodmareListViewModel
import com.velredor.app.ui.broodmare.BroodmareListViewModelFactory
import com.velredor.app.ui.broodmare.details.BroodMareDetailsActivity
import com.velredor.app.util.CustomTextWatcher

class BreederMareActivity : BaseActivity() {
    /**
     * Scoped to this activity's ViewModelStore and created on first access, in the subscribers set
     * up during onCreate.
     */
    private val broodMareViewModel: BroodmareListViewModel by lazy {
        ViewModelProvider(viewModelStore, BroodmareListViewModelFactory())[BroodmareListViewModel::class.java]
    }

    var recyclerAdapter: MareRecyclerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_breeder_mare)
        val extras = intent.extras
        // This is null only when the intent has no extras at all. If extras exist without the key,
        // getInt returns 0 and the list is requested for breeder "0".
        val breeder_id = extras?.getInt("breeder_id")
        title = getString(R.string.female_horse)
        initRecylerView()
        initOnClick()
        initSearch()
        initBroodmareSubscriber()
        initMessageSubscriber()
        // The list is loaded only here, once, so it is not reloaded when the user returns from a
        // details screen.
        loadBroodmareList(breeder_id)
    }

    private fun initSearch() {
        val editText = findViewById<EditText>(R.id.et_broodmare_search)
        editText.addTextChangedListener(object : CustomTextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                recyclerAdapter?.filter?.filter(s)
            }
        })
    }

    private fun loadBroodmareList(breeder_id: Int?) {
        // With no id, no request is made and the list stays empty. The id is sent as a string, so
        // 7 becomes "7".
        if(breeder_id!=null) {
            broodMareViewModel.getBroodMareByBreeder(breeder_id.toString())
        }
    }

    private fun initMessageSubscriber() {
        // These observers use the activity as their lifecycle owner, so they stop with it. A true
        // value shows the progress bar in place of the list.
        broodMareViewModel.loadingVisibility.observe(this, { isVisible ->
            if (isVisible) {
                findViewById<ProgressBar>(R.id.progress_broodmare).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_female_horse).visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.progress_broodmare).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_female_horse).visibility = View.VISIBLE
            }
        })
        // An error hides the list and shows the message text.
        broodMareViewModel.errorMessage.observe(this, { message ->
            findViewById<RecyclerView>(R.id.recycler_female_horse).visibility = View.GONE
            findViewById<TextView>(R.id.tv_error_message).text = message
            findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
        })
    }

    private fun initBroodmareSubscriber() {
        // Each emission replaces the adapter's whole list and redraws every row.
        broodMareViewModel.broodmareLiveData.observe(this, { items ->
            recyclerAdapter?.setBroodmareList(items)
            recyclerAdapter?.notifyDataSetChanged()
        })
    }

    private fun initOnClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun initRecylerView() {
        findViewById<RecyclerView>(R.id.recycler_female_horse).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_female_horse).setHasFixedSize(true)
        recyclerAdapter =
            MareRecyclerAdapter(object : MareRecyclerAdapter.OnListItemClickedListener {
                // The adapter supplies the row position itself, and it is passed straight on.
                override fun onClick(view: View, position: Int) {
                    gotoBroodmareDetails(position)
                }
            })
        findViewById<RecyclerView>(R.id.recycler_female_horse).adapter = recyclerAdapter
    }

    private fun gotoBroodmareDetails(position: Int) {
        val intent = Intent(this, BroodMareDetailsActivity::class.java)
        // The item goes under the key "broodmare". A plain startActivity is used, so no result
        // comes back from that screen.
        intent.putExtra("broodmare", recyclerAdapter?.getItem(position))
        startActivity(intent)
    }
}
