/*
 * Declares two requests against .php endpoints: a form POST that changes a cover and reports
 * through a String-typed Callback, and a parameterless news GET.
 */
package so.nian.model.rest;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

import rx.Observable;

import so.nian.android.datareponse.NewsResponse;

public interface RestApiExpired {

    /**
     * uid and shell are sent here as form fields in the body, not as query parameters as in
     * RestApi.
     */
    @FormUrlEncoded
    @POST("/change_cover.php")
    void changeCover(@Field("cover") String cover,
                     @Field("uid") String uid,
                     @Field("shell") String shell,
                     Callback<String> callback);

    //新闻
    @GET("/news.php")
    public Observable<NewsResponse> newsHome();
}
