/*
 * Builds image and share URLs by string concatenation on fixed hosts. Image addresses start from
 * endPointIMG, which is resolved once at class load through RestClient.url. Each then adds a
 * folder, the file or id, and a variant suffix after "!". Share links use a fixed web host
 * instead. The 512x and step helpers reuse the static StringBuilder sb, clearing it first, so
 * their results come from one buffer shared across calls.
 */
package so.nian.util;

import so.nian.android.dataservice.RestClient;

public class URLUtils {

    public static final String endPoint = "http://api.app.example";

    /**
     * Cleared at the start of each builder method that uses it; it holds no value between calls.
     */
    private static StringBuilder sb = new StringBuilder();

    public static final String endPointOLD = "http://app.example/api";

    public static final String endPointXL = "https://api.weibo.com";

    public static final String endPointWX = "https://api.weixin.qq.com";

    public static final String endPointYPY = "http://purge.upyun.com";

    // 图片服务器（跟随 RestClient 的服务器设置）
    public static final String endPointIMG = RestClient.url("http://img.app.example");

    public static String getCover(String url) {
        // Null or empty input falls back to a default background image, whose suffix uses a |
        // separator instead of !.
        if (url == null || url.length() == 0) {
            return endPointIMG + "/images/bg.png|cover";
        } else {
            return endPointIMG + "/cover/" + url + "!cover";
        }
    }

    public static String getChatImage(String uid, String lastdate) {
        return endPointIMG + "/circle/" + uid + "_" + lastdate + ".png";
    }

    public static String getChatImageMerge(String before, String after) {
        // Returns only a file name with no host; getChatIMGWithoutPNG can add the host and circle
        // folder.
        return before + "_" + after + ".png";
    }

    public static String getChatIMGWithoutPNG(String url) {
        return endPointIMG + "/circle/" + url;
    }

    public static String getPetImage(String id) {
        return endPointIMG + "/pets/" + id + "!d";
    }

    public static String getPetImageGrey(String id) {
        return endPointIMG + "/pets/" + id.replace(".png", "@Grey.png")
                + "!d";
    }

    // 用于梦境分享的URL
    public static String getDreamShare(String dreamid) {
        // Unlike the image URLs, this uses a fixed host rather than endPointIMG.
        String url = "http://app.example/m/dream/" + dreamid;
        return url;
    }

    // 用于用户头像取值
    public static String getHead(String uid) {
        return endPointIMG + "/head/" + uid + ".jpg";
    }

    public static String getDreamImage(String file) {
        return endPointIMG + "/dream/" + file + "!200x";
    }

    public static String getDreamImage512x(String file) {
        sb.delete(0, sb.length());
        return sb.append(endPointIMG + "/dream/").append(file)
                .append("!512x").toString();
    }

    public static String getStep512x(String file) {
        sb.delete(0, sb.length());
        return sb.append(endPointIMG + "/step/").append(file)
                .append("!512x").toString();
    }

    public static String getStep256xx(String file) {
        sb.delete(0, sb.length());
        return sb.append(endPointIMG + "/step/").append(file)
                .append("!256xx").toString();
    }

    public static String getStep168xx(String file) {
        sb.delete(0, sb.length());
        return sb.append(endPointIMG + "/step/").append(file)
                .append("!168xx").toString();
    }

    public static String getStep168x2(String file) {
        sb.delete(0, sb.length());
        return sb.append(endPointIMG + "/step/").append(file)
                .append("!168x2").toString();
    }

    public static String getStep168x3(String file) {
        sb.delete(0, sb.length());
        return sb.append(endPointIMG + "/step/").append(file)
                .append("!168x3").toString();
    }

    // 话题里的图片，上传在 bbs/ 下
    public static String getTopicImage(String file) {
        return endPointIMG + "/bbs/" + file;
    }

    // 用于话题分享的URL
    public static String getTopicShare(String topicid) {
        return "http://app.example/m/topic/" + topicid;
    }

}
