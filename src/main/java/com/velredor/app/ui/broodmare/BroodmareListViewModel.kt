/*
 * Loads the broodmare list for an owner, team or breeder and exposes it, a loading flag and an
 * error text as LiveData for the UI. Each fetcher runs its HorseApi call on the IO scheduler with
 * a bearer token and delivers results on the main thread. It sets the loading flag on subscribe
 * and clears it on termination. A response is parsed into Broodmare objects, and a failed call is
 * logged and posts a fixed error string.
 */
package com.velredor.app.ui.broodmare

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Broodmare
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class BroodmareListViewModel : BaseViewModel() {

    /**
     * Filled by injection; calling any fetcher before that throws
     * UninitializedPropertyAccessException because the property is lateinit.
     */
    @Inject
    lateinit var horseApi: HorseApi

    /**
     * Replaced with a new list on each successful response, never appended to.
     */
    private val _broodmareLiveData = MutableLiveData<ArrayList<Broodmare>>()
    val broodmareLiveData: LiveData<ArrayList<Broodmare>>
        get() = _broodmareLiveData

    private val _loadingVisibility = MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage

    private fun onRetrieveUserPostStart() {
        _loadingVisibility.postValue(true)
    }

    private fun onRetrieveUserPostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrievePostUserError() {
        _errorMessage.postValue(MyApplication.context.getString(R.string.no_item_to_display))
    }

    /**
     * A list is posted only when the status field equals "success"; any other status posts
     * nothing, so observers keep the previous list and get no error message.
     */
    private fun onRetrievePostUserSuccess(response: JsonObject) {
        val status = response["status"].asString
        if (status == "success") {
            val gson = Gson()
            // Records sit under document.records, and each array element becomes one Broodmare in
            // the same order, so 3 records yield a list of size 3.
            val documents: JsonArray = response.getAsJsonObject("document").getAsJsonArray("records")
            val list = ArrayList<Broodmare>(documents.size())
            for (i in 0 until documents.size()) {
                list.add(gson.fromJson(documents[i].asJsonObject, Broodmare::class.java))
            }
            _broodmareLiveData.postValue(list)
        }
    }

    /**
     * The three fetchers differ only in the API method and id they pass; a null result is ignored,
     * and an error leaves the current list unchanged.
     */
    fun getBroodMareByOwner(ownerId: String) {
        val bearerToken = Utils.getBearer()
        horseApi.getBroodmareByOwner(bearerToken, ownerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { result -> if (result != null) onRetrievePostUserSuccess(result) },
                { error ->
                    Log.e("getDataInquiary", error.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                }
            )
    }

    fun getBroodMareByTeam(teamId: String) {
        val bearerToken = Utils.getBearer()
        horseApi.getBroodmareByTeam(bearerToken, teamId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { result -> if (result != null) onRetrievePostUserSuccess(result) },
                { error ->
                    Log.e("getDataInquiary", error.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                }
            )
    }

    fun getBroodMareByBreeder(breederId: String) {
        val bearerToken = Utils.getBearer()
        horseApi.getBroodmareByBreeder(bearerToken, breederId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { result -> if (result != null) onRetrievePostUserSuccess(result) },
                { error ->
                    Log.e("getDataInquiary", error.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                }
            )
    }
}
