/*
 * Sends add, update and delete requests for estrous-cycle visits through HorseApi and reports
 * results through LiveData. Each request runs on the IO scheduler and delivers on the main thread.
 * It sets loadingVisibility true on subscribe and false when it ends. A non-null response that
 * isSuccess accepts posts its "message" and "document" to messageLiveData and ecVisitId; a failed
 * call posts the network_error string. horseApi must be injected before any request is made.
 */
package com.velredor.app.ui.broodmare.estrascycle

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.EcVisit
import com.velredor.app.data.post.DeletePost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class EcVisitViewModel : BaseViewModel() {
    /**
     * lateinit, so a request made before injection throws.
     */
    @Inject
    lateinit var horseApi: HorseApi
    private val _loadingVisibility = MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility
    private val _errorLiveData = MutableLiveData<String>()
    val errorLiveData: LiveData<String>
        get() = _errorLiveData

    private val _messageLiveData = MutableLiveData<String>()
    val messageLiveData: LiveData<String>
        get() = _messageLiveData

    private val _ecVisitId = MutableLiveData<String>()
    val ecVisitId: LiveData<String>
        get() = _ecVisitId

    fun addTherapyCategory() {
    }

    /**
     * Sends the bearer token from Utils.getBearer with the visit; a null response is ignored and
     * leaves only the loading flag changed.
     */
    fun addEcVisit(ecVisit: EcVisit) {
        val token = Utils.getBearer()
        horseApi.addEcVisits(token, ecVisit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { response ->
                    if (response != null) {
                        onPostEcVisitSuccess(response)
                    }
                },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    onErrorPostEcVisit()
                }
            )
    }

    /**
     * Same pipeline as addEcVisit, sending the edited visit to the update endpoint.
     */
    fun updateEcVisit(ecVisit: EcVisit) {
        val token = Utils.getBearer()
        horseApi.updateEcVisit(token, ecVisit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable: Disposable? -> onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { response: JsonObject? ->
                    if (response != null) {
                        onPostEcVisitSuccess(response)
                    }
                },
                { throwable: Throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    onErrorPostEcVisit()
                }
            )
    }

    /**
     * Same pipeline again; the delete response is read the same way, so it also posts a message
     * and a document id.
     */
    fun deleteEcVisit(deletePost: DeletePost) {
        val token = Utils.getBearer()
        horseApi.deleteEcVisit(token, deletePost)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable: Disposable? -> onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { response: JsonObject? ->
                    if (response != null) {
                        onPostEcVisitSuccess(response)
                    }
                },
                { throwable: Throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    onErrorPostEcVisit()
                }
            )
    }

    /**
     * The throwable is only logged; observers get one fixed localized message whatever the cause.
     */
    private fun onErrorPostEcVisit() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.network_error))
    }

    private fun onPostEcVisitSuccess(response: JsonObject) {
        // When isSuccess rejects the response, nothing is posted, so observers see neither a
        // message nor an id.
        if (isSuccess(response)) {
            _messageLiveData.postValue(response["message"].asString)
            _ecVisitId.postValue(response["document"].asString)
        }
    }

    /**
     * doOnTerminate calls this on success and on error alike, so the spinner clears either way.
     */
    private fun onRetrievePostFinish() {
        _loadingVisibility.postValue(false)
    }

    /**
     * postValue hands the value to the main thread, so callers on any thread can use it.
     */
    private fun onRetrievePostStart() {
        _loadingVisibility.postValue(true)
    }
}
