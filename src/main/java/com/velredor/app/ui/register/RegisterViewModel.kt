/*
 * Sends a registration request through HorseApi and turns the reply into LiveData for the screen.
 * register() makes the call on the io scheduler and delivers the result on the main thread.
 * Loading is set to true on subscribe and to false when the call ends. A reply whose status is
 * "success" has its document and access token saved in PreferenceManager, and its user is
 * published. Any other status, or a failed call, publishes the network error text.
 */
package com.velredor.app.ui.register

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.PreferenceManager
import com.velredor.app.data.model.User
import com.velredor.app.data.post.UserRegister
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RegisterViewModel: BaseViewModel() {

    /**
     * This must be injected before register() runs, because reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var horseApi: HorseApi

    private var subscription: Disposable? = null
    private val _loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()
    val loadingVisibility: LiveData<Boolean> = _loadingVisibility
    val errorMessage = MutableLiveData<String>()
    private val _signupResult = MutableLiveData<User>()
    val signupResult: LiveData<User> = _signupResult

    fun register(user: UserRegister) {
        subscription =
            horseApi.postRegister(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onRetrieveUserPostStart() }
                .doOnTerminate { onRetrieveUserPostFinish() }
                .subscribe(
                    { result -> if (result != null) onRetrievePostUserSuccess(result) },
                    {
                        // Throwables without a message log an empty line.
                        Log.e("getDataInquiary", it.message ?: "")
                        _loadingVisibility.postValue(false)
                        onRetrievePostUserError()
                    }
                )
    }

    private fun onRetrievePostUserError() {
        errorMessage.postValue(MyApplication.context.getString(R.string.network_error))
    }

    /**
     * A status other than "success" posts the error message, so the screen stays open and says so.
     */
    private fun onRetrievePostUserSuccess(response: JsonObject) {
        // The user JSON and the bearer token are stored before the user is posted, so the screen
        // the observer opens can already read them.
        if (response.get("status").asString == "success") {
            val gson = Gson()
            val user = gson.fromJson(response.getAsJsonObject("document"), User::class.java)
            val token = response.get("access_token").asString
            // Set user data
            PreferenceManager.instance.setUserData(response.getAsJsonObject("document").toString())
            // Set bearer
            PreferenceManager.instance.setBearerKey(token)

            _signupResult.postValue(user)
        } else onRetrievePostUserError()
    }

    private fun onRetrieveUserPostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrieveUserPostStart() {
        _loadingVisibility.postValue(true)
    }
}
