/*
 * Sends add, update and delete requests for a broodmare through the injected HorseApi, each
 * carrying a bearer token from Utils, and reports the outcome to the screen through LiveData.
 * Every request runs on the IO scheduler and delivers its result on the main thread. It sets
 * loadingVisibility to true when subscribed and to false when terminated. A reply whose status is
 * "success" posts its message, while any other reply or a thrown error posts the generic server
 * error string. The selected breeder and the reproductive state are kept for the screen and are
 * not read by the requests here.
 */
package com.velredor.app.ui.addmare

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Breeder
import com.velredor.app.data.model.Broodmare
import com.velredor.app.data.post.DeletePost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class AddBroodmareViewModel : BaseViewModel() {

    /**
     * horseApi is lateinit, so it must be injected before any request method runs, or access
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var horseApi: HorseApi


    /**
     * Each private mutable holder is exposed as read-only LiveData, so only this view model can
     * post values.
     */
    private val _successMessageLiveData =
        MutableLiveData<String>()
    val successMessageLiveData: LiveData<String>
        get() = _successMessageLiveData

    private val _loadingVisibility =
        MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility


    private val _errorMessage =
        MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage


    private val _reproductiveState = MutableLiveData<String>()
    val reproductiveState: LiveData<String> get() = _reproductiveState

    private val _selectedBreeder = MutableLiveData<Breeder>()
    val selectedBreeder: LiveData<Breeder> get() = _selectedBreeder


    /**
     * postValue can be called from any thread, and if several values are posted before the main
     * thread runs, observers see only the last one.
     */
    fun setBreeder(breeder: Breeder) {
        _selectedBreeder.postValue(breeder)
    }

    fun setReproductiveState(state: String) {
        _reproductiveState.postValue(state)
    }

    /**
     * Uses the same pipeline as deleteBroodmare and updateBroodmare, which differ only in the
     * endpoint called and the request body sent.
     */
    fun addBroodmare(broodmare: Broodmare) {
        val bearer = Utils.getBearer()
        horseApi.addBroodmare(bearer,broodmare)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { result -> result?.let { onRetrievePostUserSuccess(it) } },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    // doOnTerminate also posts false on error, so this repeats the same value.
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                })
    }

    fun deleteBroodmare(deletePost: DeletePost) {
        val bearer = Utils.getBearer()
        horseApi.deleteBroodmare(bearer,deletePost)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { result -> result?.let { onRetrievePostUserSuccess(it) } },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                })
    }
    fun updateBroodmare(broodmare: Broodmare) {
        val bearer = Utils.getBearer()
        horseApi.updateBroodmare(bearer,broodmare)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrieveUserPostStart() }
            .doOnTerminate { onRetrieveUserPostFinish() }
            .subscribe(
                { result -> result?.let { onRetrievePostUserSuccess(it) } },
                { throwable ->
                    Log.e("getDataInquiary", throwable.message ?: "")
                    _loadingVisibility.postValue(false)
                    onRetrievePostUserError()
                })
    }

    private fun onRetrievePostUserError() {

        // Reads the text through the application context, so it follows the app's current locale.
        _errorMessage.postValue(MyApplication.context.getString(R.string.serevr_error))

    }

    private fun onRetrievePostUserSuccess(result: JsonObject) {
        // Only a "success" status posts its message; any other status posts the same generic
        // error as a failed request, so the screen gets feedback.
        if (result.get("status").asString == "success") {
            // For example, a reply of {"status":"success","message":"Saved"} posts "Saved".
            _successMessageLiveData.postValue(result.get("message").asString)
        } else {
            onRetrievePostUserError()
        }
    }

    /**
     * Paired with onRetrieveUserPostStart, so the loading flag goes true at subscription and back
     * to false when the request ends either way.
     */
    private fun onRetrieveUserPostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrieveUserPostStart() {
        _loadingVisibility.postValue(true)
    }

}
