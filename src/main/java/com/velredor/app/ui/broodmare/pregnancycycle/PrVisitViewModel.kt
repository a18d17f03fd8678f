/*
 * Fetches, adds, updates and deletes pregnancy visit records through HorseApi and publishes the
 * outcomes as LiveData for a screen to observe. Each request runs on the IO scheduler, delivers
 * its result on the main thread, and sets loadingVisibility to true on subscribe and false on
 * terminate. Add, update and delete successes all post the server's message to the same
 * messageLiveData, so an observer cannot tell which operation produced it. List, add and update
 * failures post a network error to errorLiveData, while delete failures go to the separate
 * deleteErrorLiveData.
 */
package com.velredor.app.ui.broodmare.pregnancycycle

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.PostResponse
import com.velredor.app.data.model.PrVisit
import com.velredor.app.data.model.PrVisitResponse
import com.velredor.app.data.post.DeletePost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class PrVisitViewModel : BaseViewModel() {
    /**
     * This is set by injection, and any request method called before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var horseApi: HorseApi

    /**
     * Each private MutableLiveData is written only inside this class and exposed through the
     * read-only getter below it.
     */
    private val _loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()

    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility

    private val _errorLiveData: MutableLiveData<String> = MutableLiveData()

    val errorLiveData: LiveData<String>
        get() = _errorLiveData

    private val _deleteErrorLiveData: MutableLiveData<String> = MutableLiveData()

    val deleteErrorLiveData: LiveData<String>
        get() = _deleteErrorLiveData

    private val _messageLiveData: MutableLiveData<String> = MutableLiveData()

    val messageLiveData: LiveData<String>
        get() = _messageLiveData

    private val _prVisitListLiveData: MutableLiveData<List<PrVisit>> = MutableLiveData()

    val prVisitListLiveData: LiveData<List<PrVisit>>
        get() = _prVisitListLiveData

    fun clearMessage() {
        // This uses setValue rather than postValue, so it must be called on the main thread.
        _messageLiveData.value = ""
    }

    fun getPrVisitList(prCycleId: String) {
        // doOnTerminate fires on both success and error, so the loading indicator is hidden either
        // way.
        horseApi.getPrVisitsByPrCycle(Utils.getBearer(), prCycleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {onRetrievePostStart()}
            .doOnTerminate { onRetrievePostFinish()}
            .subscribe(
                {result ->
                    result?.let {
                        // A null result is skipped silently, and no list or error is posted.
                        onRetrievePrListSuccess(it)
                    }
                },
                {error ->
                    error.message?.let{
                        Log.e("getDataInquiary", it)
                    }
                    // Any failure, including an HTTP or parsing error, ends up as the same generic
                    // network error message.
                    onErrorPostPrVisit()
                }
            )
    }

    fun addPrVisit(prVisit: PrVisit) {
        horseApi.addPrVisits(Utils.getBearer(), prVisit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {onRetrievePostStart()}
            .doOnTerminate { onRetrievePostFinish()}
            .subscribe(
                {result ->
                    result?.let {
                        onPostPrVisitSuccess(it)
                    }
                },
                {error ->
                    error.message?.let{
                        Log.e("getDataInquiary", it)
                    }

                    onErrorPostPrVisit()
                }
            )
    }

    fun updatePrVisit(prVisit: PrVisit) {
        // This shares the add path's handlers, so an update reports through messageLiveData and
        // errorLiveData exactly like an add.
        horseApi.updatePrVisit(Utils.getBearer(), prVisit)
                   .subscribeOn(Schedulers.io())
                   .observeOn(AndroidSchedulers.mainThread())
                   .doOnSubscribe {onRetrievePostStart()}
                   .doOnTerminate { onRetrievePostFinish()}
                   .subscribe(
                       {result ->
                           result?.let {
                               onPostPrVisitSuccess(it)
                           }
                       },
                       {error ->
                           error.message?.let{
                               Log.e("getDataInquiary", it)
                           }
                           onErrorPostPrVisit()
                       }
                   )
    }

    fun deletePrVisit(deletePost: DeletePost) {
        horseApi.deletePrVisit(Utils.getBearer(), deletePost)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe{onRetrievePostStart()}
            .doOnTerminate { onRetrievePostFinish()}
            .subscribe(
                { result ->
                    result?.let {
                        onPostPrVisitSuccess(it)
                    }
                },
                { error ->
                    error.message?.let{
                        Log.e("getDataInquiary", it)
                    }
                    // Delete failures use their own LiveData, so the screen can react to them
                    // apart from list or save errors.
                    onDeleteErrorPostPrVisit()
                }
            )
    }

    private fun onDeleteErrorPostPrVisit() {
        _deleteErrorLiveData.postValue(MyApplication.context.getString(R.string.delete_error))
    }

    private fun onRetrievePrListSuccess(result: PrVisitResponse) {
        // Any code other than 1 leaves the current list unchanged and posts no error.
        if (result.code == 1) {
            // When the code is 1, document and records must both be non-null, or !! throws.
            _prVisitListLiveData.postValue(result.document!!.records!!)
        }
    }

    private fun onErrorPostPrVisit() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.network_error))
    }

    private fun onPostPrVisitSuccess(result: PostResponse) {
        _messageLiveData.postValue(result.message)
    }

    private fun onRetrievePostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrievePostStart() {
        // postValue works from whatever thread subscribes. If true and false are posted in quick
        // succession, an observer may see only the final false.
        _loadingVisibility.postValue(true)
    }
}
