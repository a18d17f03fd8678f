/*
 * Loads, adds, updates and deletes stallion records through HorseApi, runs each call on an IO
 * thread and delivers the result on the main thread into LiveData that a view observes. Every
 * request has the same shape: it reads a bearer token from Utils, sets the loading flag on
 * subscribe and clears it on terminate, and passes the JSON reply to a private handler. A failed
 * request posts a server-error string. List replies are mapped with Gson into Stallion objects,
 * while add, update and delete replies only surface their "message" text. horseApi must be
 * injected before any request method runs.
 */
package com.velredor.app.ui.stallion

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Stallion
import com.velredor.app.data.post.DeletePost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import javax.inject.Inject

class StallionViewModel : BaseViewModel() {
    /**
     * Calling any request method before injection throws UninitializedPropertyAccessException,
     * because this property is lateinit.
     */
    @Inject
    lateinit var horseApi: HorseApi

    /**
     * Owner and team fetches both replace this whole list, so if two fetches overlap, the reply
     * that arrives last wins.
     */
    private val _stallionListLiveData = MutableLiveData<ArrayList<Stallion>>()
    val stallionListLiveData: LiveData<ArrayList<Stallion>> = _stallionListLiveData

    private val _loadingVisibility = MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage

    private val _successMessage = MutableLiveData<String>()
    val successMessage: LiveData<String>
        get() = _successMessage

    /**
     * postValue lets this be called from any thread, but the value is delivered later on the main
     * thread, so reading semenTypeLiveData.value right after the call may still return the old
     * value.
     */
    fun setSemenType(semenType:String){
        semenTypeLiveData.postValue(semenType)
    }


    /**
     * This is public and mutable, so callers can also set it directly without going through
     * setSemenType.
     */
    var semenTypeLiveData = MutableLiveData<String>()

    fun getStallionByOwner(ownerId: String) {
        val bearer = Utils.getBearer()
        horseApi.getStallionByOwner(bearer,ownerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onRetrieveUserPostStart() }
                .doOnTerminate { onRetrieveUserPostFinish() }
                .subscribe(
                        {
                            if (it != null) onRetrieveStallionListSuccess(it)
                        }, {
                    // An error without a message is logged as empty text; the loading flag is then
                    // cleared and the error posted.
                    Log.e("getDataInquiary", it.message ?: "")
                    _loadingVisibility.postValue(false)

                    onRetrievePostUserError()
                })

    }

    fun getStallionByTeam(teamId: String) {
        val bearer = Utils.getBearer()
        horseApi.getStallionByTeam(bearer,teamId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onRetrieveUserPostStart() }
                .doOnTerminate { onRetrieveUserPostFinish() }
                .subscribe(
                        {
                            if (it != null) onRetrieveStallionListSuccess(it)
                        }, {
                    Log.e("getDataInquiary", it.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                })


    }

    fun addStallion(stallion: Stallion) {
        val bearer = Utils.getBearer()
        horseApi.addStallion(bearer,stallion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onRetrieveUserPostStart() }
                .doOnTerminate { onRetrieveUserPostFinish() }
                .subscribe(
                        {
                            if (it != null) onRetrievePostStallionSuccess(it)
                        }, {
                    Log.e("getDataInquiary", it.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                })
    }

    fun updateStallion(stallion: Stallion) {
        val bearer = Utils.getBearer()
        horseApi.updateStallion(bearer,stallion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onRetrieveUserPostStart() }
                .doOnTerminate { onRetrieveUserPostFinish() }
                .subscribe(
                        {
                            if (it != null) onRetrievePostStallionSuccess(it)
                        }, {
                    Log.e("getDataInquiary", it.message ?: "")
                    _loadingVisibility.postValue(false)
                    // A stallion without an id gets a specific message instead of the generic
                    // server error, so the view can tell a missing id apart from a failed call.
                    if (stallion.id==null)
                        _errorMessage.postValue("Stallion could not be updated! ID field null")
                    else
                        onRetrievePostUserError()
                })
    }

    fun deleteStallion(horseId: String){
        val bearer = Utils.getBearer()
        // The id is sent wrapped in a DeletePost request body.
        val idRequest = DeletePost(horseId)
        horseApi.deleteStallion(bearer,idRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                {
                    if (it != null) onRetrieveDeleteStallionSuccess(it)
                }, {
                    Log.e("getDataInquiary", it.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                })
    }

    private fun onRetrieveDeleteStallionSuccess(response: JsonObject) {
        // isSuccess comes from BaseViewModel. When it returns false, nothing is posted, so the
        // view gets neither a success nor an error message and only sees the loading flag clear.
        if (isSuccess(response)){
            val message = response.get("message").asString
            _successMessage.postValue(message)
        }
    }

    private fun onRetrievePostStallionSuccess(response: JsonObject) {
        // Only an exact "success" status posts the message, and any other status is silently
        // ignored.
        if (response.get("status").asString == "success") {
            val message = response.get("message").asString
            _successMessage.postValue(message)
        }
    }

    private fun onRetrievePostUserError() {
        // The text is resolved through the application context on each failure.
        _errorMessage.postValue(MyApplication.context.getString(R.string.serevr_error))
    }

    /**
     * doOnTerminate runs on both success and error, before the subscriber's own callback.
     */
    private fun onRetrieveUserPostFinish() {
        _loadingVisibility.postValue(false)
    }

    /**
     * This runs on subscription, before the request goes out, so the view shows loading for the
     * whole round trip.
     */
    private fun onRetrieveUserPostStart() {
        _loadingVisibility.postValue(true)
    }

    private fun onRetrieveStallionListSuccess(response: JsonObject) {
        if (response.get("status").asString == "success") {
            val g = Gson()
            // The records are expected under document.records. For example,
            // {"status":"success","document":{"records":[{…},{…}]}} yields two Stallion objects,
            // posted in server order.
            var stallionList = response.getAsJsonObject("document").getAsJsonArray("records")
            // The list is pre-sized to the array length, so adding the records never makes it
            // regrow.
            val dataList = ArrayList<Stallion>(stallionList.size())
            stallionList.forEach {
                val data = g.fromJson(it.asJsonObject, Stallion::class.java)
                dataList.add(data)
            }
            _stallionListLiveData.postValue(dataList)
        }
    }
}
