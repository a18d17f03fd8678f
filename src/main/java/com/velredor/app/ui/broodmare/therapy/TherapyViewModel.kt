/*
 * Loads and changes therapy categories and therapies through HorseApi, and exposes the results as
 * LiveData for the UI to observe. Each public method builds a request with Utils.getBearer(), runs
 * it on the RxJava io scheduler, observes it on the main thread, and hands the response to a
 * private handler. After a category is added or deleted, the whole category list is fetched again.
 * After a therapy is added, updated or deleted, the handler sets a flag or posts the server's
 * message. horseApi is lateinit, so it must be injected before any public method is called.
 */
package com.velredor.app.ui.broodmare.therapy

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Therapy
import com.velredor.app.data.model.TherapyCategory
import com.velredor.app.data.model.TherapyCategoryDeletePost
import com.velredor.app.data.model.TherapyCategorySingleResponse
import com.velredor.app.data.model.TherapyResponse
import com.velredor.app.data.post.DeletePost
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class TherapyViewModel : BaseViewModel() {

    /**
     * Accessing this before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var horseApi: HorseApi

    //Is the job currently running?
    private val _loadingVisibility = MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility


    //Is there an error happen?
    private val _errorLiveData = MutableLiveData<String>()
    val errorLiveData: LiveData<String>
        get() = _errorLiveData

    /**
     * Holds the full category list, replaced as a whole on each successful fetch.
     */
    private val _categoryListLiveData = MutableLiveData<List<TherapyCategory>>()
    val categoryListLiveData: LiveData<List<TherapyCategory>>
        get() = _categoryListLiveData

    /**
     * Holds one category, set only by getCategoryById when its status is "success".
     */
    private val _categoryDetailsLiveData = MutableLiveData<TherapyCategory>()
    val categoryDetailsLiveData: LiveData<TherapyCategory>
        get() = _categoryDetailsLiveData

    /**
     * Holds the records of the last therapy fetch for an es cycle.
     */
    private val _therapyListLiveData = MutableLiveData<List<Therapy>>()
    val therapyListLiveData: LiveData<List<Therapy>>
        get() = _therapyListLiveData

    /**
     * Set to true after a successful add, update or delete of a therapy, despite its name.
     */
    private val _addTherapyLiveData = MutableLiveData<Boolean>()
    val addTherapyLiveData: LiveData<Boolean>
        get() = _addTherapyLiveData


    /**
     * Requests only page 1 with limit 50, and does not toggle loadingVisibility. A null response
     * is ignored, and any failure posts the network_error string. This is also called again after
     * a category add or delete succeeds.
     */
    fun getAllTherapyCategories() {
        horseApi.getAllTherapyCategory(
            bearer = Utils.getBearer(),
            page = 1,
            limit = 50
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: JsonObject? ->
                response?.let {
                    onReceiveCategory(it)
                }
            }, {
                Log.e("getDataInquiary", it.message ?: "")
                onErrorCategory()
            })

    }

    /**
     * A non-"success" status is dropped silently, so observers see neither a value nor an error.
     */
    fun getCategoryById(id: String) {
        horseApi.getTherapyCategoryById(
            bearer = Utils.getBearer(),
            id = id
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: TherapyCategorySingleResponse? ->
                response?.let {
                    onReceiveSingleCategory(it)
                }
            }, {
                Log.e("getDataInquiary", it.message ?: "")
                onErrorCategory()
            })

    }


    private fun onReceiveSingleCategory(response: TherapyCategorySingleResponse) {
        if (response.status == "success") {
            _categoryDetailsLiveData.postValue(response.document)
        }
    }

    /**
     * Shared by the category reads and the therapy list fetch.
     */
    private fun onErrorCategory() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.network_error))
    }


    private fun onReceiveCategory(response: JsonObject) {
        if (isSuccess(response)) {
            processCategoryData(response)
        }
    }

    /**
     * Expects the shape {"document": {"records": [...]}}. Each record is decoded separately into
     * TherapyCategory, and an empty records array posts an empty list.
     */
    private fun processCategoryData(response: JsonObject) {
        val jsonData = response["document"].asJsonObject
        val jsonArrayRecords = jsonData.getAsJsonArray("records")

        val gson = Gson()
        val categoryList: MutableList<TherapyCategory> = mutableListOf()

        for (item in jsonArrayRecords) {
            val category = gson.fromJson(item, TherapyCategory::class.java)
            categoryList.add(category)
        }

        _categoryListLiveData.postValue(categoryList)
    }


    /**
     * loadingVisibility goes true on subscribe and false on terminate, whether the request
     * completes or errors. On success the list is reloaded rather than edited in place.
     */
    fun addCategory(category: TherapyCategory) {

        horseApi.addTherapyCategory(
            bearer = Utils.getBearer(),
            category = category
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ item ->
                item?.let {
                    onPostCategorySuccess(it)
                }
            }, {
                Log.e("getDataInquiary", it.message ?: "")
                onErrorPostCategory()
            })

    }

    /**
     * Uses the same success and error handlers as addCategory, so a failed delete also posts the
     * create_category_error string.
     */
    fun deleteCategory(deleteCategory: TherapyCategoryDeletePost) {
        horseApi.deleteTherapyCategory(
            bearer = Utils.getBearer(),
            category = deleteCategory
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ item ->
                item?.let {
                    onPostCategorySuccess(it)
                }
            }, {
                Log.e("getDataInquiary", it.message ?: "")
                onErrorPostCategory()
            })
    }

    /**
     * A failed status from isSuccess is ignored here with no error posted. On success,
     * categoryListLiveData is updated only once the follow-up fetch returns.
     */
    private fun onPostCategorySuccess(response: JsonObject) {
        if (isSuccess(response)) {
            getAllTherapyCategories()
        }
    }

    private fun onErrorPostCategory() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.create_category_error))
    }


    /**
     * Unlike the category reads, this shows the loading indicator while the request runs.
     */
    fun getTherapyByEsCycleId(esCycleId: String) {
        horseApi.getTherapyByEsCycleId(
            bearer = Utils.getBearer(),
            id = esCycleId
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ item ->
                item?.let {
                    onGetTherapyListSuccess(it)
                }
            }, {
                Log.e("getDataInquiary", it.message ?: "")
                // Any failure here posts the network_error string to errorLiveData.
                onErrorCategory()
            })
    }

    /**
     * No status check is made here; the records are posted exactly as received.
     */
    private fun onGetTherapyListSuccess(response: TherapyResponse) {
        _therapyListLiveData.postValue(response.document.records)
    }

    /**
     * The success result arrives through addTherapyLiveData, and failures through errorLiveData.
     */
    fun addTherapy(therapy: Therapy) {

        horseApi.addTherapy(
            bearer = Utils.getBearer(),
            therapy = therapy
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ item: JsonObject? ->
                item?.let {
                    onPostTherapySuccess(it)
                }
            }, {
                Log.e("getDataInquiary", it.message ?: "")
                // doOnTerminate also posts false, so the indicator is cleared on error either way.
                _loadingVisibility.postValue(false)
                onRetrievePostError()
            })
    }

    /**
     * Shares onPostTherapySuccess with addTherapy and deleteTherapy, so observers can't tell which
     * of the three succeeded.
     */
    fun updateTherapy(therapy: Therapy) {
        horseApi.updateTherapy(
            bearer = Utils.getBearer(),
            therapy = therapy
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ item: JsonObject? ->
                item?.let {
                    onPostTherapySuccess(it)
                }
            }, {
                Log.e("getDataInquiary", it.message ?: "")
                _loadingVisibility.postValue(false)
                onRetrievePostError()
            })
    }

    /**
     * Same flow as updateTherapy, with a DeletePost body.
     */
    fun deleteTherapy(deletePost: DeletePost) {
        horseApi.deleteTherapy(
            bearer = Utils.getBearer(),
            deletePost = deletePost
        ).subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onRetrievePostStart() }
            .doOnTerminate { onRetrievePostFinish() }
            .subscribe({ item: JsonObject? ->
                item?.let {
                    onPostTherapySuccess(it)
                }
            }, {
                Log.e("getDataInquiary", it.message ?: "")
                _loadingVisibility.postValue(false)
                onRetrievePostError()
            })
    }

    /**
     * When isSuccess fails, the text of the server's "message" field is shown to the user in place
     * of a fixed string.
     */
    private fun onPostTherapySuccess(response: JsonObject) {
        if (isSuccess(response)) {
            _addTherapyLiveData.postValue(true)
        } else {
            _errorLiveData.postValue(response["message"].asString)
        }
    }

    /**
     * Posted for transport or parsing failures of add, update and delete; server-side rejections
     * go through onPostTherapySuccess.
     */
    private fun onRetrievePostError() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.error_post_therapy))
    }

    /**
     * Runs from doOnTerminate, so it fires on both success and error.
     */
    private fun onRetrievePostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrievePostStart() {
        _loadingVisibility.postValue(true)
    }
}
