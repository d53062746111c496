package so.nian.android.dataservice;

import retrofit.RestAdapter;

import so.nian.model.rest.RestApi;
import so.nian.model.rest.RestApiExpired;
import so.nian.model.rest.RestApiWX;
import so.nian.model.rest.RestApiXL;
import so.nian.model.rest.RestApiYPY;

/**
 * Holds one Retrofit service per remote host, built once in the static initializer when the class
 * loads; every accessor returns that same shared instance.
 */
public class RestClient {
  private static RestApiExpired apiExpired;
  private static RestApiYPY apiYPY;
  private static RestApiWX apiWX;
  private static RestApiXL apiXL;
  private static RestApi api;

  static {
    // Each host gets its own adapter because a RestAdapter is bound to a single endpoint; calls on
    // one interface can only reach its own host.
    RestAdapter.Builder builderExpired = new RestAdapter.Builder().setEndpoint("http://service.example/api");
    RestAdapter.Builder builderYPY = new RestAdapter.Builder().setEndpoint("http://purge.upyun.com");
    RestAdapter.Builder builderWX = new RestAdapter.Builder().setEndpoint("https://api.weixin.qq.com");
    RestAdapter.Builder builderXL = new RestAdapter.Builder().setEndpoint("https://api.weibo.com");
    RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint("http://api.service.example");
    apiExpired = builderExpired.build().create(RestApiExpired.class);
    apiYPY = builderYPY.build().create(RestApiYPY.class);
    apiWX = builderWX.build().create(RestApiWX.class);
    apiXL = builderXL.build().create(RestApiXL.class);
    api = builder.build().create(RestApi.class);
  }

  public static RestApiExpired apiExpired () {
    return apiExpired;
  }

  public static RestApiYPY apiYPY () {
    return apiYPY;
  }

  public static RestApiWX apiWX () {
    return apiWX;
  }

  public static RestApiXL apiXL () {
    return apiXL;
  }

  public static RestApi api () { return api; }
}
