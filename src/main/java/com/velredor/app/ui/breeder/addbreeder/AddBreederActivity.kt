/*
 * Creates a new breeder record or edits one passed in through the launching intent's "breeder"
 * extra. onCreate first hands any such breeder to the view model, then wires the views, the
 * buttons and the observers. The breederLiveData observer fills the form, and whether that
 * LiveData holds a value when Save is tapped decides between adding and updating. Form text is
 * read into a fresh Breeder. Any message from the view model ends the screen with RESULT_OK.
 */
package com.velredor.app.ui.breeder.addbreeder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.activity.viewModels
import com.velredor.app.R
import com.velredor.app.data.model.Breeder
import com.velredor.app.data.post.DeletePost
import com.velredor.app.ui.BaseActivity
import com.velredor.app.ui.breeder.BreederViewModel
import com.velredor.app.util.UIUtils
import com.velredor.app.util.Utils
import org.greenrobot.eventbus.EventBus

class AddBreederActivity : BaseActivity() {

    private val viewModel: BreederViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_breeder)
        // Running this before initObservers still fills the form, because a LiveData observer gets
        // the latest held value once it becomes active.
        loadBreederIfGiven()
        initView()
        initActions()
        initObservers()
    }

    private fun loadBreederIfGiven() {
        // A missing extra or a null "breeder" leaves the view model untouched, so the screen works
        // on a new record.
        intent.extras?.let {
            val breeder = it.getParcelable<Breeder>("breeder")
            if (breeder != null) {
                viewModel.setBreeder(breeder)
            }
        }
    }

    private fun initObservers() {
        // Every message closes the screen, with no check of its content. The result intent carries
        // breederLiveData's value only when it is non-null; otherwise the intent has no extras.
        viewModel.message.observe(this, {
            showToastMessage(it)
            val intent = Intent()
            if (viewModel.breederLiveData.value != null) {
                intent.putExtra("breeder", viewModel.breederLiveData.value)
            }
            setResult(Activity.RESULT_OK, intent)
            // Posted on each message, for an add and an update alike, before the activity
            // finishes.
            EventBus.getDefault().post(DeletePost("0"))
            finish()
        })
        // True swaps the form for the progress overlay. False brings the form back and hides the
        // overlay through UIUtils.hideView.
        viewModel.loadingVisibility.observe(this, {
            if(it){
                findViewById<FrameLayout>(R.id.fl_new_breeder_progress).visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.sl_new_breeder).visibility = View.GONE
            }else {
                findViewById<ScrollView>(R.id.sl_new_breeder).visibility = View.VISIBLE
                UIUtils.hideView(findViewById(R.id.fl_new_breeder_progress))
            }
        })
        viewModel.errorMessage.observe(this, {
            showToastMessage(it)
        })
        viewModel.breederLiveData.observe(this){
            initWithExistingData(it)
        }
    }

    /**
     * The field-to-view mapping matches getData: vatid uses et_cf_pi and postal_code uses
     * et_stable_code. An edit that changes nothing therefore sends back the same values for these
     * fields.
     */
    private fun initWithExistingData(breeder: Breeder) {
        findViewById<EditText>(R.id.et_breeder_name).setText(breeder.name)
        findViewById<EditText>(R.id.et_address).setText(breeder.address)
        findViewById<EditText>(R.id.et_city).setText(breeder.city)
        findViewById<EditText>(R.id.et_email).setText(breeder.email)
        findViewById<EditText>(R.id.et_phone).setText(breeder.phone)
        findViewById<EditText>(R.id.et_cf_pi).setText(breeder.vatid)
        findViewById<EditText>(R.id.et_stable_code).setText(breeder.postal_code)
        findViewById<EditText>(R.id.et_contact).setText(breeder.contact_name)
        findViewById<EditText>(R.id.et_cell).setText(breeder.contact_phone)
        findViewById<EditText>(R.id.et_email2).setText(breeder.contact_email)
    }

    private fun initActions() {
        findViewById<Button>(R.id.btn_save_breeder).setOnClickListener {
            if(validate()) {
                val breeder = getData()
                // Checked at click time, so the mode follows breederLiveData's current value, not
                // its value at launch.
                if(isEdit()){
                    updateBreeder(breeder)
                }else {
                    viewModel.addBreeder(breeder)
                }
            }
        }
    }

    private fun isEdit(): Boolean {
        return viewModel.breederLiveData.value != null
    }

    /**
     * Called only when isEdit is true, so the non-null assertions hold. getData always builds id
     * -1 from the current user. Here the stored id, team_id and owner replace those values, so the
     * update keeps the record's identity and ownership.
     */
    private fun updateBreeder(breeder: Breeder) {
        breeder.id = viewModel.breederLiveData.value!!.id
        breeder.team_id = viewModel.breederLiveData.value!!.team_id
        breeder.owner = viewModel.breederLiveData.value!!.owner
        viewModel.updateBreeder(breeder)
    }

    private fun getData(): Breeder {
        val user = Utils.getUser()
        val name = findViewById<EditText>(R.id.et_breeder_name).text.toString()
        val address = findViewById<EditText>(R.id.et_address).text.toString()
        val city = findViewById<EditText>(R.id.et_city).text.toString()
        val email = findViewById<EditText>(R.id.et_email).text.toString()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val vatid = findViewById<EditText>(R.id.et_cf_pi).text.toString()
        val postalCode = findViewById<EditText>(R.id.et_stable_code).text.toString()
        val contactName = findViewById<EditText>(R.id.et_contact).text.toString()
        val contactPhone = findViewById<EditText>(R.id.et_cell).text.toString()
        val contactEmail = findViewById<EditText>(R.id.et_email2).text.toString()
        // Always id -1, the current user's id and team_id, and a fixed country "IT". The user.id!!
        // assertion throws if the user has no id.
        return Breeder(-1, user.id!!, user.team_id, name, address, postalCode, city, "IT", phone, email, vatid, contactName, contactPhone, contactEmail)
    }

    /**
     * Reads all ten fields, but only an empty name fails. That sets an error on the name field,
     * focuses it and returns false. Any other input returns true.
     */
    private fun validate(): Boolean {
        var focusView: View? = null
        var cancel = false
        val name = findViewById<EditText>(R.id.et_breeder_name).text.toString()
        val address = findViewById<EditText>(R.id.et_address).text.toString()
        val city = findViewById<EditText>(R.id.et_city).text.toString()
        val email = findViewById<EditText>(R.id.et_email).text.toString()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val vatid = findViewById<EditText>(R.id.et_cf_pi).text.toString()
        val postalCode = findViewById<EditText>(R.id.et_stable_code).text.toString()
        val contactName = findViewById<EditText>(R.id.et_contact).text.toString()

        val contactPhone = findViewById<EditText>(R.id.et_cell).text.toString()
        val contactEmail = findViewById<EditText>(R.id.et_email2).text.toString()



        // Check for a valid breeder name
        if (TextUtils.isEmpty(name)) {
            findViewById<EditText>(R.id.et_breeder_name).error = getString(R.string.empty_field)
            focusView = findViewById<EditText>(R.id.et_breeder_name)
            cancel = true
        }
        // Does nothing when no field failed.
        focusView?.requestFocus()

        return !cancel
    }

    private fun initView() {
        // Finishes without calling setResult, so a caller waiting for a result gets
        // RESULT_CANCELED.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
