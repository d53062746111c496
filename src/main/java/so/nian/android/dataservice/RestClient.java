package so.nian.android.dataservice;

import retrofit.RestAdapter;

import so.nian.model.rest.RestApi;
import so.nian.model.rest.RestApiWX;
import so.nian.model.rest.RestApiXL;
import so.nian.model.rest.RestApiYPY;

/**
 * Holds one Retrofit service per remote host, built once in the static initializer when the class
 * loads; every accessor returns that same shared instance.
 */
public class RestClient {
  /**
   * The server that stands in for every host of the app when the system property "nian.server"
   * is set, e.g. "http://127.0.0.1:8080"; unset, the hosts below are used as written.
   */
  public static final String SERVER = System.getProperty("nian.server");

  private static RestService apiExpired;
  private static RestService apiMsg;
  private static RestApiYPY apiYPY;
  private static RestApiWX apiWX;
  private static RestApiXL apiXL;
  private static RestApi api;

  static {
    // Each host gets its own adapter because a RestAdapter is bound to a single endpoint; calls on
    // one interface can only reach its own host.
    RestAdapter.Builder builderExpired = new RestAdapter.Builder().setEndpoint(url("http://service.example/api"));
    RestAdapter.Builder builderMsg = new RestAdapter.Builder().setEndpoint(url("http://api.service.example"));
    RestAdapter.Builder builderYPY = new RestAdapter.Builder().setEndpoint("http://purge.upyun.com");
    RestAdapter.Builder builderWX = new RestAdapter.Builder().setEndpoint("https://api.weixin.qq.com");
    RestAdapter.Builder builderXL = new RestAdapter.Builder().setEndpoint("https://api.weibo.com");
    RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(url("http://api.service.example"));
    apiExpired = builderExpired.build().create(RestService.class);
    apiMsg = builderMsg.build().create(RestService.class);
    apiYPY = builderYPY.build().create(RestApiYPY.class);
    apiWX = builderWX.build().create(RestApiWX.class);
    apiXL = builderXL.build().create(RestApiXL.class);
    api = builder.build().create(RestApi.class);
  }

  /**
   * The given URL of one of the app's own hosts, moved to SERVER when that is set: the scheme and
   * host are replaced and the path is kept.
   */
  public static String url(String url) {
    if (SERVER == null) {
      return url;
    }
    int pathStart = url.indexOf('/', url.indexOf("//") + 2);
    return SERVER + (pathStart < 0 ? "" : url.substring(pathStart));
  }

  public static RestService apiExpired () {
    return apiExpired;
  }

  /**
   * The chat host: connect, long-poll and leave.
   */
  public static RestService apiMsg () {
    return apiMsg;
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
