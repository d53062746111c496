/*
 * Fetches one external user profile by GET, passing source, access_token and uid as query
 * parameters, and emits the parsed XLUserinfoResponse on subscription.
 */
package so.nian.model.rest;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

import so.nian.android.model.XLUserinfoResponse;

public interface RestApiXL {

    // xl
    @GET("/2/users/show.json")
    public Observable<XLUserinfoResponse> userinfoXL(@Query("source") String src,
                                                     @Query("access_token") String accessToken,
                                                     @Query("uid") String uid);
}
