/*
 * Loads and edits a broodmare's pregnancy cycles through HorseApi and exposes the results to the
 * UI as read-only LiveData. Each public method gets a bearer token from Utils, runs the call on
 * the IO scheduler and handles the outcome on the main thread. The loading flag is set true on
 * subscribe and false on termination. Successes post to the list, single-cycle or message stream.
 * Failures post a localized network error, except that a 404 on either read becomes an empty list.
 * horseApi is lateinit, so it must be injected before any method runs.
 */
package com.velredor.app.ui.broodmare.pregnancycycle

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.PostResponse
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.data.model.PregnancyCycleResponse
import com.velredor.app.data.model.PregnancyCycleResponseSingle
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class PregnancyCycleViewModel : BaseViewModel() {
    /**
     * Reading this before injection has set it throws, so every request method depends on
     * injection having already run.
     */
    @Inject
    lateinit var horseApi: HorseApi

    //  private mutable live data
    private val _loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set true through doOnSubscribe and false through doOnTerminate, so it is cleared whether the
     * request succeeds or fails.
     */
    val loadingVisibility: LiveData<Boolean> = _loadingVisibility

    private val _errorLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Carries only the localized network_error text, never the raw exception message.
     */
    val errorLiveData: LiveData<String> = _errorLiveData

    private val _messageLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Carries the server's message from a successful update.
     */
    val messageLiveData: LiveData<String> = _messageLiveData

    private val _pregnancyCycleList: MutableLiveData<List<PregnancyCycle>> = MutableLiveData()
    /**
     * Receives the records of a list fetch, or an empty list after a 404 from either read method.
     */
    val pregnancyCycleList: LiveData<List<PregnancyCycle>> = _pregnancyCycleList

    private val _pregnancyCycle: MutableLiveData<PregnancyCycle> = MutableLiveData()
    /**
     * Receives the single cycle unwrapped from a successful getPregnancyCycleById reply.
     */
    val pregnancyCycle: LiveData<PregnancyCycle> = _pregnancyCycle

    //  fetches the pregnancy cycles of a broodmare
    fun getPregnancyCycleByBroodmare(broodmareId: String) {
        val bearer = Utils.getBearer()
        // subscribeOn keeps the request off the main thread, and observeOn moves both callbacks
        // onto it. A null result posts nothing, so only the loading flag changes.
        horseApi.getPregnancyCycleByBroodmare(bearer, broodmareId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { result ->
                    if (result != null) onRetrievePregnancyCycleList(result)
                },
                { error ->
                    (error.message ?: "").let {
                        // A null error message is read as "", so it posts the network error.
                        Log.e("getDataInquiary", it)
                        // Any message containing "404", such as "HTTP 404 Not Found", is read as a
                        // mare with no cycles. Observers get an empty list instead of an error.
                        if (it.contains("404")) {
                            _pregnancyCycleList.postValue(emptyList())
                        } else {
                            onErrorPostEcVisit()
                        }
                    }
                }

            )
    }

    //  fetches a single pregnancy cycle
    fun getPregnancyCycleById(pregCyclId: String) {
        val bearer = Utils.getBearer()
        horseApi.getPregnancyCycleById(bearer, pregCyclId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { result ->
                    if (result != null) onRetrievePregnancyCycle(result)
                },
                { error ->
                    (error.message ?: "").let {
                        Log.e("getDataInquiary", it)
                        // Uses the same 404 rule as the list fetch: the empty list goes to
                        // pregnancyCycleList, and pregnancyCycle keeps its last value.
                        if (it.contains("404")) {
                            _pregnancyCycleList.postValue(emptyList())
                        } else {
                            onErrorPostEcVisit()
                        }
                    }
                }

            )
    }

    /**
     * Sends the edited cycle and passes the reply's message to messageLiveData. Unlike the reads,
     * every failure, 404 included, posts the network error.
     */
    fun updatePregnancyCycle(cycle: PregnancyCycle) {
        val bearer = Utils.getBearer()
        horseApi.updatePregnancyCycle(bearer, cycle)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe(
                { result ->
                    if (result != null) onRetrievePregnancyCycleUpdate(result)
                },
                { error ->
                    (error.message ?: "").let {
                        Log.e("getDataInquiary", it)

                        onErrorPostEcVisit()

                    }
                }

            )
    }

    private fun onRetrievePregnancyCycleUpdate(result: PostResponse) {
        _messageLiveData.postValue(result.message)

    }

    //  function to retrieve the data
    private fun onRetrievePregnancyCycleList(result: PregnancyCycleResponse) {
        // Unwraps document.records and posts the list whole, replacing any earlier list.
        _pregnancyCycleList.postValue(result.document.records)
    }

    private fun onRetrievePregnancyCycle(result: PregnancyCycleResponseSingle) {
        _pregnancyCycle.postValue(result.document)
    }

    //  posts the network error message
    private fun onErrorPostEcVisit() {
        // Resolves the text through MyApplication.context rather than through an activity.
        _errorLiveData.postValue(MyApplication.context.getString(R.string.network_error))
    }

    //  hides the loading indicator
    private fun onRetrievePostFinish() {
        _loadingVisibility.postValue(false)
    }

    //  shows the loading indicator
    private fun onRetrievePostStart() {
        _loadingVisibility.postValue(true)
    }

}
