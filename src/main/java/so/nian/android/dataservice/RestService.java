/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so that Retrofit can generate the
 * client that callers obtain, for example through RestClient.api(). Most methods hand their parsed
 * result to a trailing Callback rather than returning it, while notify and letterResponse return
 * an RxJava Observable instead. @Path values are substituted into the URL, @Query values go into
 * the query string, and in @FormUrlEncoded methods @Field values form the request body. Most calls
 * identify the requesting user with a uid plus either shell or sid, and numeric arguments such as
 * page are passed as Strings.
 */
package so.nian.android.dataservice;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.BlackResponse;
import so.nian.android.datareponse.ConsumeEnergyResponse;
import so.nian.android.datareponse.DreamSearchResponse;
import so.nian.android.datareponse.DreamStepsResponse;
import so.nian.android.datareponse.DreamsResponse;
import so.nian.android.datareponse.FollowsResponse;
import so.nian.android.datareponse.ForumResponse;
import so.nian.android.datareponse.HotsResponse;
import so.nian.android.datareponse.LetterResponse;
import so.nian.android.datareponse.LikesResponse;
import so.nian.android.datareponse.LoginResponse;
import so.nian.android.datareponse.MsgConnectResponse;
import so.nian.android.datareponse.MsgOfflinePullResponse;
import so.nian.android.datareponse.MsgPullResponse;
import so.nian.android.model.MsgSendResponse;
import so.nian.android.datareponse.MsgUnConnectResponse;
import so.nian.android.model.NotifyResponse;
import so.nian.android.datareponse.PetResponse;
import so.nian.android.datareponse.PetUpdateResponse;
import so.nian.android.datareponse.PickPetResponse;
import so.nian.android.datareponse.SignUpResponse;
import so.nian.android.datareponse.StateResponse;
import so.nian.android.datareponse.UserPetsResponse;
import so.nian.android.datareponse.UserResponse;
import so.nian.android.datareponse.UserSearchResponse;

/**
 * Retrofit接口
 */
public interface RestService {
    /**
     * All four values go in the form body of the POST, and the parsed SignUpResponse is delivered
     * to cb rather than returned.
     */
    @FormUrlEncoded
    @POST("/user/signup")
    void signUp(@Field("username") String username, @Field("email") String email, @Field("password") String password, @Field("daily") String daily, Callback<SignUpResponse> cb);

    /**
     * Credentials are sent as form fields rather than in the URL, and the result arrives through
     * the callback.
     */
    @FormUrlEncoded
    @POST("/user/login")
    void loginResponse(@Field("email") String email,
                       @Field("password") String password, Callback<LoginResponse> cb);


    /**
     * Every argument is sent in the query string, so page must already be formatted as text, for
     * example "" + 2.
     */
    @GET("/user/search")
    void userSearchResponse(@Query("keyword") String keyword, @Query("page") String page, @Query("uid") String uid, @Query("shell") String shell, Callback<UserSearchResponse> cb);

    /**
     * user_id names the profile being fetched and is placed in the path, while uid and shell
     * identify the caller in the query.
     */
    @GET("/user/{user_id}")
    void userResponse(@Path("user_id") String user_id, @Query("uid") String uid, @Query("shell") String shell, Callback<UserResponse> cb);

    /**
     * Paged list of one user's dreams, using the same path user_id plus caller uid/shell split as
     * userResponse.
     */
    @GET("/user/{user_id}/dreams")
    void dreamsResponse(@Path("user_id") String user_id, @Query("page") String page, @Query("uid") String uid, @Query("shell") String shell, Callback<DreamsResponse> cb);

    /**
     * Paged list of one user's pets, with the same parameter layout as dreamsResponse.
     */
    @GET("/user/{user_id}/pets")
    void userPetsResponse(@Path("user_id") String user_id, @Query("page") String page, @Query("uid") String uid, @Query("shell") String shell, Callback<UserPetsResponse> cb);


    /**
     * Paged explore feed that is keyed only by page and the caller's uid/shell.
     */
    @GET("/explore/like")
    void likesResponse(@Query("page") String page, @Query("uid") String uid, @Query("shell") String shell, Callback<LikesResponse> cb);

    /**
     * Same parameters as likesResponse, but for the follow feed.
     */
    @GET("/explore/follow")
    void followsResponse(@Query("page") String page, @Query("uid") String uid, @Query("shell") String shell, Callback<FollowsResponse> cb);

    /**
     * The only endpoint here that takes no arguments at all, so no uid or shell reaches the
     * server.
     */
    @GET("/explore_hot.php")
    void hotsResponse(Callback<HotsResponse> cb);

    /**
     * Keyword search over dreams, paged like userSearchResponse.
     */
    @GET("/dream/search")
    void dreamSearchResponse(@Query("keyword") String keyword, @Query("page") String page, @Query("uid") String uid, @Query("shell") String shell, Callback<DreamSearchResponse> cb);

    /**
     * Fetches pets for the caller identified by uid/shell, with no paging argument.
     */
    @GET("/pets")
    void petsResponse(@Query("uid") String uid, @Query("shell") String shell, Callback<PetResponse> cb);


    /**
     * Paged steps of one dream, and sort is passed through to the server as given.
     */
    @GET("/dream/{dream_id}/steps")
    void dreamSteps(@Path("dream_id") String dream_id, @Query("page") String page, @Query("sort") String sort, @Query("uid") String uid, @Query("shell") String shell, Callback<DreamStepsResponse> cb);


    /**
     * circle_id fills the path; ForumF passes "0" together with its current page.
     */
    @GET("/circle/{circle_id}/bbs")
    void forumResponse(@Path("circle_id") String circle_id, @Query("page") String page, @Query("uid") String uid, @Query("shell") String shell, Callback<ForumResponse> cb);

    /**
     * Returns an Observable instead of taking a Callback, so the caller decides when to subscribe
     * and on which scheduler.
     */
    @FormUrlEncoded
    @POST("/letter_list2.php")
    Observable<NotifyResponse> notify(@Field("uid") String uid, @Field("shell") String shell);

    /**
     * Identifies the caller by uid and sid rather than shell.
     */
    @GET("/letter.php")
    Observable<LetterResponse> letterResponse(@Query("uid") String uid, @Query("sid") String sid);

    /**
     * Polling call keyed by uid and sid, like letterResponse.
     */
    @GET("/poll")
    void msgPullResponse(@Query("uid") String uid, @Query("sid") String sid, Callback<MsgPullResponse> cb);

    /**
     * Sends six form fields, including the message content, its type and circleshellid, alongside
     * the caller's uid/shell.
     */
    @FormUrlEncoded
    @POST("/letter_chat.php")
    void msgSendResponse(@Field("id") String id, @Field("uid") String uid, @Field("shell") String shell, @Field("content") String content, @Field("type") String type, @Field("circleshellid") String circleshellid, Callback<MsgSendResponse> cb);


    /**
     * Form POST carrying only the caller's uid and shell.
     */
    @FormUrlEncoded
    @POST("/letter_init2.php")
    void msgOfflinePullResponse(@Field("uid") String uid, @Field("shell") String shell, Callback<MsgOfflinePullResponse> cb);

    /**
     * Posts the caller's uid/shell together with a ver value.
     */
    @FormUrlEncoded
    @POST("/enter")
    void msgConnectResponse(@Field("uid") String uid, @Field("shell") String shell, @Field("ver") String ver, Callback<MsgConnectResponse> cb);

    /**
     * Ends the session using uid and sid rather than shell.
     */
    @FormUrlEncoded
    @POST("/leave")
    void msgUnConnectResponse(@Field("uid") String uid, @Field("sid") String sid, Callback<MsgUnConnectResponse> cb);

    /**
     * Besides the uid/shell pair, it posts type and lastid to user_update.php, and its result is
     * parsed as a StateResponse.
     */
    @FormUrlEncoded
    @POST("/user_update.php")
    void msgOfflinePullOKResponse(@Field("uid") String uid, @Field("shell") String shell, @Field("type") String type, @Field("lastid") String lastid, Callback<StateResponse> cb);

    /**
     * Sends only the candidate username, without any caller identity.
     */
    @GET("/user/check")
    void checkName(@Query("username") String username, Callback<BaseResponse> cb);


    /**
     * Authorization and Date are supplied per call as request headers, and the response body is
     * delivered as a String.
     */
    @FormUrlEncoded
    @POST("/purge")
    void purge(@Header("Authorization") String authorization, @Header("Date") String date, @Field("purge") String purge, Callback<String> cb);


    /**
     * Form POST of the cover value with the caller's uid/shell, and the reply is delivered as a
     * String.
     */
    @FormUrlEncoded
    @POST("/change_cover.php")
    void changeCover(@Field("cover") String cover, @Field("uid") String uid, @Field("shell") String shell, Callback<String> cb);


    /**
     * Requires only the email address, sent as a form field.
     */
    @FormUrlEncoded
    @POST("/password/reset/mail")
    void changePswd(@Field("email") String email, Callback<BaseResponse> cb);

    /**
     * The path user_id selects whose blacklist is fetched, and uid/shell identify the caller.
     */
    @GET("/user/{user_id}/blacklist")
    void blackList(@Path("user_id") String user_id, @Query("uid") String uid, @Query("shell") String shell, Callback<BlackResponse> cb);

    /**
     * The profile fields travel in the form body of a PUT, while uid and shell stay in the query
     * string.
     */
    @FormUrlEncoded
    @PUT("/user/{user_id}")
    void updateUser(@Path("user_id") String user_id, @Field("name") String name, @Field("email") String email, @Field("phone") String phone, @Field("daily") String daily, @Query("uid") String uid, @Query("shell") String shell, Callback<BaseResponse> cb);


    /**
     * Mixes body and query parameters: type and coins are form fields, while uid/shell go in the
     * URL.
     */
    @FormUrlEncoded
    @POST("/consume")
    void consumeEnergy(@Field("type") String type, @Field("coins") String coins, @Query("uid") String uid, @Query("shell") String shell, Callback<ConsumeEnergyResponse> cb);

    /**
     * type and dream are sent in the form body, and the caller identity is sent in the query
     * string.
     */
    @FormUrlEncoded
    @POST("/exchange")
    void coinBuy(@Field("type") String type, @Field("dream") String dream, @Query("uid") String uid, @Query("shell") String shell, Callback<BaseResponse> cb);


    /**
     * Posts luckcode as a form field, with the caller's uid/shell in the query.
     */
    @FormUrlEncoded
    @POST("/pet/extract")
    void pickPet(@Field("luckcode") String luckcode, @Query("uid") String uid, @Query("shell") String shell, Callback<PickPetResponse> cb);

    /**
     * The upgrade is requested with a GET, and the pet id is placed in the path.
     */
    @GET("/pet/{pet_id}/upgrade")
    void petUpdate(@Path("pet_id") String pet_id, @Query("uid") String uid, @Query("shell") String shell, Callback<PetUpdateResponse> cb);


}
