/*
 * Runs the team search, team details, create-team and join-team requests through the injected
 * HorseApi and publishes their results as LiveData for the UI to observe. Each public method gets
 * a bearer token from Utils, runs the request on the io scheduler and handles the result on the
 * main thread. Loading visibility turns on at subscribe and off at termination. Search and details
 * results are published only when their code is 1, while create and join responses are passed on
 * unchecked. horseApi must be injected before any request method is called.
 */
package com.velredor.app.ui.jointeam

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.PostCreateTeam
import com.velredor.app.data.model.PostJoinTeam
import com.velredor.app.data.model.PostResponse
import com.velredor.app.data.model.Team
import com.velredor.app.data.model.TeamDetailsResponse
import com.velredor.app.data.model.TeamResponse
import com.velredor.app.network.BaseViewModel
import com.velredor.app.network.HorseApi
import com.velredor.app.util.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TeamViewModel : BaseViewModel() {
    /**
     * Being lateinit, reading this before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var horseApi: HorseApi
    /**
     * All four requests share this flag, so it turns false as soon as any one of them terminates,
     * even if another is still running.
     */
    private val _loadingVisibility = MutableLiveData<Boolean>()
    val loadingVisibility: LiveData<Boolean>
        get() = _loadingVisibility
    private val _errorLiveData = MutableLiveData<String>()
    val errorLiveData: LiveData<String>
        get() = _errorLiveData
    private val _responseLiveData = MutableLiveData<PostResponse>()
    val responseLiveData: LiveData<PostResponse>
        get() = _responseLiveData
    private val _teamListLiveData = MutableLiveData<List<Team>>()
    val teamListLiveData: LiveData<List<Team>>
        get() = _teamListLiveData
    private val _teamDetailsLiveData = MutableLiveData<Team>()
    val teamDetailsLiveData: LiveData<Team>
        get() = _teamDetailsLiveData
    /**
     * Holds the team_id of the latest joinTeam call and is empty until then. It is set before the
     * request is sent, so it stays set even when that request fails.
     */
    var joiningTeamId:String=""

    fun getTeam(query: String) {
        val bearer = Utils.getBearer()
        horseApi.searchTeam(bearer, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onRetrievePostStart()
                }
                .doOnTerminate {
                    // doOnTerminate runs on both success and error, so the loading indicator is
                    // hidden either way.
                    onRetrievePostFinish()
                }
                .subscribe({ response ->
                    response?.let { onRetrieveSearchTeamSuccess(it) }
                }, { throwable ->
                    Log.e("getDataInquiary",throwable.message ?: "")
                    // Every failed request, including create and join, reports the same
                    // no_team_found text, and the throwable is only logged.
                    onErrorPost()
                })
    }

    fun getTeamDetails(id: String) {
        val bearer = Utils.getBearer()
        horseApi.getTeamDetails(bearer, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                onRetrievePostStart()
            }
            .doOnTerminate {
                onRetrievePostFinish()
            }
            .subscribe({ response ->
                response?.let { onRetrieveTeamDetailsSuccess(it) }
            }, { throwable ->
                Log.e("getDataInquiary",throwable.message ?: "")
                onErrorPost()
            })
    }

    fun addTeam(team: PostCreateTeam) {
        val bearer = Utils.getBearer()
        horseApi.createTeam(bearer, team)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onRetrievePostStart()
                }
                .doOnTerminate {
                    onRetrievePostFinish()
                }
                .subscribe({ response ->
                    response?.let { onPostCreateOrJoinTeamSuccess(it) }
                }, { throwable ->
                    Log.e("getDataInquiary",throwable.message ?: "")
                    onErrorPost()
                })
    }


    fun joinTeam(joinTeam: PostJoinTeam) {
       // Stored first, so the id is already recorded by the time the response reaches
       // responseLiveData.
       joiningTeamId=joinTeam.team_id
        val bearer = Utils.getBearer()
        horseApi.joinTeam(bearer, joinTeam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    onRetrievePostStart()
                }
                .doOnTerminate {
                    onRetrievePostFinish()
                }
                .subscribe({ response ->
                    response?.let { onPostCreateOrJoinTeamSuccess(it) }
                }, { throwable ->
                    Log.e("getDataInquiary",throwable.message ?: "")
                    onErrorPost()
                })
    }

    /**
     * Any code other than 1 is dropped without updating any LiveData. With code 1, document and
     * records must both be non-null, or the !! operators throw NullPointerException.
     */
    private fun onRetrieveSearchTeamSuccess(teamResponse: TeamResponse) {
        if (teamResponse.code == 1) {
            _teamListLiveData.postValue(teamResponse.document!!.records!!)
        }
    }

    /**
     * Same rule as the search handler: code 1 publishes document, which must then be non-null, and
     * any other code is ignored.
     */
    private fun onRetrieveTeamDetailsSuccess(teamResponse: TeamDetailsResponse) {
        if (teamResponse.code == 1) {
            _teamDetailsLiveData.postValue(teamResponse.document!!)
        }
    }

    private fun onErrorPost() {
        _errorLiveData.postValue(MyApplication.context.getString(R.string.no_team_found))
    }

    /**
     * No code check is made here, so observers of responseLiveData must judge success from the
     * response itself.
     */
    private fun onPostCreateOrJoinTeamSuccess(response: PostResponse) {
            _responseLiveData.postValue(response)
    }


    private fun onRetrievePostFinish() {
        _loadingVisibility.postValue(false)
    }

    private fun onRetrievePostStart() {
        _loadingVisibility.postValue(true)
    }
}
