/*
 * Static helpers that persist the signed-in user's profile, login pair, unread-notice counters,
 * chat state and a few flags in Android SharedPreferences, one getter and setter pair per key.
 * Every call reopens the named preference file with MODE_MULTI_PROCESS instead of caching a
 * handle, so a value written through one pair is read back by any caller of its getter. Three
 * files are used: NIANUSERDATA holds only uid and shell, CHAT_CONETNT holds only the chat image
 * content, and NIANUSERINFO holds everything else. A missing key never yields null; each getter
 * supplies its own default, and those defaults differ from key to key.
 */
package so.nian.android.dataservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * No instance state: the class is only a namespace for key constants and static accessors, and
 * each call needs a non-null Context to reach the preference files.
 */
public class DataClient {
    /**
     * Name of the preference file behind most accessors; changing this string leaves earlier
     * stored values in the old file, unreachable.
     */
    public static final String NIANUSERINFO = "nianuserinfo";
    /**
     * Separate file holding just the uid and shell pair that hasUser checks.
     */
    public static final String NIANUSERDATA = "nianuserdata";
    /**
     * File used only by the chat image content pair.
     */
    public static final String CHAT_CONETNT = "chatcontent";
    // 关注数
    public static final String NIANUSERINFO_FOLLOWS = "items";
    // 粉丝数
    public static final String NIANUSERINFO_FOLLOWED = "followed";
    // 封面
    public static final String NIANUSERINFO_COVER = "cover";
    /**
     * Key for shell, stored in NIANUSERDATA rather than NIANUSERINFO despite its prefix; setShell
     * and getShell both open that file.
     */
    public static final String NIANUSERINFO_SHELL = "shell";
    //头像路径
    public static final String NIANUSERINFO_HEADIMG_PATH = "headimgpath";
    // 用户id
    public static final String NIANUSERINFO_UID = "uid";
    // 手机
    public static final String NIANUSERINFO_PHONE = "phone";
    // 邮箱
    public static final String NIANUSERINFO_EMAIL = "email";
    // 性别
    public static final String NIANUSERINFO_GENDER = "gender";
    // 等级
    public static final String NIANUSERINFO_LEVEL = "level";
    // 贝币
    public static final String NIANUSERINFO_COIN = "coin";
    // 头像个签
    public static final String NIANUSERINFO_HEAD_SIGN = "HeadSignature";
    //昵称
    public static final String NIANUSERINFO_NAME = "name";


  /**
   *
   * 未读提醒
   */
    public static final String NIAN_MSG_REPLY = "notice_reply";
    /**
     * Unread-notice counters are stored as strings and read back with a default of "0", so callers
     * get a numeric string even before anything was written.
     */
    public static final String NIAN_MSG_LIKE = "notice_like";
    public static final String NIAN_MSG_NEWS = "notice_news";
    /**
     * A boolean flag rather than a counter; isMsgRead treats a missing value as true.
     */
    public static final String NIAN_MSG_READ = "msg_read";

    //聊天内容保存

    public static final String NIAN_MSG_IMGCONTNT = "nian_msg_imgcontnt";
    /**
     * Stored as an int; getMsgConnectStateNow returns -1 when nothing was written, which reads the
     * same as a stored -1.
     */
    public static final String NIAN_MSG_CONNECT_STATE_NOW = "nian_msg_connect_state_now";
    public static final String NIAN_MSG_CONNECT_STATE_AVAILABLE = "nian_msg_connect_state_available";
    /**
     * The stored key is msg_shell_id, different from the constant's name; keeping the string
     * unchanged keeps existing values readable.
     */
    public static final String NIAN_MSG_SID = "msg_shell_id";
    public static final String NIAN_MSG_UPDATE_IN_UI = "nian_msg_update_in_ui";

   /**
    * Key for the uid of the user currently being chatted with; reads as an empty string when none
    * is stored.
    */
   public static final String NIAN_MSG_CURRENT_USER = "nian_msg_current_user";

  /**
   * 关注数[follws]
   */
    public static void setFollows(Context context, String data) {
        // A fresh SharedPreferences handle per call; every accessor below repeats this pattern.
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // commit() blocks until the write reaches disk, so the calling thread waits on file I/O;
        // the value lands under the key string "items".
        preferences.edit().putString(NIANUSERINFO_FOLLOWS, data).commit();
    }
    public static String getFollows(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // Empty string when never set, which cannot be told apart from a stored empty string.
        return preferences.getString(NIANUSERINFO_FOLLOWS, "");
    }
  /**
   * 粉丝数[followed]
   */
    public static void setFollowed(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // Under the SharedPreferences contract, passing null as data removes the key, after which
        // getFollowed returns the "" default again.
        preferences.edit().putString(NIANUSERINFO_FOLLOWED, data).commit();
    }
    public static String getFollowed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIANUSERINFO_FOLLOWED, "");
    }

  /**
   * 封面
   */
    public static void setCover(Context context, String data) {
        // Same file and same write style as the follow counts; only the key differs.
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_COVER, data).commit();
    }
    public static String getCover(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIANUSERINFO_COVER, "");
    }

  /**
   * 手机号
   */
    public static void setPhone(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_PHONE, data).commit();
    }
    public static String getPhone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIANUSERINFO_PHONE, "");
    }
  /**
   * 性别
   */
    public static void setGender(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_GENDER, data).commit();
    }
    public static String getGender(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // Gender is kept as free text; nothing here limits which values are stored.
        return preferences.getString(NIANUSERINFO_GENDER, "");
    }
  /**
   * 等级
   */
    public static void setLevel(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_LEVEL, data).commit();
    }
    public static String getLevel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // Level is stored as a string, not an int, so any numeric handling is left to the caller.
        return preferences.getString(NIANUSERINFO_LEVEL, "");
    }
    /**
     * Coin is the only profile value stored as an int, defaulting to 0; getInt throws
     * ClassCastException if a non-int value sits under "coin".
     */
    public static int getCoin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getInt(NIANUSERINFO_COIN, 0);
    }
    public static void setCoin(Context context,int coin){
      SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
      // apply() updates the in-memory map at once and writes to disk in the background, unlike the
      // commit() calls elsewhere, so a getCoin right after in the same process already sees the
      // new value.
      preferences.edit().putInt(NIANUSERINFO_COIN,coin).apply();
    }
    //设置和获取个签
    public static String getHeadSignature(Context context){
      SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
      // Defaults to "0" rather than "" like the other profile strings, so an unset signature still
      // reads as a non-empty string.
      return preferences.getString(NIANUSERINFO_HEAD_SIGN,"0");
    }
    public static void setHeadSignature(Context context,String sign){
      SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
      // Also written with apply(), so the disk write happens asynchronously.
      preferences.edit().putString(NIANUSERINFO_HEAD_SIGN,sign).apply();
    }

  /**
   * 昵称
   */
    public static void setName(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_NAME, data).commit();
    }
    public static String getName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIANUSERINFO_NAME, "");
    }
  /**
   * 邮箱
   */
    public static void setEmail(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_EMAIL, data).commit();
    }
    public static String getEmail(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIANUSERINFO_EMAIL, "");
    }
  /**
   * shell
   */
    public static void setShell(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERDATA,
                Context.MODE_MULTI_PROCESS);
        // Goes to NIANUSERDATA, the same file as the uid, so both halves of the login pair live
        // together.
        preferences.edit().putString(NIANUSERINFO_SHELL, data).commit();
    }
    public static String getShell(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERDATA,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIANUSERINFO_SHELL, "");
    }
  /**
   * uid
   */
    public static void setUID(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERDATA,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_UID, data).commit();
    }
    public static String getUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERDATA,
                Context.MODE_MULTI_PROCESS);
        // Returns "" when no uid is stored; hasUser depends on that empty default.
        return preferences.getString(NIANUSERINFO_UID, "");
    }
  /**
   * uid 和 shell 均非空时视为有用户
   */
    public static boolean hasUser(Context context){
        // Both values must be non-empty: uid "42" with shell "" gives false, and only when both
        // lengths exceed 0 is the result true; the getters fall back to "" when unset, so length()
        // never receives null.
        if (getUID(context).length()>0&&getShell(context).length()>0)
            return true;
        else
            return false;
    }

    /**
     * The notice counters below are written to NIANUSERINFO alongside the profile fields.
     */
    public static void setMsgReply(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIAN_MSG_REPLY, data).commit();
    }

    public static String getMsgReply(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIAN_MSG_REPLY, "0");
    }

    public static void setMsgLike(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIAN_MSG_LIKE, data).commit();
    }

    /**
     * Same "0" default as the reply counter, so an unread count is readable before any notice
     * arrives.
     */
    public static String getMsgLike(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIAN_MSG_LIKE, "0");
    }

    public static void setMsgNews(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIAN_MSG_NEWS, data).commit();
    }

    public static String getMsgNews(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(NIAN_MSG_NEWS, "0");
    }
    /**
     * Plain boolean flag stored with commit().
     */
    public static void setMsgRead(Context context, boolean data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(NIAN_MSG_READ, data).commit();
    }

    public static boolean isMsgRead(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // A missing value counts as read (true), so no unread marker appears until false is
        // stored.
        return preferences.getBoolean(NIAN_MSG_READ, true);
    }


    public static void setMsgConnectStateNow(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putInt(NIAN_MSG_CONNECT_STATE_NOW, data).commit();
    }

    /**
     * Written only through putInt in setMsgConnectStateNow, which keeps the stored type matching
     * this getInt read.
     */
    public static int getMsgConnectStateNow(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        return preferences.getInt(NIAN_MSG_CONNECT_STATE_NOW, -1);
    }
    public static void setMsgConnectStateAvailable(Context context, boolean data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(NIAN_MSG_CONNECT_STATE_AVAILABLE, data).commit();
    }
    public static boolean getMsgConnectStateAvailable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // Defaults to true, so the connection counts as available until false is stored.
        return preferences.getBoolean(NIAN_MSG_CONNECT_STATE_AVAILABLE, true);
    }
    public static void setMsgSid(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIAN_MSG_SID, data).commit();
    }
    public static String getMsgSid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // Empty string when no shell id has been stored.
        return preferences.getString(NIAN_MSG_SID, "");
    }

    public static void setMsgUpdateInUi(Context context, boolean data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(NIAN_MSG_UPDATE_IN_UI, data).commit();
    }
    /**
     * Defaults to false, the opposite of isMsgRead and getMsgConnectStateAvailable, so UI updates
     * are off until explicitly enabled.
     */
    public static boolean isMsgUpdateInUi(Context context) {
        boolean isUp = false;
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        isUp = preferences.getBoolean(NIAN_MSG_UPDATE_IN_UI, false);
        return isUp;
    }
    //用户正在与之聊天的用户id
    public static void setMsgCurrentChatUser(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIAN_MSG_CURRENT_USER, data).commit();
    }
    public static String getMsgCurrentChatUser(Context context) {
        String uid = "";
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO,
                Context.MODE_MULTI_PROCESS);
        // Empty string means no current chat partner is recorded; passing null to the setter
        // removes the key and gives the same result.
        uid = preferences.getString(NIAN_MSG_CURRENT_USER, "");
        return uid;
    }
    public static void setMsgImgcontnt(Context context, String data) {
        // The only pair using CHAT_CONETNT, so this value lives apart from the profile file.
        SharedPreferences preferences = context.getSharedPreferences(CHAT_CONETNT,
                Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIAN_MSG_IMGCONTNT, data).commit();
    }
    public static String getMsgImgcontnt(Context context) {
        String uid = "";
        SharedPreferences preferences = context.getSharedPreferences(CHAT_CONETNT,
                Context.MODE_MULTI_PROCESS);
        // Empty string when no image content has been saved.
        uid = preferences.getString(NIAN_MSG_IMGCONTNT, "");
        return uid;
    }

    /**
     * 宠物能量
     */
    public static final String NIANUSERINFO_PET_ENERGY = "petenergy";
    /**
     * Pet energy is stored as a string; the reader falls back to "0".
     */
    public static void setPetEnergy(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_PET_ENERGY, data).commit();
    }

    public static String getPetEnergy(Context context) {
        String uid = "0";
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
        uid = preferences.getString(NIANUSERINFO_PET_ENERGY, "0");
        return uid;
    }

    public static final String NIANUSERINFO_MODE = "dailymode";
    /**
     * Daily mode is a boolean flag kept in NIANUSERINFO.
     */
    public static void setDailyMode(Context context, boolean data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(NIANUSERINFO_MODE, data).commit();
    }

    public static boolean isDailyMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
        // Defaults to true, so daily mode is on until false is stored.
        return preferences.getBoolean(NIANUSERINFO_MODE, true);
    }

    public static final String NIANUSERINFO_PET_COUNT = "pet_count";
    /**
     * Pet count is kept as a string with a "0" default, matching pet energy.
     */
    public static void setPetCount(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_PET_COUNT, data).commit();
    }

    public static String getPetCount(Context context) {
        String count = "0";
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
        count = preferences.getString(NIANUSERINFO_PET_COUNT, "0");
        return count;
    }

    //修改图片的存储路径
    public static void setHeadIamgeRealPath(Context context, String data){
        // Stores the head image path under the key "headimgpath".
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
        preferences.edit().putString(NIANUSERINFO_HEADIMG_PATH, data).commit();
    }
    public static String getHeadIamgeRealPath(Context context){
        String count = "";
        SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
        // Returns "" when no path has been stored, so callers must treat an empty result as no
        // path.
        count = preferences.getString(NIANUSERINFO_HEADIMG_PATH, "");
        return count;
    }

    public static final String NIANUSERINFO_VIP = "vip";
  /**
   * VIP status is stored as a string in NIANUSERINFO.
   */
  public static void setVIP(Context context, String data) {
    SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
    preferences.edit().putString(NIANUSERINFO_VIP, data).commit();
  }

  public static String getVIP(Context context) {
    String uid = "0";
    SharedPreferences preferences = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS);
    // An unset VIP value reads as "0", the same default as pet energy and pet count.
    uid = preferences.getString(NIANUSERINFO_VIP, "0");
    return uid;
  }
}
