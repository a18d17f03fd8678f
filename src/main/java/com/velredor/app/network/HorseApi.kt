/*
 * Declares the server's endpoints for Retrofit, which builds the implementation in NetworkModule.
 * Each method returns an RxJava Observable that sends its request when subscribed and emits the
 * parsed body once, or an error. Some calls are parsed by Gson into typed envelopes. Others stay a
 * raw JsonObject that callers read themselves, testing it with BaseViewModel.isSuccess.
 */
package com.velredor.app.network

import com.velredor.app.data.model.Breeder
import com.velredor.app.data.model.Broodmare
import com.velredor.app.data.model.EcVisit
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.data.model.EstrousCycleListResponse
import com.velredor.app.data.model.EstrousCycleOpen
import com.velredor.app.data.model.EstrousCycleResponse
import com.velredor.app.data.model.PostCreateTeam
import com.velredor.app.data.model.PostJoinTeam
import com.velredor.app.data.model.PostResponse
import com.velredor.app.data.model.PrVisit
import com.velredor.app.data.model.PrVisitResponse
import com.velredor.app.data.model.PregnancyCycle
import com.velredor.app.data.model.PregnancyCycleResponse
import com.velredor.app.data.model.PregnancyCycleResponseSingle
import com.velredor.app.data.model.Stallion
import com.velredor.app.data.model.TeamDetailsResponse
import com.velredor.app.data.model.TeamResponse
import com.velredor.app.data.model.Therapy
import com.velredor.app.data.model.TherapyCategory
import com.velredor.app.data.model.TherapyCategoryDeletePost
import com.velredor.app.data.model.TherapyCategorySingleResponse
import com.velredor.app.data.model.TherapyResponse
import com.velredor.app.data.model.Treatment
import com.velredor.app.data.post.DeletePost
import com.velredor.app.data.post.LoginPost
import com.velredor.app.data.post.SubscriptionPost
import com.velredor.app.data.post.UserRegister
import com.velredor.app.util.Utils
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The server's REST calls. The bearer ("Bearer <key>", Utils.getBearer()) goes in the
 * Authorization header; lists are read as {kind}/by/{field}/{value}, one record as
 * {kind}/get/{id}, and writes are POSTed to {kind}/add, {kind}/update and {kind}/delete.
 */
interface HorseApi {

    /**
     * Posts the credentials with no Authorization header and leaves the reply as a raw JsonObject
     * for the caller to read.
     */
    @POST("login")
    fun login(@Body loginPost: LoginPost): Observable<JsonObject>

    /**
     * Like login, this posts with no Authorization header.
     */
    @POST("register")
    fun postRegister(@Body user: UserRegister): Observable<JsonObject>

    /**
     * Retrofit percent-encodes the path value, so spaces or slashes in a searched name stay inside
     * this one path segment.
     */
    @GET("team/by/name/{name}")
    fun searchTeam(@Header("Authorization") bearer: String, @Path("name") query: String): Observable<TeamResponse>

    /**
     * SettingsFragment calls this through TeamViewModel with the user's team_id to show the team's
     * name.
     */
    @GET("team/get/{id}")
    fun getTeamDetails(@Header("Authorization") bearer: String, @Path("id") id: String): Observable<TeamDetailsResponse>

    /**
     * Both team writes are parsed into PostResponse rather than left as a raw JsonObject.
     */
    @POST("team/add")
    fun createTeam(@Header("Authorization") bearer: String, @Body team: PostCreateTeam): Observable<PostResponse>

    @POST("team/join")
    fun joinTeam(@Header("Authorization") bearer: String, @Body joinTeam: PostJoinTeam): Observable<PostResponse>

    /**
     * Kotlin callers may leave out the bearer, and Utils.getBearer() is then read at each call.
     * Because the bearer comes first, userid must then be passed by name.
     */
    @GET("user/get/{userid}")
    fun getUserInfo(@Header("Authorization") bearer: String = Utils.getBearer(), @Path("userid") userid: String): Observable<JsonObject>

    /**
     * Posts with no Authorization header.
     */
    @POST("user/subscription")
    fun updateUserSubscription(@Body subscriptionData: SubscriptionPost): Observable<JsonObject>

    /**
     * Breeders can be listed by owner or by team. The caller pulls the records out of the raw
     * reply.
     */
    @GET("breeder/by/owner/{id}")
    fun getBreederByOwner(@Header("Authorization") bearer: String, @Path("id") ownerId: String): Observable<JsonObject>

    @GET("breeder/by/team_id/{id}")
    fun getBreederByTeam(@Header("Authorization") bearer: String, @Path("id") teamId: String): Observable<JsonObject>

    @GET("breeder/get/{id}")
    fun getBreederById(@Header("Authorization") bearer: String, @Path("id") id: String): Observable<JsonObject>

    /**
     * add and update post the same Breeder body and differ only in their path.
     */
    @POST("breeder/add")
    fun addBreeder(@Header("Authorization") bearer: String, @Body breeder: Breeder): Observable<JsonObject>

    @POST("breeder/update")
    fun updateBreeder(@Header("Authorization") bearer: String, @Body breeder: Breeder): Observable<JsonObject>

    /**
     * Deletes send only the id in a DeletePost body, not the whole record.
     */
    @POST("breeder/delete")
    fun deleteBreeder(@Header("Authorization") bearer: String, @Body deletePost: DeletePost): Observable<JsonObject>

    /**
     * Broodmares are listed three ways: by owner, by team and by breeder.
     */
    @GET("broodmare/by/owner/{id}")
    fun getBroodmareByOwner(@Header("Authorization") bearer: String, @Path("id") ownerId: String): Observable<JsonObject>

    @GET("broodmare/by/team_id/{id}")
    fun getBroodmareByTeam(@Header("Authorization") bearer: String, @Path("id") teamId: String): Observable<JsonObject>

    @GET("broodmare/by/breeder/{id}")
    fun getBroodmareByBreeder(@Header("Authorization") bearer: String, @Path("id") breederId: String): Observable<JsonObject>

    @POST("broodmare/add")
    fun addBroodmare(@Header("Authorization") bearer: String, @Body broodmare: Broodmare): Observable<JsonObject>

    @POST("broodmare/update")
    fun updateBroodmare(@Header("Authorization") bearer: String, @Body broodmare: Broodmare): Observable<JsonObject>

    @POST("broodmare/delete")
    fun deleteBroodmare(@Header("Authorization") bearer: String, @Body deletePost: DeletePost): Observable<JsonObject>

    @GET("stallion/by/owner/{id}")
    fun getStallionByOwner(@Header("Authorization") bearer: String, @Path("id") ownerId: String): Observable<JsonObject>

    @GET("stallion/by/team_id/{id}")
    fun getStallionByTeam(@Header("Authorization") bearer: String, @Path("id") teamId: String): Observable<JsonObject>

    /**
     * As with breeders, add and update post the whole Stallion and differ only in path.
     */
    @POST("stallion/add")
    fun addStallion(@Header("Authorization") bearer: String, @Body stallion: Stallion): Observable<JsonObject>

    @POST("stallion/update")
    fun updateStallion(@Header("Authorization") bearer: String, @Body stallion: Stallion): Observable<JsonObject>

    @POST("stallion/delete")
    fun deleteStallion(@Header("Authorization") bearer: String, @Body deletePost: DeletePost): Observable<JsonObject>

    /**
     * Unlike the other id paths, the broodmare id here is an Int. Retrofit writes its decimal text
     * into the path, so 42 gives estrous_cycle/by/broodmare/42.
     */
    @GET("estrous_cycle/by/broodmare/{id}")
    fun getEstrousCycleByBroodmareId(@Header("Authorization") bearer: String, @Path("id") broodmareId: Int): Observable<EstrousCycleListResponse>

    @GET("estrous_cycle/get/{id}")
    fun getEstrousCycleById(@Header("Authorization") bearer: String, @Path("id") ecCycleId: String): Observable<EstrousCycleResponse>

    /**
     * Posts with no Authorization header. It takes an EstrousCycleOpen, not the EstrousCycle that
     * update takes.
     */
    @POST("estrous_cycle/add")
    fun addEstrousCycle(@Body estrousCycleOpen: EstrousCycleOpen): Observable<PostResponse>

    @POST("estrous_cycle/update")
    fun updateEstrousCycle(@Header("Authorization") bearer: String, @Body cycle: EstrousCycle): Observable<PostResponse>

    /**
     * Each ec_visit call is left as a raw JsonObject.
     */
    @GET("ec_visit/by/estrous_cycle/{id}")
    fun getEcVisitsByEstrousCycle(@Header("Authorization") bearer: String, @Path("id") estrousCycleId: String): Observable<JsonObject>

    @POST("ec_visit/add")
    fun addEcVisits(@Header("Authorization") bearer: String, @Body ecVisit: EcVisit): Observable<JsonObject>

    @POST("ec_visit/update")
    fun updateEcVisit(@Header("Authorization") bearer: String, @Body ecVisit: EcVisit): Observable<JsonObject>

    @POST("ec_visit/delete")
    fun deleteEcVisit(@Header("Authorization") bearer: String, @Body deletePost: DeletePost): Observable<JsonObject>

    /**
     * A cycle list and a single cycle come in different envelopes, PregnancyCycleResponse and
     * PregnancyCycleResponseSingle.
     */
    @GET("pregnancy_cycle/by/broodmare/{id}")
    fun getPregnancyCycleByBroodmare(@Header("Authorization") bearer: String, @Path("id") broodmareId: String): Observable<PregnancyCycleResponse>

    @GET("pregnancy_cycle/get/{id}")
    fun getPregnancyCycleById(@Header("Authorization") bearer: String, @Path("id") pregCyclId: String): Observable<PregnancyCycleResponseSingle>

    /**
     * add returns a raw JsonObject, while update returns a PostResponse.
     */
    @POST("pregnancy_cycle/add")
    fun addPregnancyCycle(@Header("Authorization") bearer: String, @Body pregnancyCycle: PregnancyCycle): Observable<JsonObject>

    @POST("pregnancy_cycle/update")
    fun updatePregnancyCycle(@Header("Authorization") bearer: String, @Body cycle: PregnancyCycle): Observable<PostResponse>

    @POST("pregnancy_cycle/delete")
    fun deletePregnancyCycle(@Header("Authorization") bearer: String, @Body deletePost: DeletePost): Observable<JsonObject>

    /**
     * Each pr_visit call, delete included, is parsed into a typed class: the list into
     * PrVisitResponse and the writes into PostResponse.
     */
    @GET("pr_visit/by/pregnancy_cycle/{id}")
    fun getPrVisitsByPrCycle(@Header("Authorization") bearer: String, @Path("id") prCycleId: String): Observable<PrVisitResponse>

    @POST("pr_visit/add")
    fun addPrVisits(@Header("Authorization") bearer: String, @Body prVisit: PrVisit): Observable<PostResponse>

    @POST("pr_visit/update")
    fun updatePrVisit(@Header("Authorization") bearer: String, @Body prVisit: PrVisit): Observable<PostResponse>

    @POST("pr_visit/delete")
    fun deletePrVisit(@Header("Authorization") bearer: String, @Body deletePost: DeletePost): Observable<PostResponse>

    /**
     * Treatments are listed by estrous cycle or by owner, both as raw JsonObject replies.
     */
    @GET("treatment/by/es_cycle/{id}")
    fun getTreatmentsByEstrousCycle(@Header("Authorization") bearer: String, @Path("id") estrousCycleId: String): Observable<JsonObject>

    @GET("treatment/by/owner/{id}")
    fun getTreatmentsByOwnerId(@Header("Authorization") bearer: String, @Path("id") ownerId: String): Observable<JsonObject>

    @POST("treatment/add")
    fun addTreatment(@Header("Authorization") bearer: String, @Body treatment: Treatment): Observable<JsonObject>

    @POST("treatment/update")
    fun updateTreatment(@Header("Authorization") bearer: String, @Body treatment: Treatment): Observable<JsonObject>

    @POST("treatment/delete")
    fun deleteTreatment(@Header("Authorization") bearer: String, @Body deletePost: DeletePost): Observable<JsonObject>

    /**
     * page and limit become query parameters in declaration order, so page 2 and limit 20 request
     * therapy_category/all?page=2&limit=20.
     */
    @GET("therapy_category/all")
    fun getAllTherapyCategory(@Header("Authorization") bearer: String, @Query("page") page: Int, @Query("limit") limit: Int): Observable<JsonObject>

    @GET("therapy_category/get/{id}")
    fun getTherapyCategoryById(@Header("Authorization") bearer: String, @Path("id") id: String): Observable<TherapyCategorySingleResponse>

    @POST("therapy_category/add")
    fun addTherapyCategory(@Header("Authorization") bearer: String, @Body category: TherapyCategory): Observable<JsonObject>

    /**
     * Takes a TherapyCategoryDeletePost rather than the DeletePost the other deletes use; both
     * carry only the id.
     */
    @POST("therapy_category/delete")
    fun deleteTherapyCategory(@Header("Authorization") bearer: String, @Body category: TherapyCategoryDeletePost): Observable<JsonObject>

    /**
     * Lists the therapies of one estrous cycle, the cycle each Therapy names in es_cycle.
     */
    @GET("therapy/by/es_cycle/{id}")
    fun getTherapyByEsCycleId(@Header("Authorization") bearer: String, @Path("id") id: String): Observable<TherapyResponse>

    /**
     * add and update send the same Therapy body and differ only in path.
     */
    @POST("therapy/add")
    fun addTherapy(@Header("Authorization") bearer: String, @Body therapy: Therapy): Observable<JsonObject>

    @POST("therapy/update")
    fun updateTherapy(@Header("Authorization") bearer: String, @Body therapy: Therapy): Observable<JsonObject>

    @POST("therapy/delete")
    fun deleteTherapy(@Header("Authorization") bearer: String, @Body deletePost: DeletePost): Observable<JsonObject>

    /**
     * Sends the JPEG as the request body; document of the answer is the URL the photo is served at.
     */
    @POST("upload")
    fun uploadPhoto(@Header("Authorization") bearer: String, @Body photo: RequestBody): Observable<JsonObject>
}
