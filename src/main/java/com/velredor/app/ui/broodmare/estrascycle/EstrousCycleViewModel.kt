/*
 * Holds the estrous-cycle state for a broodmare screen and fetches or changes it through HorseApi
 * with RxJava. Each request runs on the io scheduler and delivers on the main thread. It sets
 * loadingVisibility true on subscribe and false when the request ends, whether it succeeds or
 * fails. A private handler then posts the result to one of the LiveData fields. A response code of
 * 1 counts as success; other codes and network failures go to errorLiveData, except visit-list
 * failures, which use errorVisitLiveData. closeEstrousCycle edits a cycle from the current list,
 * so getEstrousCycle or setEstrousCycle must have filled that list first.
 */
package com.velredor.app.ui.broodmare.estrascycle

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.EcVisit
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.EstrousCycleListResponse
import com.velredor.app.data.model.EstrousCycleOpen
import com.velredor.app.data.model.EstrousCycleResponse
import com.velredor.app.data.model.PostResponse
import com.velredor.app.data.model.Stallion
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class EstrousCycleViewModel : BaseViewModel() {

    /**
     * Injected after construction; any request method called before injection fails on lateinit
     * access.
     */
    @Inject
    lateinit var horseApi: HorseApi


    private val _estrousCycleSingleLive = MutableLiveData<EstrousCycle>()
    private val _estrousListLive = MutableLiveData<List<EstrousCycle>>()
    private val _loadingVisibility = MutableLiveData<Boolean>()
    private val _errorLiveData = MutableLiveData<String>()
    private val _notesLiveData = MutableLiveData<String>()
    private val _updateLiveData = MutableLiveData<String>()
    /**
     * Public and mutable, unlike the other fields, so observers can also write it directly;
     * setStallion posts to it.
     */
    val stallionLive = MutableLiveData<Stallion>()
    private val _visitListLive = MutableLiveData<List<EcVisit>>()
    private val _errorVisitLiveData = MutableLiveData<String>()
    private val _cycleCreate = MutableLiveData<String>()

    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility

    val errorLiveData: LiveData<String>
        get() = _errorLiveData

    val notesLiveData: LiveData<String>
        get() = _notesLiveData

    val updateLiveData: LiveData<String>
        get() = _updateLiveData

    val errorVisitLiveData: LiveData<String>
        get() = _errorVisitLiveData

    val cycleCreateLiveData: LiveData<String>
        get() = _cycleCreate

    val estrousCycleListLive: LiveData<List<EstrousCycle>>
        get() = _estrousListLive

    val estrousCycleSingleLive: LiveData<EstrousCycle>
        get() = _estrousCycleSingleLive

    val visitListLive: LiveData<List<EcVisit>>
        get() = _visitListLive

    fun setStallion(stallion: Stallion) {
        stallionLive.postValue(stallion)
    }

    /**
     * Wraps a single cycle in a one-element list so closeEstrousCycle can work on it without a
     * server load.
     */
    fun setEstrousCycle(estrousCycle: EstrousCycle) {
        val list = ArrayList<EstrousCycle>()
        list.add(estrousCycle)
        _estrousListLive.postValue(list)
    }

    fun getEstrousCycle(
        broodmareId: Int
    ) {
        // The bearer is read again on each call, so a changed token applies to the next request.
        val bearer: String = Utils.getBearer()
        horseApi
            .getEstrousCycleByBroodmareId(bearer, broodmareId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ response ->
                if (response != null) {
                    onGetEstrousCycleListSuccess(response)
                }

            }, { e ->
                Log.e("getDataInquiary", e.message ?: "")
                // A 404 means the broodmare has no estrous cycles yet
                if ((e.message ?: "").contains("404")) {
                    // An empty list, rather than an error, lets observers show the no-cycles
                    // state. Failures whose message lacks "404" post the generic network-error
                    // text.
                    _estrousListLive.postValue(emptyList())
                } else {
                    onErrorEstrousCycle()
                }
            })
    }

    fun getEstrousCycleById(
        ecCycleId: String
    ) {
        val bearer: String = Utils.getBearer()
        horseApi
            .getEstrousCycleById(bearer, ecCycleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ response ->
                if (response != null) {
                    estrousCycleSingleSuccess(response)
                }

            }, { e ->
                Log.e("getDataInquiary", e.message ?: "")
                onErrorEstrousCycle()
            })
    }

    /**
     * Only code 1 publishes the document; any other code posts a fixed message and leaves the
     * single-cycle value unchanged.
     */
    private fun estrousCycleSingleSuccess(response: EstrousCycleResponse) {
        if (response.code == 1) {
            _estrousCycleSingleLive.postValue(response.document)
        } else {
            _errorLiveData.postValue("Error getting estrous cycle info: No estrous cycle found")
        }
    }

    fun updateEstrousCycle(
        cycle: EstrousCycle
    ) {
        val bearer: String = Utils.getBearer()
        horseApi
            .updateEstrousCycle(bearer, cycle)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ response ->
                if (response != null) {
                    onUpdateEstrousCycleSuccess(response)
                }

            }, { e ->
                Log.e("getDataInquiary", e.message ?: "")
                onErrorEstrousCycle()
            })
    }

    private fun onUpdateEstrousCycleSuccess(response: PostResponse) {
        // A code of 1 means success; any other code posts the server's message as an error.
        if (response.code == 1) {
            _updateLiveData.postValue(response.message)
        } else {
            _errorLiveData.postValue(response.message)
        }
    }

    /**
     * Failures here go to errorVisitLiveData, not errorLiveData, so the visit list can report them
     * separately from cycle errors.
     */
    fun getVisitList(estrousCycleId: String) {
        val bearer = Utils.getBearer()
        horseApi.getEcVisitsByEstrousCycle(
            bearer,
            estrousCycleId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ response ->
                if (response != null) {
                    onGetVisitListSuccess(response)
                }

            }, { e ->
                Log.e("getDataInquiary", e.message ?: "")
                onErrorGetVisitList()
            })
    }

    private fun onErrorGetVisitList() {
        _errorVisitLiveData.postValue(MyApplication.context.getString(R.string.network_error))
    }

    /**
     * When isSuccess() is false nothing is posted and observers keep the previous list.
     */
    private fun onGetVisitListSuccess(response: JsonObject) {
        if (response.isSuccess()) {
            // The visit array sits two levels deep: document, then records.
            val records =
                response.get("document").asJsonObject.get("records").asJsonArray
            val gson = Gson()
            // Pre-sized to the record count and filled in array order; three records give three
            // EcVisit objects, each mapped separately by Gson.
            val list =
                ArrayList<EcVisit>(records.size())
            for (i in 0 until records.size()) {
                val json = records.get(i)
                list.add(
                    gson.fromJson(
                        json,
                        EcVisit::class.java
                    )
                )
            }
            _visitListLive.postValue(list)
        }
    }

    private fun onGetEstrousCycleListSuccess(listResponse: EstrousCycleListResponse) {
        if (listResponse.code == 1) {
            _estrousListLive.postValue(listResponse.document.records)
        } else {
            _errorLiveData.postValue("Estrous cycle list not found!")
        }
    }

    /**
     * Creates a new cycle for the given broodmare id. On code 1, the server's document value, as a
     * String, reaches cycleCreateLiveData.
     */
    fun openEstrousCycle(broodmare: String) {
        horseApi.addEstrousCycle(estrousCycleOpen = EstrousCycleOpen(broodmare))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ response ->
                if (response != null) {
                    onCycleCreateSuccess(response)
                }

            }, { e ->
                Log.e("getDataInquiary", e.message ?: "")
                onErrorEstrousCycle()
            })
    }

    private fun onCycleCreateSuccess(response: PostResponse) {
        if (response.code == 1) {
            _cycleCreate.postValue(response.document)
        } else {
            _errorLiveData.postValue("Error creating new cycle!")
        }
    }


    /**
     * Shared network-error path for every request except the visit list.
     */
    private fun onErrorEstrousCycle() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.network_error))
    }

    private fun onRetrievePostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrievePostStart() {
        _loadingVisibility.postValue(true)
    }

    /**
     * Only relays text to observers; no request is made.
     */
    fun postNotes(note: String) {
        _notesLiveData.postValue(note)
    }

    // Closes the last cycle in the current list and marks whether the mare is pregnant
    fun closeEstrousCycle(pregnant: Boolean) {
        // The loop leaves the final element; for a list [A, B, C] it ends holding C. The list
        // value must be non-null and non-empty, or the !! throws NullPointerException.
        var estrousCycle: EstrousCycle? = null
        for (ec in _estrousListLive.value!!) {
            estrousCycle = ec
        }
        // Changes the object held in the current list in place, so list observers see the new
        // status before the server replies.
        estrousCycle!!.status = "close"
        if (pregnant) {
            // pregnant is stored as 1 or 0, not as a boolean.
            estrousCycle.pregnant = 1
        } else {
            estrousCycle.pregnant = 0
        }

        // The reply goes through onUpdateEstrousCycleSuccess, ending in updateLiveData or
        // errorLiveData.
        updateEstrousCycle(estrousCycle)
    }


}
