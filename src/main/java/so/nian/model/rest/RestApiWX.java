/*
 * Follows the OAuth 2.0 authorization-code pattern: accessToken trades appid, secret and an
 * authorization code, with a grant_type, for an access token. userinfo then takes an access token
 * and an openid as query parameters. Both return Observables that send nothing until subscribed.
 */
package so.nian.model.rest;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

import so.nian.android.model.WXAccessTokenResponse;
import so.nian.android.model.WXUserinfoResponse;

public interface RestApiWX {

    // wx
    @GET("/sns/oauth2/access_token")
    public Observable<WXAccessTokenResponse> accessToken(@Query("appid") String appid,
                                                         @Query("secret") String secret,
                                                         @Query("code") String code,
                                                         @Query("grant_type") String grant_type);

    @GET("/sns/userinfo")
    public Observable<WXUserinfoResponse> userinfo(@Query("access_token") String access_token,
                                                   @Query("openid") String openid);
}
