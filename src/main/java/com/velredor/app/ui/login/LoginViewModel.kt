/*
 * Drives the login screen. It turns the typed username and password into a form state, and it
 * sends the credentials to the remote API off the main thread. It reports loading, success and
 * failure through read-only LiveData views of private mutable holders. A request raises the
 * loading flag when it is subscribed and clears it when it ends. On success the user JSON and
 * access token are written to PreferenceManager before the server message and the parsed User are
 * posted. The horseApi field must be injected before login is called.
 */
package com.velredor.app.ui.login

import android.util.Log
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.PreferenceManager
import com.velredor.app.data.model.User
import com.velredor.app.data.post.LoginPost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class LoginViewModel : BaseViewModel() {

    @Inject
    lateinit var horseApi: HorseApi

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm

    private val _loginResult = MutableLiveData<User>()
    val loginResult: LiveData<User> = _loginResult

    private val _loadingVisibility = MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean> = _loadingVisibility

    private val _successMessage=MutableLiveData<String>()
    val successMessage:LiveData<String> = _successMessage

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage


    fun login(username: String, password: String) {
        // The request runs on the IO scheduler and its result is handled on the main thread. A
        // null item is ignored. Any stream error is logged and shown as the same generic
        // login-failed message that a non-success status produces.
        horseApi.login(LoginPost(username,password)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onRetrieveUserPostStart() }
                .doOnTerminate { onRetrieveUserPostFinish() }
                .subscribe(
                        { if (it != null) onRetrievePostUserSuccess(it) },
                        { Log.e("getDataInquiary", it.message ?: "")
                            _loadingVisibility.postValue(false)
                            onRetrievePostUserError() })

    }

    private fun onRetrievePostUserError() {
        _errorMessage.postValue(MyApplication.context.getString(R.string.login_failed))
    }

    /**
     * Only a "success" status stores anything; any other status posts the login-failed error,
     * as a failed request does.
     */
    private fun onRetrievePostUserSuccess(response : JsonObject) {

            // The response needs a status, a document object, an access_token and a message. The
            // document object is used twice: it is mapped to User, and it is also kept as its raw
            // JSON string for PreferenceManager.
            if(response.get("status").asString=="success") {
                val gson = Gson()
                val userJson=response.getAsJsonObject("document")
                val user=gson.fromJson(userJson,User::class.java)
                val accessToken=response.get("access_token").asString
                val userData=userJson.toString()
                PreferenceManager.instance.setUserData(userData)
                PreferenceManager.instance.setBearerKey(accessToken)
                _successMessage.postValue(response.get("message").asString)
                _loginResult.postValue(user)
            } else onRetrievePostUserError()



    }

    private fun onRetrieveUserPostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrieveUserPostStart() {
        _loadingVisibility.postValue(true)
    }

    /**
     * The checks run in order, so a username error hides any password error. isDataValid is set
     * only when both checks pass. This uses value rather than postValue, so it must be called on
     * the main thread.
     */
    fun loginDataChanged(username: String, password: String) {
        if (!isUserNameValid(username)) {
            _loginForm.value = LoginFormState(usernameError = R.string.invalid_username)
        } else if (!isPasswordValid(password)) {
            _loginForm.value = LoginFormState(passwordError = R.string.invalid_password)
        } else {
            _loginForm.value = LoginFormState(isDataValid = true)
        }
    }

    // Username validation check
    private fun isUserNameValid(username: String): Boolean {
        // Input that contains '@' must match the full email pattern, so "name@" fails. Any
        // non-blank text without '@' passes as a plain username.
        return if (username.contains('@')) {
            Patterns.EMAIL_ADDRESS.matcher(username).matches()
        } else {
            username.isNotBlank()
        }
    }

    // Password validation check
    private fun isPasswordValid(password: String): Boolean {
        // The password needs at least six characters, and spaces count. For example, "abcde" (5)
        // fails and "abcdef" (6) passes.
        return password.length > 5
    }
}
