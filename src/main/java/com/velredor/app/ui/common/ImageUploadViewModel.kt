/*
 * Sends a picked image file to the upload endpoint as a JPEG body. It reports through three
 * LiveData: loading while the call runs, the served URL on success, and a server-error text on
 * failure.
 */
package com.velredor.app.ui.common

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import javax.inject.Inject

/**
 * Uploads a horse photo; imageIdLiveData receives the URL the server serves it at, which becomes
 * the horse's photo.
 */
class ImageUploadViewModel : BaseViewModel() {
    @Inject
    lateinit var horseApi: HorseApi

    private val _loadingVisibility = MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility

    private val _imageIdLiveData = MutableLiveData<String>()
    val imageIdLiveData: LiveData<String>
        get() = _imageIdLiveData

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage

    fun uploadPhoto(file: File) {
        // OkHttp reads the file when the request is written on the io thread, not here. Its type
        // is always declared image/jpeg, whatever the file holds.
        horseApi.uploadPhoto(Utils.getBearer(), RequestBody.create(MediaType.parse("image/jpeg"), file))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _loadingVisibility.postValue(true) }
            .doOnTerminate { _loadingVisibility.postValue(false) }
            .subscribe(
                { response -> response?.let { onUploadSuccess(it) } },
                {
                    // Any network or parse error lands here, and the user sees only the generic
                    // serevr_error text.
                    Log.e("getDataInquiary", it.message ?: "")
                    _errorMessage.postValue(MyApplication.context.getString(R.string.serevr_error))
                })
    }

    private fun onUploadSuccess(response: JsonObject) {
        // A reply whose status is not success is dropped without an error message, so observers
        // see no change.
        if (isSuccess(response)) {
            _imageIdLiveData.postValue(response["document"].asString)
        }
    }
}
