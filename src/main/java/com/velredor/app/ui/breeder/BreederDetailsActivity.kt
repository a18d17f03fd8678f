/*
 * Shows one breeder's details, taken from an id to fetch or a breeder passed in the extras, and
 * lets the user open their mares, edit them, delete them or contact them. The activity writes into
 * BreederViewModel, and the views are redrawn only through its observed breederLiveData. Loading,
 * error and message LiveData switch between the progress, error and content views. Edits come back
 * through resultLauncher, and deletes through the message observer, which closes the screen and
 * posts a DeletePost event.
 */
package com.velredor.app.ui.breeder

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels

import com.velredor.app.R
import com.velredor.app.data.model.Breeder
import com.velredor.app.data.post.DeletePost
import com.velredor.app.ui.BaseActivity
import com.velredor.app.ui.breeder.addbreeder.AddBreederActivity
import com.velredor.app.util.UIUtils

import org.greenrobot.eventbus.EventBus

class BreederDetailsActivity : BaseActivity() {

    /**
     * Read once from the "view_only" extra and false if absent; when true, initBreeder hides the
     * mares, edit and delete buttons.
     */
    private var viewOnly: Boolean = false


    /**
     * Registered as a property, so it exists before the activity starts. The callback reads
     * viewModel only when it runs, after that delegate exists.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // An edited breeder passed back replaces the shown one, and the observer redraws
                // it.
                result.data?.getParcelableExtra<Breeder>("breeder")?.let {
                    viewModel.setBreeder(it)
                }
               // Set on any OK result, with or without a breeder extra, so the caller learns
               // something may have changed.
               setResult(RESULT_OK)
            }
        }

    private val viewModel: BreederViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_breeder_details)
        intent.extras?.let {
            viewOnly = it.getBoolean("view_only",false)
        }
        // Runs before the observers attach. A value set here is still shown, because LiveData
        // hands its latest value to an observer once it becomes active.
        getBreederDetails()
        initOnClick()
        initBreederObserver()
        initMessageObserver()
    }

    private fun initOnClick(){
        val btnOwnedMares = findViewById<Button>(R.id.btn_owned_mares)
        btnOwnedMares.setOnClickListener{
            val intent = Intent(this, BreederMareActivity::class.java)
            // With no breeder loaded the mares screen opens without a "breeder_id" extra.
            if (viewModel.breederLiveData.value != null){
                intent.putExtra("breeder_id",viewModel.breederLiveData.value!!.id)
            }
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.btn_edit_mare).setOnClickListener {
            gotoBreederEdit()
        }

        findViewById<Button>(R.id.btn_delete_breeder).setOnClickListener {
           showDeleteDialog()
        }
    }

    /**
     * Load the breeder by id, or take the one passed in the extras
     */
    private fun getBreederDetails(){
        intent.extras?.let {
            // -1 marks a missing id, and an id takes precedence over a parcelled breeder. For
            // example, breeder_id 12 leads to getBreederById("12"), and the "breeder" extra is
            // ignored.
            val breederId = it.getInt("breeder_id",-1)
            if (breederId != -1){
                viewModel.getBreederById(breederId.toString())
            }else{
                it.getParcelable<Breeder>("breeder")?.let { breeder ->
                    viewModel.setBreeder(breeder)
                }
            }
        }
    }

    /**
     * Observe breeder details
     */
    private fun initBreederObserver(){
        viewModel.breederLiveData.observe(this){ breeder ->
            initBreeder(breeder)
        }
    }

    /**
     * Toggle progressbar
     */
    private fun toggleProgressView(loading: Boolean) {
        if (loading) {
            // The content is hidden while loading, so stale or empty fields never show under the
            // progress view.
            findViewById<ScrollView>(R.id.sl_breeder).visibility = View.GONE
            val rlProgress: RelativeLayout = findViewById(R.id.rl_progress)
            rlProgress.visibility = View.VISIBLE
        } else {
            findViewById<ScrollView>(R.id.sl_breeder).visibility = View.VISIBLE
            val rlProgress: RelativeLayout = findViewById(R.id.rl_progress)
            UIUtils.hideView(rlProgress)
        }
    }

    /**
     * Init observables
     */
    private fun initMessageObserver() {
        viewModel.loadingVisibility.observe(this,{
            toggleProgressView(it)
        })

        viewModel.errorMessage.observe(this,{
            // Any error replaces the content with the error text; nothing here restores the
            // content afterwards.
            findViewById<ScrollView>(R.id.sl_breeder).visibility = View.GONE
            findViewById<TextView>(R.id.tv_breeder_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_breeder_error).text = it
        })

        // Any message is handled as a finished delete: toast, OK result, finish, then a DeletePost
        // with the breeder's id. finish() does not stop this block, so the event is still posted.
        viewModel.message.observe(this,
            {message ->
             showToastMessage(message)
                setResult(RESULT_OK)
                finish()
                EventBus.getDefault().post(DeletePost(viewModel.breederLiveData.value!!.id.toString()))
        })
    }

    /**
     * Init breeders data
     */
    private fun initBreeder(breeder: Breeder){
        val name = findViewById<TextView>(R.id.tv_name)
        name.text = breeder.name

        val address = findViewById<TextView>(R.id.tv_address)
        // For example, "Via Roma 1", "00100", "Rome" and "Italy" become "Via Roma 1\n00100, Rome,
        // Italy". The map button later searches for this text.
        address.text = breeder.address+"\n"+breeder.postal_code+ ", "+breeder.city+ ", "+breeder.country

        val mobile = findViewById<TextView>(R.id.tv_telephone)
        mobile.text = "Tel "+breeder.phone

        val email = findViewById<TextView>(R.id.tv_email)
        email.text = breeder.email

        val contactPerson = findViewById<TextView>(R.id.tv_contact_person)
        contactPerson.text = breeder.contact_name

        val contactNo = findViewById<TextView>(R.id.tv_contact_telephone)
        contactNo.text = breeder.contact_phone

        val contactEmail = findViewById<TextView>(R.id.tv_contact_email)
        contactEmail.text = breeder.contact_email

        val cfPi = findViewById<TextView>(R.id.tv_cf_pi)
        cfPi.text = breeder.vatid

        val pinCode = findViewById<TextView>(R.id.tv_code)
        pinCode.text = breeder.postal_code

        // Runs on every emission, so the buttons stay hidden after a reload or an edit.
        if (viewOnly){
            findViewById<Button>(R.id.btn_owned_mares).visibility = View.GONE
            findViewById<ImageView>(R.id.btn_edit_mare).visibility = View.GONE
            findViewById<Button>(R.id.btn_delete_breeder).visibility = View.GONE
        }

        // Listeners are set again on each emission and capture that emission's breeder, so calls
        // and emails always use the latest data.
        findViewById<ImageView>(R.id.iv_map).setOnClickListener {
            // Uses the composed address text as the query, encoded so that its newline, commas and
            // any &, # or ? stay part of the search.
            val uri = "http://maps.google.co.in/maps?q=" + Uri.encode(findViewById<TextView>(R.id.tv_address).text.toString())
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.iv_call).setOnClickListener {
            // An empty or null number does nothing rather than opening a blank dialer; the three
            // listeners below follow the same rule.
            if (!breeder.phone.isNullOrEmpty()){
                openPhoneIntent(breeder.phone)
            }
        }

        findViewById<ImageView>(R.id.iv_email).setOnClickListener {
            if (!breeder.email.isNullOrEmpty()){
                openEmailClient(breeder.email)
            }
        }

        findViewById<ImageView>(R.id.iv_call2).setOnClickListener {
            if (!breeder.contact_phone.isNullOrEmpty()){
                openPhoneIntent(breeder.contact_phone)
            }
        }

        findViewById<ImageView>(R.id.iv_email2).setOnClickListener {
            if (!breeder.contact_email.isNullOrEmpty()){
                openEmailClient(breeder.contact_email)
            }
        }
    }

    private fun showDeleteDialog(){
        AlertDialog.Builder(this)
                .setTitle(R.string.attention)
                .setMessage(R.string.delete_breeder_msg)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    attemptDeleteBreeder()
                }
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
    }

    private fun attemptDeleteBreeder() {
        // The button hides only once a breeder is shown, so with none loaded (a failed fetch, or a
        // mare without a breeder) nothing is deleted.
        viewModel.breederLiveData.value?.let { viewModel.deleteBreeder(it.id) }
    }

    private fun gotoBreederEdit(){
        // Without a loaded breeder the edit icon does nothing.
        if (viewModel.breederLiveData.value != null){
            openEditBreederActivityForResult()
        }
    }

    private fun reloadData() {
        if (viewModel.breederLiveData.value != null){
            viewModel.getBreederById(viewModel.breederLiveData.value!!.id.toString())
            EventBus.getDefault().post(DeletePost(viewModel.breederLiveData.value!!.id.toString()))
        }
    }

    /**
     * Open breeder edit screen for result
     */
    private fun openEditBreederActivityForResult(){
        val intent = Intent(this, AddBreederActivity::class.java)
        // Passes the current breeder as a parcel under "breeder", the key the result callback
        // reads back.
        intent.putExtra("breeder", viewModel.breederLiveData.value)
        resultLauncher.launch(intent)
    }

}
