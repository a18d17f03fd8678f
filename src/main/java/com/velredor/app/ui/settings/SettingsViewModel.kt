/*
 * Loads a user's profile and sends subscription changes through horseApi, running each request on
 * the RxJava IO scheduler and handling the reply on the Android main thread. Results reach the UI
 * only through four LiveData pairs, and both calls share one loading flag: it is set true when a
 * request is subscribed and false when it ends. A reply counts as good only when its "status"
 * field is "success". A thrown error or any other status posts the request-failed string to
 * errorMessage. A good profile reply is also saved to PreferenceManager before the user is posted.
 */
package com.velredor.app.ui.settings

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.PreferenceManager
import com.velredor.app.data.model.User
import com.velredor.app.data.post.SubscriptionPost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SettingsViewModel : BaseViewModel() {
    /**
     * Both request methods dereference this lateinit field, so it must be injected before either
     * is called, or Kotlin throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var horseApi: HorseApi
    /**
     * Each stream is a private mutable holder behind a read-only LiveData, so only this class
     * posts values; postValue is used, which works from any thread.
     */
    private val _getUserResult = MutableLiveData<User>()
    val getUserResult: LiveData<User> = _getUserResult

    private val _loadingVisibility = MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean> = _loadingVisibility

    private val _successMessage = MutableLiveData<String>()
    val successMessage: LiveData<String> = _successMessage

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    fun getUserInfo(userid: String) {
        // The first API parameter keeps its default value
        horseApi.getUserInfo(
            userid = userid
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            // Runs before the request goes out, so the spinner turns on for every call, including
            // retries.
            onRetrieveUserPostStart()
        }.doOnTerminate {
            onRetrieveUserPostFinish()
        }.subscribe({
            // A success reply whose status is not "success" posts the error message and leaves the
            // user unchanged.
            if (it != null) onRetrievePostUserSuccess(it)
        }, { e ->
            Log.e("getDataInquiary", e.message ?: "")
            // doOnTerminate also clears the flag on error, so false is posted twice and the final
            // state is the same.
            _loadingVisibility.postValue(false)
            onRetrievePostUserError()
        })
    }

    fun updateUserSubscription(subscriptionData: SubscriptionPost) {
        horseApi.updateUserSubscription(subscriptionData).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                onRetrieveUserPostStart()
            }.doOnTerminate {
                onRetrieveUserPostFinish()
            }.subscribe({
                if (it != null) onRetrievePostSubscriptionSuccess(it)
            }, { e ->
                Log.e("getDataInquiary", e.message ?: "")
                _loadingVisibility.postValue(false)
                onRetrievePostUserError()
            })
    }

    private fun onRetrievePostUserError() {
        // The message is resolved through the application context, so it needs no Activity or
        // Fragment reference.
        _errorMessage.postValue(MyApplication.context.getString(R.string.request_failed))
    }

    private fun onRetrievePostUserSuccess(response: JsonObject) {
        if (response["status"].asString == "success") {
            val gson = Gson()
            // The same "document" object is parsed into User and stored raw as its JSON string, so
            // both copies hold identical fields.
            val documentObject = response.getAsJsonObject("document")
            val user = gson.fromJson(documentObject, User::class.java)
            val access_token = response["access_token"].asString
            PreferenceManager.instance.setUserData(documentObject.toString())
            // Premium is true only for the exact string "1". For example, "0", "true" or a missing
            // field all save false.
            PreferenceManager.instance.savePremiumStatus(user.premium_active == "1")
            // The stored bearer key is replaced by the token from this reply.
            PreferenceManager.instance.setBearerKey(access_token)
            _successMessage.postValue(response["message"].asString)
            _getUserResult.postValue(user)
        } else onRetrievePostUserError()

    }

    /**
     * A good reply here only posts its message. The cached user and premium flag in
     * PreferenceManager are left as they were.
     */
    private fun onRetrievePostSubscriptionSuccess(response: JsonObject) {
        if (response["status"].asString == "success") {
            _successMessage.postValue(response["message"].asString)
        } else {
            onRetrievePostUserError()
        }

    }


    private fun onRetrieveUserPostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrieveUserPostStart() {
        _loadingVisibility.postValue(true)
    }
}
