/*
 * Holds an app ID and secret pair for each of three login services in public mutable fields, and
 * toString prints every pair in full.
 */
package so.nian.util;

public class AuthKey {
    public Auth wechat;
    public Auth weibo;
    public Auth qq;

    @Override
    public String toString() {
        return "Data{wechat=" + wechat + ", weibo=" + weibo + ", qq=" + qq + '}';
    }

    public static class Auth {
        public String appid;
        public String appsecret;

        @Override
        public String toString() {
            return "Auth{appid='" + appid + '\'' + ", appsecret='" + appsecret + '\'' + '}';
        }
    }

}
