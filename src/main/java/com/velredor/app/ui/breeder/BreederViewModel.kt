/*
 * Loads, creates, updates and deletes breeder records through HorseApi and exposes the results to
 * the UI as read-only LiveData. All six request methods share one pipeline. Each takes a bearer
 * from Utils, runs the call on the IO scheduler and observes it on the main thread. Each sets the
 * loading flag true on subscribe and false on terminate, then hands the JSON reply to a private
 * handler. The owner and team queries fill breederListLiveData, the id lookup and setBreeder fill
 * breederLiveData, and add, update and delete post the server's message text. Any failure posts
 * one fixed server-error string, and horseApi must be injected before a request method runs.
 */
package com.velredor.app.ui.breeder

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Breeder
import com.velredor.app.data.post.DeletePost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class BreederViewModel : BaseViewModel(){

    /**
     * Being lateinit, reading this before injection throws UninitializedPropertyAccessException
     * rather than returning null.
     */
    @Inject
    lateinit var horseApi: HorseApi


    /**
     * Each private mutable holder backs a public read-only view, so only this class can post
     * values.
     */
    private val _breederListLiveData =  MutableLiveData<ArrayList<Breeder>>()
    val breederListLiveData: LiveData<ArrayList<Breeder>>
        get() = _breederListLiveData
    private val _breederLiveData =  MutableLiveData<Breeder>()
    val breederLiveData: LiveData<Breeder>
        get() = _breederLiveData
    private val _loadingVisibility =  MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility
    private val _errorMessage =  MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage
    private val _message =  MutableLiveData<String>()
    val message: LiveData<String>
        get() = _message


    /**
     * A successful reply replaces the whole list in breederListLiveData, and a reply whose status
     * is not "success" leaves the previous list in place.
     */
    fun getBreederByOwner(ownerId: String){

        val bearer  = Utils.getBearer()
        horseApi.getBreederByOwner(bearer, ownerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { response ->
                    if (response != null) {
                        onRetrieveBreederListSuccess(response)
                    }
                },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    // doOnTerminate also runs on error, so the loading flag ends false on both
                    // paths.
                    _loadingVisibility.postValue(false)
                    // The user sees the localized server-error text, while the throwable's own
                    // message goes only to the log.
                    onRetrievePostUserError()
                }
            )
    }


    fun getBreederById(id: String){

        val bearer  = Utils.getBearer()
        horseApi.getBreederById(bearer, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { response ->
                    if (response != null) {
                        onRetrieveBreederSuccess(response)
                    }
                },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                }
            )
    }


    fun getBreederByTeam(teamId: String){

        val bearer  = Utils.getBearer()
        horseApi.getBreederByTeam(bearer, teamId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { response ->
                    if (response != null) {
                        onRetrieveBreederListSuccess(response)
                    }
                },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                }
            )
    }


    fun addBreeder(breeder: Breeder){

        val bearer  = Utils.getBearer()
        horseApi.addBreeder(bearer, breeder)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { response ->
                    if (response != null) {
                        onRetrieveBreederAddSuccess(response)
                    }
                },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                }
            )
    }


    fun updateBreeder(breeder: Breeder){

        val bearer  = Utils.getBearer()

        // The edited breeder is shown before the request is sent, so observers keep this value
        // even if the update later fails.
        _breederLiveData.postValue(breeder)
        horseApi.updateBreeder(bearer, breeder)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { response ->
                    if (response != null) {
                        // Update shares the add handler, so both report only the server's message
                        // and do not re-read the saved breeder.
                        onRetrieveBreederAddSuccess(response)
                    }
                },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                }
            )
    }


    fun deleteBreeder( id : Int){

        val bearer  = Utils.getBearer()
        // The numeric id is sent as a string, so 42 becomes "42".
        val deletePost=DeletePost(id.toString())

        horseApi.deleteBreeder(bearer,deletePost)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { response ->
                    if (response != null) {

                        onRetrieveDeleteBreederSuccess(response)

                    }
                },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                }
            )
    }


    /**
     * A message is posted only when isSuccess accepts the reply, and a reply without a "message"
     * field throws here.
     */
    private fun onRetrieveDeleteBreederSuccess(response: JsonObject){
        if (isSuccess(response)){
            _message.postValue( response.get("message").asString )
        }
    }


    private fun onRetrieveBreederAddSuccess(response: JsonObject){
        if (isSuccess(response)){
            _message.postValue( response.get("message").asString )
        }
    }


    private fun onRetrieveBreederSuccess(response: JsonObject) {
        // The match is exact and case-sensitive. A reply with no "status" field throws inside
        // onNext, and RxJava routes that to the error callback, which then posts the server-error
        // text.
        if (response.get("status").asString == "success"){

                // The "document" object is mapped field by field onto Breeder by Gson.
                var breeder  = Gson().fromJson(
                    response.getAsJsonObject("document"),
                    Breeder::class.java
                )

                _breederLiveData.postValue(breeder)

        }


    }


    private fun onRetrievePostUserError() {
        // The string is read through the application context, so no screen is needed to build the
        // message.
        _errorMessage.postValue(MyApplication.context.getString(R.string.serevr_error))
    }

    private fun onRetrieveBreederListSuccess(response: JsonObject) {
        if (response.get("status").asString == "success"){

            val gson  = Gson()
            // The expected shape is {"status":"success","document":{"records":[{...},{...}]}}, and
            // two records there yield a list of two breeders.
            val records= response.getAsJsonObject("document")
                .getAsJsonArray("records")

            // Capacity is preset to the record count, so the loop never grows the list.
            var data  = ArrayList<Breeder>(records.size())

            for (i in 0 until records.size()){

                data.add(gson.fromJson(
                    records.get(i).asJsonObject,
                    Breeder::class.java
                    )
                )
            }

            // An empty records array still posts an empty list, which clears whatever the screen
            // showed.
            _breederListLiveData.postValue(data)

        }


    }
    /**
     * postValue hands the value to the main thread later. Several posts made before it runs
     * collapse to the last one, so a very fast true-then-false may reach observers only as false.
     */
    private fun onRetrieveUserPostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrieveUserPostStart() {
        _loadingVisibility.postValue(true)
    }


    /**
     * The breeder is set directly from the UI with no network call, and observers get it on the
     * next main-thread pass.
     */
    fun setBreeder(breeder: Breeder) {
        _breederLiveData.postValue(breeder)
    }

}
