/*
 * Runs the treatment screens' server calls and hands their results to the UI through LiveData.
 * Each public method gets a bearer from Utils, sends one HorseApi request on the io scheduler and
 * handles the result on the main thread. While a request runs, loadingVisibility is true. A JSON
 * reply that passes isSuccess is sent on to the list, message or delete-message channel, and any
 * error posts the shared no_data string. horseApi must be injected before any request method is
 * called.
 */
package com.velredor.app.ui.broodmare.treatments

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Treatment
import com.velredor.app.data.post.DeletePost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class TreatmentViewModel : BaseViewModel() {

    /**
     * Declared lateinit, so calling a request method before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var horseApi: HorseApi

    /**
     * All requests share this one flag: each sets it true on subscribe and false on terminate.
     */
    private val _loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()
    val loadingVisibility: LiveData<Boolean> get() = _loadingVisibility

    /**
     * Every failed request posts the same no_data string resource here, whatever the underlying
     * error was.
     */
    private val _errorLiveData = MutableLiveData<String>()
    val errorLiveData: LiveData<String>
        get() = _errorLiveData

    /**
     * Gets the server's "message" field after a successful add or update; delete results go to
     * deleteMessageLiveData instead.
     */
    private val _messageLiveData = MutableLiveData<String>()
    val messageLiveData: LiveData<String>
        get() = _messageLiveData

    private val _deleteMessageLiveData = MutableLiveData<String>()
    val deleteMessageLiveData: LiveData<String>
        get() = _deleteMessageLiveData

    /**
     * Both fetch methods write here, so the list holds whichever response arrived last.
     */
    private val _treatmentList = MutableLiveData<ArrayList<Treatment>>()
    val treatmentList: LiveData<ArrayList<Treatment>>
        get() = _treatmentList

    /**
     * doOnSubscribe shows loading before the request starts, and doOnTerminate hides it after
     * either outcome. A null response or one failing isSuccess leaves the list unchanged.
     */
    fun getTreatmentByEstrousCycleId(estrousCycleId: String) {
        val bearer = Utils.getBearer()

        horseApi.getTreatmentsByEstrousCycle(bearer, estrousCycleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { response ->
                    response?.let { onRetrieveTreatmentList(it) }
                },
                { error ->
                    error.message?.let { errorMessage -> Log.e("getDataInquiary", errorMessage) }
                    // The throwable's message is logged only when it is non-null, but the error
                    // LiveData is posted either way.
                    onErrorPostEcVisit()
                }
            )
    }

    /**
     * Same pipeline as the estrous-cycle fetch, except the server filters by owner id.
     */
    fun getTreatmentByOwnerId(ownerId: String) {
        val bearer = Utils.getBearer()

        horseApi.getTreatmentsByOwnerId(bearer, ownerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { response ->
                    response?.let { onRetrieveTreatmentList(it) }
                },
                { error ->
                    error.message?.let { errorMessage -> Log.e("getDataInquiary", errorMessage) }
                    onErrorPostEcVisit()
                }
            )
    }

    /**
     * On success the reply goes to onPostEcVisitSuccess. A reply that fails isSuccess posts
     * nothing, so neither the message nor the error channel changes.
     */
    fun addTreatment(treatment: Treatment) {
        val bearer = Utils.getBearer()

        horseApi.addTreatment(bearer, treatment)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { response ->
                    response?.let { onPostEcVisitSuccess(it) }
                },
                { error ->
                    error.message?.let { errorMessage -> Log.e("getDataInquiary", errorMessage) }
                    onErrorPostEcVisit()
                }
            )
    }
    /**
     * Shares add's success and error handlers, so the UI cannot tell an update message from an add
     * message by channel.
     */
    fun updateTreatment(treatment: Treatment) {
        val bearer = Utils.getBearer()

        horseApi.updateTreatment(bearer, treatment)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { response ->
                    response?.let { onPostEcVisitSuccess(it) }
                },
                { error ->
                    error.message?.let { errorMessage -> Log.e("getDataInquiary", errorMessage) }
                    onErrorPostEcVisit()
                }
            )
    }

    /**
     * Its success reply goes to onPostDeleteSuccess, which posts on a separate channel from add
     * and update.
     */
    fun deleteTreatment(deletePost: DeletePost) {
        val bearer = Utils.getBearer()

        horseApi.deleteTreatment(bearer,deletePost)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { response ->
                    response?.let { onPostDeleteSuccess(it) }
                },
                { error ->
                    error.message?.let { errorMessage -> Log.e("getDataInquiary", errorMessage) }
                    onErrorPostEcVisit()
                }
            )
    }

    private fun onPostDeleteSuccess(response: JsonObject) {
        if (isSuccess(response)) {
            _deleteMessageLiveData.postValue(response["message"].asString)
        }
    }

    private fun onRetrieveTreatmentList(response: JsonObject) {
        if (isSuccess(response)) {
            processTreatmentData(response)
        }
    }

    /**
     * Example: document.records holding two objects yields a two-element list, and an empty
     * records array posts an empty list.
     */
    private fun processTreatmentData(response: JsonObject) {
        // Treatments are listed under document.records
        val jsonArray = response["document"].asJsonObject.getAsJsonArray("records")
        val gson = Gson()
        val treatmentList = ArrayList<Treatment>()

        for (item in jsonArray) {
            // Gson maps each record's fields onto Treatment by name.
            val treatment = gson.fromJson(item, Treatment::class.java)
            treatmentList.add(treatment)
        }
        // postValue also works off the main thread, though here this already runs on the main
        // thread after observeOn.
        _treatmentList.postValue(treatmentList)
    }

    private fun onErrorPostEcVisit() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.no_data))
    }


    private fun onPostEcVisitSuccess(jsonObject: JsonObject) {
        if (isSuccess(jsonObject)) {
            _messageLiveData.postValue(jsonObject["message"].asString)
        }
    }

    /**
     * Called from doOnTerminate, so it runs after both the success path and the error path.
     */
    private fun onRetrievePostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrievePostStart() {
        _loadingVisibility.postValue(true)
    }
}
