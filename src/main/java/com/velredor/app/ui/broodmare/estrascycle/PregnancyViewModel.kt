/*
 * Sends add, update and delete requests for pregnancy cycles through the injected HorseApi and
 * reports the results through three LiveData streams. Each request uses the same chain: the call
 * runs on the io scheduler, results arrive on the main thread, the loading flag is set true on
 * subscribe and false on terminate, and then either a message or a network-error string is posted.
 * Add and delete share one JsonObject handler, while update has its own PostResponse handler.
 */
package com.velredor.app.ui.broodmare.estrascycle

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.PostResponse
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.data.post.DeletePost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class PregnancyViewModel() : BaseViewModel() {

    /**
     * This is filled by injection, and any request method called before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var horseApi: HorseApi

    /**
     * This is true while a request is in flight; because it is set with postValue, observers may
     * see the change a main-loop pass later.
     */
    private val _loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility

    private val _errorLiveData = MutableLiveData<String>()
    val errorLiveData: LiveData<String>
        get() = _errorLiveData

    private val _messageLiveData = MutableLiveData<String>()
    val messageLiveData: LiveData<String>
        get() = _messageLiveData

    fun addPregnancyCycle(pregnancyCycle: PregnancyCycle) {
        val bearer = Utils.getBearer()
        horseApi.addPregnancyCycle(bearer, pregnancyCycle)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                {
                    // A null result posts no message, so only the loading flag changes.
                    it?.let {
                        onPostEcVisitSuccess(it)
                    }
                },{
                    // A failure logs the throwable's message, or an empty string if it has none,
                    // and posts the generic network error.
                    Log.e("getDataInquiary", it.message ?: "")
                    onErrorPostEcVisit()
                }
            )
    }

    fun updatePregnancyCycle(cycle: PregnancyCycle) {
        val bearer = Utils.getBearer()
        horseApi.updatePregnancyCycle(bearer, cycle)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                {
                    it?.let {
                        onPostEcUpdate(it)
                    }
                },{
                    Log.e("getDataInquiary", it.message ?: "")
                    onErrorPostEcVisit()
                }
            )
    }

    /**
     * Delete reuses the add handler, so a successful delete also posts the response's "document"
     * field.
     */
    fun deletePregnancyCycle(deletePost: DeletePost){
        val bearer = Utils.getBearer()
        horseApi.deletePregnancyCycle(bearer, deletePost)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                {
                    it?.let {
                        onPostEcVisitSuccess(it)
                    }
                },{
                    Log.e("getDataInquiary", it.message ?: "")
                    onErrorPostEcVisit()
                }
            )
    }

    /**
     * The text comes from string resources through the application context, so it follows the
     * device locale.
     */
    private fun onErrorPostEcVisit() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.network_error))
    }

    /**
     * The "document" field is posted only when the inherited isSuccess check accepts the response;
     * otherwise nothing is posted.
     */
    private fun onPostEcVisitSuccess(response: JsonObject) {
        if (isSuccess(response)){
            val message = response.get("document").asString
            _messageLiveData.postValue(message)
        }
    }

    /**
     * The server message is posted as it is, with no success check.
     */
    private fun onPostEcUpdate(response: PostResponse) {
        _messageLiveData.postValue(response.message)
    }

    private fun onRetrievePostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrievePostStart() {
        _loadingVisibility.postValue(true)
    }

    fun addTherapyCategory(){

    }
}
