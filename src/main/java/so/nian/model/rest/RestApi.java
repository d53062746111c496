/*
 * Declares the client's calls to its own backend as a Retrofit 1 interface. Retrofit generates an
 * implementation that turns each method into one HTTP request: @Path values go into the relative
 * URL, @Query values into the query string, and @Field values into the form-encoded body of
 * @FormUrlEncoded requests. Methods returning an RxJava Observable send their request only when
 * subscribed and emit the parsed response. Void methods that end in a Callback run asynchronously
 * and hand the result or error to it. The interface holds no state, so nearly every call takes the
 * uid and shell pair as explicit query arguments.
 */
package so.nian.model.rest;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

import so.nian.android.datareponse.BlackResponse;
import so.nian.android.datareponse.ConsumeEnergyResponse;
import so.nian.android.datareponse.DiscoverSmallResponse;
import so.nian.android.datareponse.DreamInviteSearchAllResponse;
import so.nian.android.datareponse.DreamStepCardsResponse;
import so.nian.android.datareponse.DreamUsersResponse;
import so.nian.android.datareponse.DreamsResponse;
import so.nian.android.datareponse.DreamsStepsResponse;
import so.nian.android.datareponse.GameoverResponse;
import so.nian.android.datareponse.LikedUserResponse;
import so.nian.android.datareponse.LoginResponse;
import so.nian.android.datareponse.MentionSearchAllResponse;
import so.nian.android.datareponse.NotifyListResponse;
import so.nian.android.datareponse.OAuthInfoResponse;
import so.nian.android.datareponse.OauthBindResponse;
import so.nian.android.datareponse.PetResponse;
import so.nian.android.datareponse.PickPetResponse;
import so.nian.android.datareponse.PostStepResponse;
import so.nian.android.datareponse.SearchDreamResponse;
import so.nian.android.datareponse.SearchStepResponse;
import so.nian.android.datareponse.SearchTagResponse;
import so.nian.android.datareponse.SignUpResponse;
import so.nian.android.datareponse.StepCardResponse;
import so.nian.android.datareponse.StepDetailResponse;
import so.nian.android.datareponse.TagsResponse;
import so.nian.android.datareponse.TopicDreamResponse;
import so.nian.android.datareponse.TopicReplyCommentResponse;
import so.nian.android.datareponse.TopicReplyResponse;
import so.nian.android.datareponse.TopicResponse;
import so.nian.android.datareponse.TopicsResponse;
import so.nian.android.datareponse.UserPetsResponse;
import so.nian.android.datareponse.UserResponse;
import so.nian.android.datareponse.UserSearchResponse;
import so.nian.android.datareponse.UserStepsResponse;
import so.nian.android.datareponse.UserWatchResponse;
import so.nian.android.datareponse.VersionResponse;
import so.nian.android.model.AcceptInviteResponse;
import so.nian.android.model.AuthResponse;
import so.nian.android.model.AutoTagResponse;
import so.nian.android.model.BalanceResponse;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.CostResponse;
import so.nian.android.model.FindContactsResponse;
import so.nian.android.model.HotResponse;
import so.nian.android.model.NotifyResponse;
import so.nian.android.model.PetUpdateResponse;
import so.nian.android.model.ProductsResponse;
import so.nian.android.model.ShopGraduateResponse;
import so.nian.android.model.ShopLeaveResponse;
import so.nian.android.model.ShopPromoteResponse;
import so.nian.android.model.StepLikesResponse;
import so.nian.android.model.UserInfoResponse;
import so.nian.android.model.WechatPayResponse;

/**
 * Each path is relative to the base URL the Retrofit adapter is built with. Paths under /v2 sit
 * beside unversioned ones for the same resources, such as /v2/user/{user_id}/like/dreams next to
 * /user/{user_id}/like/steps, so check which prefix a caller relies on before changing either.
 */
public interface RestApi {

    // Login / Signup
    @FormUrlEncoded
    @POST("/user/login")
    public Observable<LoginResponse> login(@Field("email") String username,
                                           @Field("password") String password);

    /**
     * Callback style: the method returns at once, and Retrofit later passes either a
     * SignUpResponse or the failure to the callback. Retrofit 1 requires the Callback to be the
     * last parameter, and a method cannot both return an Observable and take a Callback. Like
     * login, this call carries no uid or shell.
     */
    @FormUrlEncoded
    @POST("/user/signup")
    public void signUp(@Field("username") String username,
                       @Field("email") String email,
                       @Field("password") String password,
                       @Field("daily") String daily,
                       Callback<SignUpResponse> callback);

    /**
     * Checks a username with only a query parameter and no session pair. Note that the path shape
     * differs from checkEmail below: this one is /user/check, that one is /check/email.
     */
    @GET("/user/check")
    public void checkName(@Query("username") String username,
                          Callback<BaseResponse> callback);

    /**
     * The Observable is cold. Nothing reaches the server until something subscribes, and each
     * further subscription sends the request again.
     */
    @GET("/check/email")
    public Observable<BaseResponse> checkEmail(@Query("email") String email);

    /**
     * Sends only the email as a form field to /password/reset/mail, with no uid or shell, and
     * reports a plain BaseResponse through the callback.
     */
    @FormUrlEncoded
    @POST("/password/reset/mail")
    public void changePswd(@Field("email") String email,
                           Callback<BaseResponse> callback);

    // User
    @GET("/user/{user_id}")
    public Observable<UserResponse> userResponse(@Path("user_id") String userId,
                                                 @Query("uid") String uid,
                                                 @Query("shell") String shell);

    /**
     * This is the same GET as the Observable overload above it. Java tells the two apart by the
     * trailing Callback parameter. In both, user_id in the path picks whose record is fetched,
     * while uid and shell are the usual query pair.
     */
    @GET("/user/{user_id}")
    public void userResponse(@Path("user_id") String userId,
                             @Query("uid") String uid,
                             @Query("shell") String shell,
                             Callback<UserResponse> callback);

    @FormUrlEncoded
    @PUT("/user/{user_id}")
    public void updateUser(@Path("user_id") String userId,
                           @Field("name") String name,
                           @Field("email") String email,
                           @Field("phone") String phone,
                           @Field("daily") String daily,
                           @Query("uid") String uid,
                           @Query("shell") String shell,
                           Callback<BaseResponse> callback);

    /**
     * A form POST whose only body field is password. The session pair still goes in the query
     * string, so one request mixes body and query parameters.
     */
    @FormUrlEncoded
    @POST("/oauth/password/check")
    public Observable<BaseResponse> pswdCheck(@Field("password") String password,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    /**
     * Pages are passed as Strings throughout this interface. Callers convert the page number
     * themselves, for example page 2 is sent as page=2, and Retrofit writes the text as given.
     */
    @GET("/user/search")
    public void userSearchResponse(@Query("keyword") String keyword,
                                   @Query("page") String page,
                                   @Query("uid") String uid,
                                   @Query("shell") String shell,
                                   Callback<UserSearchResponse> callback);

    // Dream Timeline
    @GET("/v2/explore/like")
    public Observable<StepCardResponse> likesResponse(@Query("page") String page,
                                                      @Query("uid") String uid,
                                                      @Query("shell") String shell);

    /**
     * Returns the same StepCardResponse type as likesResponse. The two calls differ only in the
     * last path segment, follow versus like.
     */
    @GET("/v2/explore/follow")
    public Observable<StepCardResponse> followsResponse(@Query("page") String page,
                                                        @Query("uid") String uid,
                                                        @Query("shell") String shell);

    /**
     * Lists a dream's steps from /v2/multidream with an extra sort query next to page. The
     * argument named did fills the dream_id path segment.
     */
    @GET("/v2/multidream/{dream_id}")
    public Observable<DreamStepCardsResponse> dreamSteps(@Path("dream_id") String did,
                                                         @Query("page") String page,
                                                         @Query("sort") String sort,
                                                         @Query("uid") String uid,
                                                         @Query("shell") String shell);

    // Create, Delete, Edit Dream
    @GET("/v2/user/{user_id}/like/dreams")
    public Observable<HotResponse> likeDreams(@Path("user_id") String userId,
                                              @Query("page") String page,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    /**
     * Uses the unversioned path but returns HotResponse, the same type as likeDreams and the
     * discover lists. A screen can therefore render any of them with one response type.
     */
    @GET("/user/{user_id}/following/dreams")
    public Observable<HotResponse> dreamsFollow(@Path("user_id") String userId,
                                                @Query("page") String page,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    /**
     * tags[] is bound to an ArrayList, so Retrofit repeats the field once per element. For
     * example, tags [a, b] become tags[]=a&tags[]=b in the body, and an empty list adds no tags[]
     * field. The image goes under the field name img, whereas updateDream sends it as image, and
     * isPrivate is sent as private.
     */
    @FormUrlEncoded
    @POST("/dream/")
    public Observable<BaseResponse> postDream(@Field("private") String isPrivate,
                                              @Field("title") String title,
                                              @Field("content") String content,
                                              @Field("img") String img,
                                              @Field("tags[]") ArrayList<String> tags,
                                              @Field("permission") String permission,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    /**
     * Follow, unfollow, like, unlike, complete, incomplete and delete on a dream are all plain
     * GETs with no body. The dream id goes in the path and the session pair in the query.
     */
    @GET("/dream/{dream_id}/follow")
    public Observable<BaseResponse> dreamFollow(@Path("dream_id") String did,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    /**
     * Pairs with dreamFollow. The two requests differ only in the final path segment, so the same
     * did, uid and shell arguments work for both.
     */
    @GET("/dream/{dream_id}/unfollow")
    public Observable<BaseResponse> dreamUnfollow(@Path("dream_id") String did,
                                                  @Query("uid") String uid,
                                                  @Query("shell") String shell);

    @GET("/dream/{dream_id}/like")
    public Observable<BaseResponse> dreamLike(@Path("dream_id") String did,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    @GET("/dream/{dream_id}/unlike")
    public Observable<BaseResponse> dreamUnlike(@Path("dream_id") String did,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    /**
     * Marks a dream complete. dreamIncomplete below is its counterpart on the same path with
     * incomplete in place of complete.
     */
    @GET("/dream/{dream_id}/complete")
    public Observable<BaseResponse> dreamComplete(@Path("dream_id") String did,
                                                  @Query("uid") String uid,
                                                  @Query("shell") String shell);

    @GET("/dream/{dream_id}/incomplete")
    public Observable<BaseResponse> dreamIncomplete(@Path("dream_id") String did,
                                                    @Query("uid") String uid,
                                                    @Query("shell") String shell);

    /**
     * Deletion is also a GET, and it only returns BaseResponse. The caller learns the outcome from
     * that response's fields rather than from any data about the removed dream.
     */
    @GET("/dream/{dream_id}/delete")
    public Observable<BaseResponse> dreamDelete(@Path("dream_id") String did,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    /**
     * Edits a dream with the same values postDream sends, but posts them to /dream/{dream_id}/edit
     * and names the picture field image instead of img. The tags[] list is repeated per element in
     * the same way.
     */
    @FormUrlEncoded
    @POST("/dream/{dream_id}/edit")
    public Observable<BaseResponse> updateDream(@Path("dream_id") String did,
                                                @Field("private") String isPrivate,
                                                @Field("title") String title,
                                                @Field("content") String content,
                                                @Field("image") String image,
                                                @Field("tags[]") ArrayList<String> tags,
                                                @Field("permission") String permission,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    /**
     * Parameter names are swapped relative to the wire names. The argument named uid fills the
     * user_id path segment, whose steps are listed, while the argument named vid is sent as the
     * uid query. dreamsallResponse, dreamsSteps, dreamsResponse, userWatch, watchUser, followUser,
     * UnfollowUser, exchange, DreamInviteAll and mentionSearchAll bind their arguments the same
     * way.
     */
    @GET("/v2/user/{user_id}/steps")
    public Observable<UserStepsResponse> userSteps(@Path("user_id") String uid,
                                                   @Query("page") String page,
                                                   @Query("uid") String vid,
                                                   @Query("shell") String shell);

    /**
     * Returns the same DreamsResponse type as dreamsResponse, but from /dreams/front instead of
     * /dreams. The arguments are bound identically.
     */
    @GET("/user/{user_id}/dreams/front")
    public Observable<DreamsResponse> dreamsallResponse(@Path("user_id") String uid,
                                                        @Query("page") String page,
                                                        @Query("uid") String vid,
                                                        @Query("shell") String shell);

    /**
     * Takes no page argument, so a single request returns the whole DreamsStepsResponse from the
     * /topic path.
     */
    @GET("/topic/user/{user_id}/dreams")
    public Observable<DreamsStepsResponse> dreamsSteps(@Path("user_id") String uid,
                                                       @Query("uid") String vid,
                                                       @Query("shell") String shell);

    @GET("/user/{user_id}/dreams")
    public Observable<DreamsResponse> dreamsResponse(@Path("user_id") String uid,
                                                     @Query("page") String page,
                                                     @Query("uid") String vid,
                                                     @Query("shell") String shell);

    /**
     * Returns the dream's followers as a paged UserWatchResponse, the same list type as the
     * friends and fans lists. The page argument selects which slice of followers comes back.
     */
    @GET("/multidream/{dream_id}/followers")
    public Observable<UserWatchResponse> dreamFollowers(@Path("dream_id") String did,
                                                           @Query("page") String page,
                                                           @Query("uid") String uid,
                                                           @Query("shell") String shell);

    /**
     * Same response type and paging as dreamFollowers, read from /likes instead of /followers.
     */
    @GET("/multidream/{dream_id}/likes")
    public Observable<UserWatchResponse> dreamLikers(@Path("dream_id") String did,
                                                         @Query("page") String page,
                                                         @Query("uid") String uid,
                                                         @Query("shell") String shell);

    /**
     * The dream id comes at the end of /multidream/leave/dream/{dream_id} rather than right after
     * /multidream as in the neighbouring calls.
     */
    @GET("/multidream/leave/dream/{dream_id}")
    public Observable<BaseResponse> dreamQuit(@Path("dream_id") String did,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    /**
     * The URL has two path segments. The argument named uid becomes user_id in the path, did
     * becomes dream_id, and vid is sent as the uid query, so swapping uid and vid would send each
     * user to the other place.
     */
    @GET("/multidream/invite/user/{user_id}/dream/{dream_id}")
    public Observable<BaseResponse> dreamInvate(@Path("user_id") String uid,
                                                @Path("dream_id") String did,
                                                @Query("uid") String vid,
                                                @Query("shell") String shell);

    /**
     * dreamUsers and dreamInvateUsers both return DreamUsersResponse. They differ only by the
     * /invite segment in the path.
     */
    @GET("/multidream/{dream_id}/users")
    public Observable<DreamUsersResponse> dreamUsers(@Path("dream_id") String did,
                                                     @Query("page") String page,
                                                     @Query("uid") String vid,
                                                     @Query("shell") String shell);

    @GET("/multidream/{dream_id}/invite/users")
    public Observable<DreamUsersResponse> dreamInvateUsers(@Path("dream_id") String did,
                                                           @Query("page") String page,
                                                           @Query("uid") String vid,
                                                           @Query("shell") String shell);

    /**
     * The bindings run opposite to dreamInvate. Here the argument vid fills the user_id path
     * segment of the user being removed, and uid is sent as the uid query.
     */
    @GET("/multidream/{dream_id}/kick/user/{user_id}")
    public Observable<BaseResponse> removeDreamUsers(@Path("dream_id") String did,
                                                     @Path("user_id") String vid,
                                                     @Query("uid") String uid,
                                                     @Query("shell") String shell);

    /**
     * Joins via a form POST whose single body field is cuid. The dream id goes in the path and the
     * session pair in the query, and the answer has its own AcceptInviteResponse type.
     */
    @FormUrlEncoded
    @POST("/multidream/join/dream/{dream_id}")
    public Observable<AcceptInviteResponse> acceptInvite(@Path("dream_id") String did,
                                                         @Field("cuid") String cuid,
                                                         @Query("uid") String uid,
                                                         @Query("shell") String shell);

    // Dream Step Function
    @GET("/v2/step/{step_id}/like/users")
    public Observable<LikedUserResponse> likedUser(@Path("step_id") String sid,
                                                   @Query("page") String page,
                                                   @Query("uid") String uid,
                                                   @Query("shell") String shell);

    /**
     * Field names do not follow parameter names here. The argument named title is sent as content,
     * the one named content as type, and img as images. updateStep, by contrast, binds content,
     * type and images under matching names, and it targets the step id rather than the dream id.
     */
    @FormUrlEncoded
    @POST("/dream/{dream_id}/step/create")
    public Observable<PostStepResponse> createStep(@Path("dream_id") String did,
                                                   @Field("content") String title,
                                                   @Field("type") String content,
                                                   @Field("images") String img,
                                                   @Query("uid") String uid,
                                                   @Query("shell") String shell);

    /**
     * Posts to the /v2 edit path keyed by step id. It sends the same three form fields createStep
     * sends, and only a BaseResponse comes back.
     */
    @FormUrlEncoded
    @POST("/v2/step/{step_id}/edit")
    public Observable<BaseResponse> updateStep(@Path("step_id") String sid,
                                               @Field("content") String content,
                                               @Field("type") String type,
                                               @Field("images") String images,
                                               @Query("uid") String uid,
                                               @Query("shell") String shell);

    /**
     * Step deletion is an unversioned GET, keyed by the step id in the path.
     */
    @GET("/step/{step_id}/delete")
    public Observable<BaseResponse> stepDelete(@Path("step_id") String sid,
                                               @Query("uid") String uid,
                                               @Query("shell") String shell);


    /**
     * Returns StepLikesResponse from the unversioned path, even though the matching dream list,
     * likeDreams, lives under /v2.
     */
    @GET("/user/{user_id}/like/steps")
    public Observable<StepLikesResponse> likeSteps(@Path("user_id") String userId,
                                                   @Query("page") String page,
                                                   @Query("uid") String uid,
                                                   @Query("shell") String shell);

    /**
     * Step-level like at /step/{step_id}/like. The id passed must be a step id; dreamLike at
     * /dream/{dream_id}/like is the dream-level action.
     */
    @GET("/step/{step_id}/like")
    public Observable<BaseResponse> like(@Path("step_id") String sid,
                                         @Query("uid") String uid,
                                         @Query("shell") String shell);

    @GET("/step/{step_id}/unlike")
    public Observable<BaseResponse> unlike(@Path("step_id") String sid,
                                           @Query("uid") String uid,
                                           @Query("shell") String shell);

    /**
     * Fetches all bindings with only the session pair. OAuthInfoResponse is what oauthUnbind and
     * oauthBind change.
     */
    @GET("/oauth/all")
    public Observable<OAuthInfoResponse> oauthInfo(@Query("uid") String uid,
                                                   @Query("shell") String shell);

    /**
     * The type query selects which binding to remove. oauthBind sends the same type name as a form
     * field, together with auth_id and nickname.
     */
    @GET("/oauth/remove")
    public Observable<BaseResponse> oauthUnbind(@Query("type") String type,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    @FormUrlEncoded
    @POST("/oauth/auth/binding")
    public Observable<BaseResponse> oauthBind(@Field("auth_id") String authId,
                                              @Field("type") String type,
                                              @Field("nickname") String nickname,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    /**
     * Sends only auth_id and type, with no session pair, so it can run before any uid and shell
     * exist.
     */
    @FormUrlEncoded
    @POST("/oauth/check")
    public Observable<BaseResponse> checkOAuthid(@Field("auth_id") String authId, @Field("type") String type);

    /**
     * oauthAttempt and oauthLogin both return OauthBindResponse and neither carries uid or shell.
     * oauthAttempt adds a username field to the auth_id, nickname and type that identify the
     * external account.
     */
    @FormUrlEncoded
    @POST("/oauth/attempt")
    public Observable<OauthBindResponse> oauthAttempt(@Field("username") String username,
                                                      @Field("auth_id") String authId,
                                                      @Field("nickname") String nickname,
                                                      @Field("type") String type);

    @GET("/discover/top")
    public Observable<DiscoverSmallResponse> discoverSmall(@Query("uid") String uid,
                                                           @Query("shell") String shell);

    /**
     * userWatch reads /friends and watchUser reads /fans. Both share UserWatchResponse and the
     * swapped uid/vid binding.
     */
    @GET("/user/{user_id}/friends")
    public Observable<UserWatchResponse> userWatch(@Path("user_id") String uid,
                                                   @Query("page") String page,
                                                   @Query("uid") String vid,
                                                   @Query("shell") String shell);

    @GET("/user/{user_id}/fans")
    public Observable<UserWatchResponse> watchUser(@Path("user_id") String uid,
                                                   @Query("page") String page,
                                                   @Query("uid") String vid,
                                                   @Query("shell") String shell);

    /**
     * Follow and unfollow of a user are GETs on the target user's path. Only the final segment
     * changes between them.
     */
    @GET("/user/{user_id}/follow")
    public Observable<BaseResponse> followUser(@Path("user_id") String uid,
                                               @Query("uid") String vid,
                                               @Query("shell") String shell);

    @GET("/user/{user_id}/unfollow")
    public Observable<BaseResponse> UnfollowUser(@Path("user_id") String uid,
                                                 @Query("uid") String vid,
                                                 @Query("shell") String shell);

    /**
     * Unlike most user-scoped calls, the path id and the uid query are separate arguments named
     * userId and uid, so their order in a call must match.
     */
    @GET("/user/{user_id}/balance")
    public Observable<BalanceResponse> balance(@Path("user_id") String userId,
                                               @Query("uid") String uid,
                                               @Query("shell") String shell);

    /**
     * Takes no parameters at all and returns the same AuthResponse type as upyun below, which adds
     * the session pair.
     */
    @GET("/oauth")
    public Observable<AuthResponse> oauth();

    @GET("/upyun")
    public Observable<AuthResponse> upyun(@Query("uid") String uid,
                                          @Query("shell") String shell);

    @GET("/search/dream")
    public Observable<SearchDreamResponse> searchDream(@Query("keyword") String keyword,
                                                       @Query("page") String page,
                                                       @Query("uid") String uid,
                                                       @Query("shell") String shell);

    /**
     * Dream search uses the unversioned path and SearchDreamResponse. Step search uses /v2 and
     * SearchStepResponse, and both page by keyword.
     */
    @GET("/v2/search/step")
    public Observable<SearchStepResponse> searchStep(@Query("keyword") String keyword,
                                                     @Query("page") String page,
                                                     @Query("uid") String uid,
                                                     @Query("shell") String shell);

    /**
     * Tag autocomplete takes a keyword but no page, so one response covers the suggestions.
     */
    @GET("/tags/autocomplete")
    public Observable<AutoTagResponse> autoTag(@Query("keyword") String keyword,
                                               @Query("uid") String uid,
                                               @Query("shell") String shell);

    /**
     * newestDream, hotDream and recommendDream share HotResponse and identical arguments. Only the
     * path segment differs: newest, ranking or recommend.
     */
    @GET("/discover/newest")
    public Observable<HotResponse> newestDream(@Query("page") String page,
                                               @Query("uid") String uid,
                                               @Query("shell") String shell);

    @GET("/discover/ranking")
    public Observable<HotResponse> hotDream(@Query("page") String page,
                                            @Query("uid") String uid,
                                            @Query("shell") String shell);

    @GET("/discover/recommend")
    public Observable<HotResponse> recommendDream(@Query("page") String page,
                                                  @Query("uid") String uid,
                                                  @Query("shell") String shell);

    @GET("/user/{user_id}/summary")
    public Observable<UserInfoResponse> summary(@Path("user_id") String userId,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    /**
     * Binds an email and password as form fields to the account identified by the uid and shell
     * query pair.
     */
    @FormUrlEncoded
    @POST("/oauth/email/binding")
    public Observable<BaseResponse> oauthBindEmail(@Field("email") String email,
                                                   @Field("password") String password,
                                                   @Query("uid") String uid,
                                                   @Query("shell") String shell);

    @FormUrlEncoded
    @POST("/oauth/login")
    public Observable<OauthBindResponse> oauthLogin(@Field("auth_id") String authId,
                                                    @Field("type") String type);

    /**
     * contacts is a single String field. Any list of contacts must be joined into one value before
     * the call, unlike the tags[] list in postDream, which Retrofit repeats per element.
     */
    @FormUrlEncoded
    @POST("/contact")
    public Observable<FindContactsResponse> findContacts(@Field("contacts") String contacts,
                                                         @Query("page") String page,
                                                         @Query("uid") String uid,
                                                         @Query("shell") String shell);

    /**
     * Searches friends under /v2 with an extra dream_id query and returns
     * DreamInviteSearchAllResponse. mentionSearchAll below uses the unversioned path, has no
     * dream_id, and returns MentionSearchAllResponse.
     */
    @GET("/v2/user/{user_id}/friends/search")
    public Observable<DreamInviteSearchAllResponse> DreamInviteAll(@Path("user_id") String uid,
                                                                   @Query("keyword") String keyword,
                                                                   @Query("dream_id") String did,
                                                                   @Query("page") String page,
                                                                   @Query("uid") String vid,
                                                                   @Query("shell") String shell);

    @GET("/user/{user_id}/friends/search")
    public Observable<MentionSearchAllResponse> mentionSearchAll(@Path("user_id") String uid,
                                                                 @Query("keyword") String keyword,
                                                                 @Query("page") String page,
                                                                 @Query("uid") String vid,
                                                                 @Query("shell") String shell);


    /**
     * Callback style POST to /exchange, sending type and dream as form fields. The exchange method
     * below instead GETs a per-user path.
     */
    @FormUrlEncoded
    @POST("/exchange")
    public void coinBuy(@Field("type") String type,
                        @Field("dream") String dream,
                        @Query("uid") String uid,
                        @Query("shell") String shell,
                        Callback<BaseResponse> callback);

    @GET("/user/{user_id}/exchange")
    public Observable<BaseResponse> exchange(@Path("user_id") String uid,
                                             @Query("uid") String vid,
                                             @Query("shell") String shell);

    /**
     * The two settings are ints. Retrofit writes them as text, so for example 1 and 0 are sent as
     * find_by_phone=1 and find_by_weibo=0.
     */
    @FormUrlEncoded
    @POST("/user/private/setting")
    public Observable<BaseResponse> findSetting(@Field("find_by_phone") int find_by_phone,
                                                @Field("find_by_weibo") int find_by_weibo,
                                                @Query("uid") String vid,
                                                @Query("shell") String shell);

    /**
     * There are two methods named notify. Java picks one by argument count: four strings reach
     * /v2/notify with a type and page, while the two-string overload reaches /letter/list and
     * returns NotifyResponse.
     */
    @GET("/v2/notify")
    public Observable<NotifyListResponse> notify(@Query("type") String type,
                                                 @Query("page") String page,
                                                 @Query("uid") String vid,
                                                 @Query("shell") String shell);

    /**
     * Like oauth, this call has no parameters and no session pair.
     */
    @GET("/version")
    public Observable<VersionResponse> version();

    @GET("/letter/list")
    public Observable<NotifyResponse> notify(@Query("uid") String vid,
                                             @Query("shell") String shell);

    /**
     * Returns a step's comments from /v2, paged and sorted by the page and sort queries. The
     * argument named vid is sent as uid.
     */
    @GET("/v2/step/{step_id}/comments")
    public Observable<StepDetailResponse> stepdetail(@Path("step_id") String sid,
                                                     @Query("page") String page,
                                                     @Query("sort") String sort,
                                                     @Query("uid") String vid,
                                                     @Query("shell") String shell);

    /**
     * The path takes a comment id, not a step id. Passing the step id that stepdetail used would
     * target a different resource.
     */
    @GET("/step/comment/{comment_id}/delete")
    public Observable<BaseResponse> stepCommentDelete(@Path("comment_id") String cid,
                                                      @Query("uid") String vid,
                                                      @Query("shell") String shell);

    /**
     * The step id goes in the path, but dream_id travels as a form field beside content and type.
     */
    @FormUrlEncoded
    @POST("/v2/step/{step_id}/comment")
    public Observable<BaseResponse> stepComment(@Path("step_id") String sid,
                                                @Field("content") String content,
                                                @Field("dream_id") String did,
                                                @Field("type") String type,
                                                @Query("uid") String vid,
                                                @Query("shell") String shell);

    /**
     * payAli and payWechat send the same five form fields: price, coins, type, stepid and
     * receiver. All values are Strings. Only the order path and the response type differ,
     * BaseResponse here versus WechatPayResponse.
     */
    @FormUrlEncoded
    @POST("/payment/alipay/order")
    public Observable<BaseResponse> payAli(@Field("price") String price,
                                           @Field("coins") String coins,
                                           @Field("type") String type,
                                           @Field("stepid") String stepid,
                                           @Field("receiver") String receiver,
                                           @Query("uid") String vid,
                                           @Query("shell") String shell);

    @FormUrlEncoded
    @POST("/payment/wxpay/order")
    public Observable<WechatPayResponse> payWechat(@Field("price") String price,
                                                   @Field("coins") String coins,
                                                   @Field("type") String type,
                                                   @Field("stepid") String stepid,
                                                   @Field("receiver") String receiver,
                                                   @Query("uid") String vid,
                                                   @Query("shell") String shell);

    /**
     * Follows a topic tag by form POST. The tag and a type value go in the body, and the session
     * pair in the query.
     */
    @FormUrlEncoded
    @POST("/topic/tag/follow")
    public Observable<BaseResponse> topicTagFollow(@Field("tag") String tag,
                                                   @Field("type") String type,
                                                   @Query("uid") String vid,
                                                   @Query("shell") String shell);

    @GET("/shop/products")
    public Observable<ProductsResponse> products(@Query("uid") String vid,
                                                 @Query("shell") String shell);

    /**
     * Buys by a product code sent as a form field and returns CostResponse. The products GET above
     * lists what can be bought.
     */
    @FormUrlEncoded
    @POST("/shop/buy")
    public Observable<CostResponse> buyProduct(@Field("code") String code,
                                               @Query("uid") String vid,
                                               @Query("shell") String shell);

    /**
     * floatPetNum and floatPetAdd are GETs on /plankton that differ only by the all or increase
     * segment.
     */
    @GET("/plankton/all")
    public Observable<BaseResponse> floatPetNum(@Query("uid") String vid,
                                                @Query("shell") String shell);

    @GET("/plankton/increase")
    public Observable<BaseResponse> floatPetAdd(@Query("uid") String vid,
                                                @Query("shell") String shell);

    /**
     * gameUnlock and gameOver carry only the session pair. gameOver alone returns its own
     * GameoverResponse.
     */
    @GET("/game/unlock")
    public Observable<BaseResponse> gameUnlock(@Query("uid") String vid,
                                               @Query("shell") String shell);

    @GET("/game/over")
    public Observable<GameoverResponse> gameOver(@Query("uid") String vid,
                                                 @Query("shell") String shell);

    /**
     * The three /shop GETs, leave, graduate and promote, take only the session pair. Each returns
     * its own response type.
     */
    @GET("/shop/leave")
    public Observable<ShopLeaveResponse> shopLeave(@Query("uid") String vid,
                                                   @Query("shell") String shell);

    @GET("/shop/graduate")
    public Observable<ShopGraduateResponse> shopGraduate(@Query("uid") String vid,
                                                         @Query("shell") String shell);

    @GET("/shop/promote")
    public Observable<ShopPromoteResponse> shopPromote(@Query("uid") String vid,
                                                       @Query("shell") String shell);

    /**
     * blackAdd and blackRemove send the target user as the single form field, on separate add and
     * remove paths.
     */
    @FormUrlEncoded
    @POST("/blacklist/add")
    public Observable<BaseResponse> blackAdd(@Field("user") String user,
            @Query("uid") String vid,
            @Query("shell") String shell);

    @FormUrlEncoded
    @POST("/blacklist/remove")
    public Observable<BaseResponse> blackRemove(@Field("user") String user,
            @Query("uid") String vid,
            @Query("shell") String shell);

    /**
     * The blacklist is read in callback style. Its user_id path and uid query are separate
     * arguments, user_id and vid.
     */
    @GET("/user/{user_id}/blacklist")
    public void blackList(@Path("user_id") String user_id,
                          @Query ("uid") String vid,
                          @Query ("shell") String shell,
                          Callback<BlackResponse> callback);

    /**
     * Callback style POST sending type and coins as form fields. The ConsumeEnergyResponse arrives
     * through the callback.
     */
    @FormUrlEncoded
    @POST("/consume")
    public void consumeEnergy(@Field("type") String type,
                              @Field("coins") String coins,
                              @Query("uid") String vid,
                              @Query("shell") String shell,
                              Callback<ConsumeEnergyResponse> callback);

    /**
     * Mixes body and query. luckcode goes in the POST body, while tag joins uid and shell in the
     * query string. Leaving out public changes nothing, because interface methods are implicitly
     * public.
     */
    @FormUrlEncoded
    @POST("/pet/extract")
    void pickPet(@Field("luckcode") String luckcode,
                 @Query("tag") String tag,
                 @Query("uid") String vid,
                 @Query("shell") String shell,
                 Callback<PickPetResponse> callback);

    /**
     * Lists pets with only the session pair. userPetsResponse further down pages through the pets
     * of the user named in the path.
     */
    @GET("/pets")
    void petsResponse(@Query("uid") String vid,
                      @Query("shell") String shell,
                      Callback<PetResponse> callback);

    /**
     * The upgrade is a GET keyed by the pet id in the path. The result comes back as
     * PetUpdateResponse through the callback.
     */
    @GET("/pet/{pet_id}/upgrade")
    void petUpdate(@Path("pet_id") String petId,
                   @Query("uid") String uid,
                   @Query("shell") String shell,
                   Callback<PetUpdateResponse> callback);

    /**
     * The path id and the uid query are separate arguments here too, userId and uid, and page
     * selects the slice returned.
     */
    @GET("/user/{user_id}/pets")
    void userPetsResponse(@Path("user_id") String userId,
                          @Query("page") String page,
                          @Query("uid") String uid,
                          @Query("shell") String shell,
                          Callback<UserPetsResponse> callback);

    //-----------------------------------话题-----------------------------------

    /**
     * Topics and answers share one id space, so the vote, delete and detail calls below take
     * either kind of id.
     */
    @GET("/topic/{id}")
    public Observable<TopicResponse> topic(@Path("id") String id,
                                           @Query("uid") String uid,
                                           @Query("shell") String shell);

    @GET("/topics")
    public Observable<TopicsResponse> topicAll(@Query("page") String page,
                                               @Query("uid") String uid,
                                               @Query("shell") String shell);

    /**
     * Topics under the tags the user follows.
     */
    @GET("/user/{user_id}/topics/follow")
    public Observable<TopicsResponse> topicFollow(@Path("user_id") String userId,
                                                  @Query("page") String page,
                                                  @Query("uid") String uid,
                                                  @Query("shell") String shell);

    /**
     * The user's own questions (type "topic"); myTopicReply reads the same path with type
     * "reply" for the user's answers.
     */
    @GET("/user/{user_id}/topics")
    public Observable<TopicsResponse> myTopic(@Path("user_id") String userId,
                                              @Query("type") String type,
                                              @Query("page") String page,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    @GET("/user/{user_id}/topics")
    public Observable<TopicReplyResponse> myTopicReply(@Path("user_id") String userId,
                                                       @Query("type") String type,
                                                       @Query("page") String page,
                                                       @Query("uid") String uid,
                                                       @Query("shell") String shell);

    @GET("/topic/{id}/answers/hot")
    public Observable<TopicReplyResponse> topicReplyHot(@Path("id") String id,
                                                        @Query("page") String page,
                                                        @Query("uid") String uid,
                                                        @Query("shell") String shell);

    @GET("/topic/{id}/answers/new")
    public Observable<TopicReplyResponse> topicReplyNew(@Path("id") String id,
                                                        @Query("page") String page,
                                                        @Query("uid") String uid,
                                                        @Query("shell") String shell);

    @GET("/topic/answer/{id}/comments")
    public Observable<TopicReplyCommentResponse> topicReplyComments(@Path("id") String id,
                                                                    @Query("page") String page,
                                                                    @Query("uid") String uid,
                                                                    @Query("shell") String shell);

    /**
     * The card of a dream that a topic names with a <dream:ID> token.
     */
    @GET("/topic/dream/{dream_id}")
    public Observable<TopicDreamResponse> topicDream(@Path("dream_id") String dreamId,
                                                     @Query("uid") String uid,
                                                     @Query("shell") String shell);

    @GET("/search/tag")
    public Observable<SearchTagResponse> searchTag(@Query("keyword") String keyword,
                                                   @Query("page") String page,
                                                   @Query("uid") String uid,
                                                   @Query("shell") String shell);

    @GET("/user/{user_id}/tags/follow")
    public Observable<TagsResponse> tagsFollow(@Path("user_id") String userId,
                                               @Query("page") String page,
                                               @Query("uid") String uid,
                                               @Query("shell") String shell);

    @GET("/topic/{id}/vote/up")
    public Observable<BaseResponse> voteUp(@Path("id") String id,
                                           @Query("uid") String uid,
                                           @Query("shell") String shell);

    @GET("/topic/{id}/vote/up/cancel")
    public Observable<BaseResponse> voteUpDel(@Path("id") String id,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    @GET("/topic/{id}/vote/down")
    public Observable<BaseResponse> voteDown(@Path("id") String id,
                                             @Query("uid") String uid,
                                             @Query("shell") String shell);

    @GET("/topic/{id}/vote/down/cancel")
    public Observable<BaseResponse> voteDownDel(@Path("id") String id,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    /**
     * deleteTopic, deleteTopicReply and topicDel all delete a topic or an answer by its id.
     */
    @GET("/topic/{id}/delete")
    public Observable<BaseResponse> deleteTopic(@Path("id") String id,
                                                @Query("uid") String uid,
                                                @Query("shell") String shell);

    @GET("/topic/{id}/delete")
    public Observable<BaseResponse> deleteTopicReply(@Path("id") String id,
                                                     @Query("uid") String uid,
                                                     @Query("shell") String shell);

    @GET("/topic/{id}/delete")
    public Observable<BaseResponse> topicDel(@Path("id") String id,
                                             @Query("uid") String uid,
                                             @Query("shell") String shell);

    /**
     * Deletes a comment under an answer.
     */
    @GET("/topic/comment/{id}/delete")
    public Observable<BaseResponse> topicReplyDel(@Path("id") String id,
                                                  @Query("uid") String uid,
                                                  @Query("shell") String shell);

    /**
     * Comments on an answer; data is the new comment's id.
     */
    @FormUrlEncoded
    @POST("/topic/answer/{id}/comment")
    public Observable<BaseResponse> comment(@Path("id") String id,
                                            @Field("content") String content,
                                            @Query("uid") String uid,
                                            @Query("shell") String shell);

    /**
     * Tells the @-mentioned users of an answer or a comment; the unused id is null and so not
     * sent.
     */
    @FormUrlEncoded
    @POST("/topic/mention")
    public Observable<BaseResponse> commentAt(@Field("answer_id") String answerId,
                                              @Field("comment_id") String commentId,
                                              @Field("names[]") ArrayList<String> names,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    /**
     * Posts a question (type "question", no questionId) or an answer to questionId (type
     * "answer"); data is the new id.
     */
    @FormUrlEncoded
    @POST("/topic")
    public Observable<BaseResponse> postTopic(@Field("title") String title,
                                              @Field("content") String content,
                                              @Field("tags[]") ArrayList<String> tags,
                                              @Field("type") String type,
                                              @Field("question_id") String questionId,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    @FormUrlEncoded
    @POST("/topic/{id}/edit")
    public Observable<BaseResponse> topicEdit(@Path("id") String id,
                                              @Field("title") String title,
                                              @Field("content") String content,
                                              @Field("tags[]") ArrayList<String> tags,
                                              @Query("uid") String uid,
                                              @Query("shell") String shell);

    /**
     * Buys the key that lets the user post topics.
     */
    @GET("/passport/exchange")
    public Observable<BaseResponse> passportExchange(@Query("uid") String uid,
                                                     @Query("shell") String shell);
}
