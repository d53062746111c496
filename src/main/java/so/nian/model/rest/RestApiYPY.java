/*
 * Posts a purge request whose Authorization and Date headers are supplied per call. The target
 * goes in the purge form field, and the result is delivered through a Callback.
 */
package so.nian.model.rest;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

import so.nian.android.datareponse.UpyunPurgeResponse;

public interface RestApiYPY {

    // ypy
    @FormUrlEncoded
    @POST("/purge/")
    void purge(
            @Header("Authorization") String auhtorization,
            @Header("Date") String date,
            @Field("purge") String url,
            Callback<UpyunPurgeResponse> callback);

}
