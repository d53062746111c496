package so.nian.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class StrUtils {

    private static final int NAME_MIN_LENGTH = 2;

    private static final int NAME_MAX_LENGTH = 30;

    private static final Pattern BR = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);

    private static final Pattern TAG = Pattern.compile("<[^>]+>");

    // 话题内容里的图片和记本标记，如 "<image:a.jpg w:720 h:480>"、"<dream:15>"
    private static final Pattern IMAGE_TAG = Pattern.compile("<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern DREAM_TAG = Pattern.compile("<dream:[0-9]*>");

    // 只允许字母、数字、下划线、连字符和汉字
    private static final Pattern NAME_CHARS = Pattern.compile("^[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+$");

    private static final Random random = new Random();

    /**
     * Plain text of a server string: "<br>" becomes a line break, other tags are removed and the
     * common entities are decoded. null gives "".
     */
    public static String deleteHTML(String str) {
        if (str == null) {
            return "";
        }
        String text = BR.matcher(str).replaceAll("\n");
        text = TAG.matcher(text).replaceAll("");
        return text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
    }

    /**
     * The tags in their first order, each only once.
     */
    public static List<String> filterSame2(String[] tags) {
        List<String> list = new ArrayList<>();
        if (tags == null) {
            return list;
        }
        for (String tag : tags) {
            if (!list.contains(tag)) {
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * True when the name is not too long (at most 30 characters, the limit SettingA also checks).
     */
    public static boolean isNameLong(String name) {
        return name.length() <= NAME_MAX_LENGTH;
    }

    /**
     * True when the name is not too short (at least 2 characters).
     */
    public static boolean isNameShort(String name) {
        return name.length() >= NAME_MIN_LENGTH;
    }

    /**
     * True when the name has only letters, digits, "_", "-" and Chinese characters, the same rule
     * as SettingA.stringFilter.
     */
    public static boolean stringFilter(String str) {
        return NAME_CHARS.matcher(str).find();
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomof(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Topic text for sharing: image tags become "[图片]" and dream tags "[记本]", as SearchTagF
     * shows them.
     */
    public static String replaceDreamImageTag(String content) {
        if (content == null) {
            return "";
        }
        String text = IMAGE_TAG.matcher(content).replaceAll("[图片]");
        return DREAM_TAG.matcher(text).replaceAll("[记本]");
    }

    /**
     * Digest of the UTF-8 bytes with the given algorithm ("SHA-256", "MD5"), as lowercase hex.
     */
    public static String Encrypt(String str, String alg) {
        try {
            MessageDigest digest = MessageDigest.getInstance(alg);
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
