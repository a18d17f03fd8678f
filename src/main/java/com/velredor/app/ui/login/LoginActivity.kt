/*
 * Runs a login screen that sends username and password edits to LoginViewModel for validation and
 * sign-in, and also lets the user in without an account through RegisterViewModel. onCreate wires
 * the views and listeners, and initObservers subscribes to LiveData from both view models. Those
 * observers toggle the login button, show field errors, the shared progress bar and error toasts,
 * and navigate on success. A successful login opens MainActivity or JoinTeamActivity depending on
 * the user's team_id, while a successful skip-registration replaces the whole task with
 * MainActivity.
 */
package com.velredor.app.ui.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import com.velredor.app.R
import com.velredor.app.data.model.User
import com.velredor.app.data.post.UserRegister
import com.velredor.app.ui.jointeam.JoinTeamActivity
import com.velredor.app.ui.main.MainActivity
import com.velredor.app.ui.register.RegisterActivity
import com.velredor.app.ui.register.RegisterViewModel
import com.velredor.app.ui.register.RegisterViewModelFactory
import com.google.android.material.textfield.TextInputEditText

class LoginActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before initObservers runs, because initObservers reads it.
     */
    private lateinit var loginViewModel: LoginViewModel
    /**
     * The viewModels delegate builds this on first access, which is in initObservers, and it
     * serves only the skip-registration path.
     */
    private val registerViewModel: RegisterViewModel by viewModels {
        RegisterViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val username = findViewById<EditText>(R.id.username)
        val password = findViewById<EditText>(R.id.password)
        val login = findViewById<Button>(R.id.login)
        val loading = findViewById<ProgressBar>(R.id.loading)

        // These defaults are set before the text watchers below are attached, so they do not
        // trigger loginDataChanged; validation first runs on a user edit.
        username.setText(getString(R.string.default_username))
        password.setText(getString(R.string.default_password))

        loginViewModel = ViewModelProvider(this, LoginViewModelFactory())[LoginViewModel::class.java]
        initObservers()

        // Both watchers send the current pair of fields, so the view model always validates
        // username and password together.
        afterTextChanged(username) {
            loginViewModel.loginDataChanged(
                    username.text.toString(),
                    password.text.toString()
                )
        }

        afterTextChanged(password) {
            loginViewModel.loginDataChanged(
                    username.text.toString(),
                    password.text.toString()
                )
        }

        // Only the Done action submits, and returning false leaves the event unconsumed so the
        // keyboard's default handling still happens.
        password.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE ->
                    loginViewModel.login(
                            username.text.toString(),
                            password.text.toString()
                        )
            }
            false
        }

        login.setOnClickListener {
            loginViewModel.login(username.text.toString(), password.text.toString())
        }

        findViewById<Button>(R.id.register).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        findViewById<TextView>(R.id.tv_skip_registration).setOnClickListener {
            skipRegistration()
        }

        findViewById<TextView>(R.id.tv_recover).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/password-recovery/")))
        }
    }

    private fun initObservers() {
        // Null states are ignored, and a field error is shown only when the state carries a string
        // resource id for it.
        loginViewModel.loginFormState.observe(this) { loginState ->
            loginState ?: return@observe

            findViewById<Button>(R.id.login).isEnabled = loginState.isDataValid
            if (loginState.usernameError != null) {
                findViewById<TextInputEditText>(R.id.username).error = getString(loginState.usernameError)
            }
            if (loginState.passwordError != null) {
                findViewById<TextInputEditText>(R.id.password).error = getString(loginState.passwordError)
            }
        }

        // Marks the activity result as OK before updateUiWithUser finishes this screen and
        // navigates away.
        loginViewModel.loginResult.observe(this) { loginResult ->
            loginResult ?: return@observe

            setResult(Activity.RESULT_OK)
            updateUiWithUser(loginResult)
        }

        // registerViewModel drives the same progress bar further down, so whichever emits last
        // sets its visibility.
        loginViewModel.loadingVisibility.observe(this) {
            if (it) findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
            else findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        }

        loginViewModel.errorMessage.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }

        // Clearing the task removes this screen from the back stack, so Back from MainActivity
        // does not return here.
        registerViewModel.signupResult.observe(this) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

            startActivity(intent)
        }

        registerViewModel.loadingVisibility.observe(this) {
            if (it) findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
            else findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        }

        registerViewModel.errorMessage.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Registers with four empty fields instead of entered text, and the outcome arrives through
     * the registerViewModel observers.
     */
    private fun skipRegistration() {
        val register = UserRegister("", "", "", "")
        registerViewModel.register(register)
    }

    /**
     * Closes the login screen, then sends users with a non-empty team_id to MainActivity and all
     * others, including a null team_id, to JoinTeamActivity.
     */
    private fun updateUiWithUser(model: User) {
        finish()

        if (model.team_id != null && model.team_id!!.isNotEmpty()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, JoinTeamActivity::class.java))
        }
    }

    /**
     * Wraps doAfterTextChanged so the callbacks in onCreate can ignore the Editable it passes.
     */
    private fun afterTextChanged(editText: EditText, afterTextChanged: () -> Unit) {
        editText.doAfterTextChanged { afterTextChanged() }
    }

    private fun showLoginFailed(errorString: Int) {
        Toast.makeText(applicationContext, errorString, Toast.LENGTH_SHORT).show()
    }
}
