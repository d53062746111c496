package so.nian.android.datareponse;

/**
 * Which third-party accounts are bound (1) or not (0), with their display names.
 */
public class OAuthInfoResponse {

  public String error;
  public Data data;

  public static class Data {
    public int wechat;
    public int weibo;
    public int QQ;
    public String wechat_username;
    public String weibo_username;
    public String QQ_username;
  }
}
