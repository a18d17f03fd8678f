/*
 * Shows the sign-up form, checks its fields on the device, and passes a UserRegister to
 * RegisterViewModel, then reacts to what the view model publishes. The register button goes
 * through validate() before register(). The skip link calls register() directly. Three LiveData
 * streams drive the screen: a progress overlay, a toast for errors, and, once a user has signed
 * up, the choice between MainActivity and JoinTeamActivity. The observers are bound to this
 * activity's lifecycle, so they fire only while it is active.
 */
package com.velredor.app.ui.register

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.velredor.app.R
import com.velredor.app.data.post.UserRegister
import com.velredor.app.ui.jointeam.JoinTeamActivity
import com.velredor.app.ui.main.MainActivity
import com.velredor.app.util.Utils
import com.google.android.material.textfield.TextInputEditText

class RegisterActivity : AppCompatActivity() {

    /**
     * The factory builds the view model, and viewModels() keeps the same instance across
     * configuration changes such as rotation.
     */
    private val viewModel: RegisterViewModel by viewModels { RegisterViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)

        // Listeners and observers are set up after setContentView because both look up views by
        // id.
        initActions()
        initObservers()
    }

    private fun initObservers() {
        // A non-empty team_id opens MainActivity, and a null or empty team_id opens
        // JoinTeamActivity. finish() only schedules this activity to close, so the startActivity
        // call after it still runs, and Back will not return to the form.
        viewModel.signupResult.observe(this) { user ->
            finish()
            // Verificar si el usuario pertenece a algún equipo
            if (user.team_id != null && user.team_id!!.isNotEmpty()) {
                startActivity(Intent(this, MainActivity::class.java))
            } else { // Sin teams
                startActivity(Intent(this, JoinTeamActivity::class.java))
            }
        }

        viewModel.loadingVisibility.observe(this) { visible ->
            if (visible) findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
            else findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }

        // Each message posted by the view model appears once as a long toast.
        viewModel.errorMessage.observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })
    }

    private fun initActions() {
        findViewById<Button>(R.id.btn_register_user).setOnClickListener { attemptRegistration() }
        findViewById<TextView>(R.id.tv_skip_registration).setOnClickListener { skipRegistration() }
    }

    private fun attemptRegistration() {
        // Invalid input stops here. The error is already shown on the field that failed, so
        // nothing is sent.
        if(!validate()) return

        val firstName: String = findViewById<TextInputEditText>(R.id.et_first_name).text.toString()
        val lastName: String = findViewById<TextInputEditText>(R.id.et_last_name).text.toString()
        val email: String = findViewById<TextInputEditText>(R.id.et_email).text.toString()
        val password: String = findViewById<TextInputEditText>(R.id.et_password).text.toString()

        val register = UserRegister(firstName, lastName, email, password)
        viewModel.register(register)
    }

    private fun skipRegistration() {
        // Skips validate() and sends four empty strings through the same register() call. The
        // reply is handled by the same observers as a normal sign-up.
        val register = UserRegister("",  "", "", "")
        viewModel.register(register)
    }

    private fun validate(): Boolean {
        val firstName: String = findViewById<TextInputEditText>(R.id.et_first_name).text.toString()
        val lastName: String = findViewById<TextInputEditText>(R.id.et_last_name).text.toString()
        val email: String = findViewById<TextInputEditText>(R.id.et_email).text.toString()
        val password: String = findViewById<TextInputEditText>(R.id.et_password).text.toString()
        // The checks form one else-if chain, so only the first failing field is flagged. For
        // example, with an empty last name and a malformed email, only the last name gets an
        // error. Every failing branch sets both cancel and focusView, so focusView is non-null
        // whenever cancel is true, which the !! below relies on.
        var cancel = false
        var focusView : View? = null

        // Checks for a valid first name.
        if (TextUtils.isEmpty(firstName)) {
            findViewById<TextInputEditText>(R.id.et_first_name).error = getString(R.string.empty_field)
            focusView = findViewById<TextInputEditText>(R.id.et_first_name)
            cancel = true
        }
        // Checks for a valid last name.
        else if (TextUtils.isEmpty(lastName)) {
            findViewById<TextInputEditText>(R.id.et_last_name).error = getString(R.string.empty_field)
            focusView = findViewById<TextInputEditText>(R.id.et_last_name)
            cancel = true
        }
        // Check for a valid email address.
        else if (TextUtils.isEmpty(email)) {
            findViewById<TextInputEditText>(R.id.et_email).error = getString(R.string.empty_field)
            focusView = findViewById<TextInputEditText>(R.id.et_email)
            cancel = true
        } else if (!Utils.isValidEmail(email)) {
            findViewById<TextInputEditText>(R.id.et_email).error = getString(R.string.error_invalid_email)
            focusView = findViewById<TextInputEditText>(R.id.et_email)
            cancel = true
        }
        // Checks for a valid password.
        else if (TextUtils.isEmpty(password)) {
            findViewById<TextInputEditText>(R.id.et_password).error = getString(R.string.empty_field)
            focusView = findViewById<TextInputEditText>(R.id.et_password)
            cancel = true
        } else if (password.length < 6) {
            // Length counts UTF-16 chars, so "12345" fails and "123456" passes.
            findViewById<TextInputEditText>(R.id.et_password).error = getString(R.string.password_too_small)
            focusView = findViewById<TextInputEditText>(R.id.et_password)
            cancel = true
        }
        // Confirm match
        else if (password != findViewById<TextInputEditText>(R.id.et_confirm_password).text.toString()) {
            // The confirmation is compared only after the password itself has passed, and the
            // error goes on the confirm field.
            findViewById<TextInputEditText>(R.id.et_confirm_password).error = getString(R.string.password_match_error_msg)
            focusView = findViewById<TextInputEditText>(R.id.et_confirm_password)
            cancel = true
        }

        // Moves focus to the flagged field so its error is shown to the user.
        if (cancel) focusView!!.requestFocus()

        return !cancel
    }

}
