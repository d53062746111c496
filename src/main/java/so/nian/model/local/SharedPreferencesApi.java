/*
 * Stores and reads the app's persisted user profile, session, message state and cached list data
 * in Android SharedPreferences. Nearly every member is a static setter/getter pair that opens a
 * named preference file with MODE_MULTI_PROCESS and writes or reads one key; the four files are
 * "nianuserinfo", "nianuserdata", "listdata" and "chatcontent". Many keys are suffixed with the
 * value from getUID(context), so setUID must run before any per-user setter or getter, or those
 * calls hit a different key. An injectable instance holding a Context adds RxJava variants that
 * write or watch the shell and uid keys in "nianuserdata".
 */
package so.nian.model.local;

import android.content.Context;

import com.f2prateek.rx.preferences.RxSharedPreferences;

import javax.inject.Inject;

import rx.Observable;

/**
 * Static methods take the Context on each call; only the four Observable methods near the end use
 * the injected field, and both forms read and write the same files and keys.
 */
public class SharedPreferencesApi {
    /**
     * Set once by the injected constructor and read only by the instance Observable methods.
     */
    private Context context;
    /**
     * Preference file name used by most profile, message, pet, forum and OAuth accessors, not a
     * key inside a file.
     */
    public static final String NIANUSERINFO = "nianuserinfo";
    public static final String NIANUSERINFO_COIN = "coin";
    public static final String NIANUSERINFO_EMAIL = "email";
    public static final String NIANUSERINFO_NAME = "name";
    public static final String NIANUSERINFO_GENDER = "gender";
    public static final String NIANUSERINFO_LEVEL = "level";
    public static final String NIANUSERINFO_FOLLOWED = "followed";
    /**
     * The key string is "items", not "follows", so existing stored data is found under "items".
     */
    public static final String NIANUSERINFO_FOLLOWS = "items";
    public static final String NIANUSERINFO_PHONE = "phone";
    public static final String NIANUSERINFO_COVER = "cover";
    /**
     * Prefix only: setUserLastdate and getUserLastdate append the current UID to it.
     */
    public static final String NIANUSERINFO_LASTDATE = "lastdate";
    public static final String NIANUSERINFO_HEAD_SIGN = "HeadSignature";

    /**
     * Prefix for a per-user int; the UID is appended in getNewsVersion and setNewsVersion.
     */
    public static final String NIANUSERINFO_NEWS_VERSION = "newsv";

    public static final String NIANUSERINFO_VIP = "vip";

    public static final String NIANUSERINFO_PET_ALL = "petisall";
    public static final String NIANUSERINFO_PET_ENERGY = "petenergy";
    public static final String NIANUSERINFO_MODE = "dailymode";
    public static final String NIANUSERINFO_PET_COUNT = "pet_count";
    public static final String NIANUSERINFO_HEADIMG_PATH = "headimgpath";

    /**
     * Separate file holding only the shell and uid keys, so session identity lives apart from the
     * profile values in "nianuserinfo".
     */
    public static final String NIANUSERDATA = "nianuserdata";

    public static final String NIANUSERINFO_SHELL = "shell";
    public static final String NIANUSERINFO_UID = "uid";
    public static final String OAUTH_TYPE_WX = "oauthwx";
    public static final String OAUTH_TYPE_TX = "oauthtx";
    public static final String OAUTH_TYPE_XL = "oauthxl";
    public static final String OAUTH_TYPE_WX_NAME = "oauthwxname";
    public static final String OAUTH_TYPE_TX_NAME = "oauthtxname";
    public static final String OAUTH_TYPE_XL_NAME = "oauthxlname";
    public static final String DIALOG_OF_UPDATE_ISOPENED = "update";

    /**
     * File name for cached list payloads; most keys in it are a list constant plus the current
     * UID.
     */
    public static final String NIAN_LIST_DATA = "listdata";

    public static final String LIST_LIKE = "like";
    public static final String LIST_FOLLOW = "follow";
    public static final String LIST_HOT = "hot";
    public static final String LIST_DISCOVERTOP = "recommend";
    public static final String LIST_FORUM = "forum";
    /**
     * Stored in "listdata" without a UID suffix, so its value is shared by every account on the
     * device.
     */
    public static final String LOGIN = "login";

    public static final String LIST_TOPIC_ALL = "topicall";
    public static final String LIST_TOPIC_ME = "topicme";

    /**
     * Key prefix "passport", stored in "nianuserinfo" with the UID appended by setPassport and
     * getPassport.
     */
    public static final String FORUM_KEY = "passport";
    public static final String FORUM_TOPICS_COUNT = "topicscount";

    public static final String NIAN_MSG_REPLY = "notice_reply";
    public static final String NIAN_MSG_LIKE = "notice_like";
    public static final String NIAN_MSG_NEWS = "notice_news";
    public static final String NIAN_MSG_READ = "msg_read";
    public static final String NIAN_MSG_SID = "msg_shell_id";
    public static final String NIAN_MSG_UPDATE_IN_UI = "nian_msg_update_in_ui";
    public static final String NIAN_MSG_CONNECT_STATE_AVAILABLE = "nian_msg_connect_state_available";
    public static final String NIAN_MSG_CONNECT_STATE_NOW = "nian_msg_connect_state_now";
    public static final String NIAN_MSG_CURRENT_USER = "nian_msg_current_user";

    /**
     * Used as a file name, not a key: setMsgImgcontnt and getMsgImgcontnt keep their single value
     * in their own file.
     */
    public static final String CHAT_CONETNT = "chatcontent";
    public static final String NIAN_MSG_IMGCONTNT = "nian_msg_imgcontnt";

    /**
     * Dagger calls this with the bound Context; the static methods do not need an instance.
     */
    @Inject
    public SharedPreferencesApi(Context context) {
        this.context = context;
    }

    public static void checkSetContext(Context context) {
    }

    /**
     * Picks defaultb when context is null, otherwise realData; for example (null, true, false)
     * gives true and (ctx, true, false) gives false.
     */
    public static boolean checkGetContextBoolean(Context context, boolean defaultb, boolean realData) {
        if (context == null) return defaultb;
        else return realData;
    }

    /**
     * Same selection as the boolean variant but for strings: the result is defaultStr only when
     * context is null.
     */
    public static String checkGetContextString(Context context, String defaultStr, String realData) {
        if (context == null) return defaultStr;
        else return realData;
    }

    /**
     * Int form of the same selection; getCoin passes 0 as the fallback, getMsgConnectStateNow
     * passes -1.
     */
    public static int checkGetContextInt(Context context, int defaultInt, int realData) {
        if (context == null) return defaultInt;
        else return realData;
    }

    /**
     * commit() writes to disk synchronously on the calling thread and blocks until done; its
     * boolean result is ignored here.
     */
    public static void setFollows(Context context, String items) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_FOLLOWS, items).commit();
    }

    /**
     * Returns "" when the key "items" has never been written.
     */
    public static String getFollows(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_FOLLOWS, "");
    }

    /**
     * Stored under the key "followed" in "nianuserinfo", overwriting any previous value.
     */
    public static void setFollowed(Context context, String items) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_FOLLOWED, items).commit();
    }

    public static String getFollowed(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_FOLLOWED, "");
    }

    /**
     * Plain string write; callers decide what the cover string holds.
     */
    public static void setCover(Context context, String items) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_COVER, items).commit();
    }

    public static String getCover(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_COVER, "");
    }

    /**
     * Phone is saved under the unsuffixed key "phone", so it is not separated per UID.
     */
    public static void setPhone(Context context, String items) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_PHONE, items).commit();
    }

    public static String getPhone(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_PHONE, "");
    }

    /**
     * The key is built from the UID read at call time; with UID "42" the value is stored under
     * "lastdate42". Changing the UID later makes getUserLastdate read a different key.
     */
    public static void setUserLastdate(Context context, String items) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_LASTDATE+getUID(context), items).commit();
    }

    /**
     * Must be called while the same UID is stored as when the value was written, or it sees the ""
     * default.
     */
    public static String getUserLastdate(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_LASTDATE+getUID(context), "");
    }

    /**
     * Gender is kept as a string, not a parsed type; no check is made on its contents.
     */
    public static void setGender(Context context, String items) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_GENDER, items).commit();
    }

    public static String getGender(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_GENDER, "");
    }

    /**
     * Level is saved as a string; there is no numeric conversion on write or read.
     */
    public static void setLevel(Context context, String items) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_LEVEL, items).commit();
    }

    public static String getLevel(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_LEVEL, "");
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a getCoin
     * in this process right after sees the new value even before the disk write finishes.
     */
    public static void setCoin(Context context, int items) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putInt(NIANUSERINFO_COIN, items).apply();
    }

    /**
     * 0 is returned both when no coin value was stored and as the helper's fallback.
     */
    public static int getCoin(Context context) {
        int value = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getInt(NIANUSERINFO_COIN, 0);
        return checkGetContextInt(context, 0, value);
    }

    /**
     * Uses apply(), unlike most string setters here, so the call returns before the disk write
     * completes.
     */
    public static void setHeadSignature(Context context, String signature) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_HEAD_SIGN, signature).apply();
    }

    /**
     * Defaults to the string "0", not "", when no signature has been stored.
     */
    public static String getHeadSignature(Context context) {
        String value = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_HEAD_SIGN, "0");
        return checkGetContextString(context, "0", value);
    }

    /**
     * Saved in "nianuserinfo"; a commit() failure is silently dropped.
     */
    public static void setName(Context context, String name) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_NAME, name).commit();
    }

    public static String getName(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_NAME, "");
    }

    /**
     * Stored unsuffixed under "email"; a second account overwrites the first.
     */
    public static void setEmail(Context context, String email) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_EMAIL, email).commit();
    }

    public static String getEmail(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_EMAIL, "");
    }

    /**
     * Writes to "nianuserdata"; together with setUID this fills the two values hasUser checks.
     */
    public static void setShell(Context context, String Shell) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERDATA, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_SHELL, Shell).commit();
    }

    /**
     * Returns "" when no shell was stored, which makes hasUser return false.
     */
    public static String getShell(Context context) {
        String shell = context.getSharedPreferences(NIANUSERDATA, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_SHELL, "");
        return checkGetContextString(context, "", shell);
    }

    /**
     * Every per-user key is built from this value, so calling it switches which list caches, pet,
     * forum, OAuth and news-version values the getters see.
     */
    public static void setUID(Context context, String UID) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERDATA, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_UID, UID).commit();
    }

    /**
     * Called inside many other accessors to build keys, so each of those reopens the
     * "nianuserdata" file once per call.
     */
    public static String getUID(Context context) {
        String uid = context.getSharedPreferences(NIANUSERDATA, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_UID, "");
        return checkGetContextString(context, "", uid);
    }

    /**
     * Counts or flags are handled as strings; the caller chooses the format.
     */
    public static void setMsgReply(Context context, String msgReply) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_REPLY, msgReply).commit();
    }

    /**
     * Yields "0" when the key is absent, because that is the default given to getString; the
     * helper's "" only applies when context is null.
     */
    public static String getMsgReply(Context context) {
        String msgReply = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIAN_MSG_REPLY, "0");
        return checkGetContextString(context, "", msgReply);
    }

    /**
     * Same pattern as setMsgReply but under key "notice_like".
     */
    public static void setMsgLike(Context context, String msgLike) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_LIKE, msgLike).commit();
    }

    /**
     * Absent key gives "0", as in getMsgReply.
     */
    public static String getMsgLike(Context context) {
        String msgLike = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIAN_MSG_LIKE, "0");
        return checkGetContextString(context, "", msgLike);
    }

    /**
     * Stored under "notice_news" in "nianuserinfo".
     */
    public static void setMsgNews(Context context, String msgNew) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_NEWS, msgNew).commit();
    }

    public static String getMsgNews(Context context) {
        String msgNews = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIAN_MSG_NEWS, "0");
        return checkGetContextString(context, "", msgNews);
    }

    /**
     * Boolean flag; callers write false when new messages arrive and true once they are read.
     */
    public static void setMsgRead(Context context, boolean isRead) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putBoolean(NIAN_MSG_READ, isRead).commit();
    }

    /**
     * With no stored value the flag reads as true, so a fresh install counts as having nothing
     * unread.
     */
    public static boolean isMsgRead(Context context) {
        boolean isRead = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS)
                .getBoolean(NIAN_MSG_READ, true);
        return checkGetContextBoolean(context, true, isRead);
    }

    /**
     * The int type is stored as given; no range is enforced here.
     */
    public static void setMsgConnectStateNow(Context context, int type) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putInt
                (NIAN_MSG_CONNECT_STATE_NOW, type).commit();
    }

    /**
     * -1 means no state was ever stored, since it is the getInt default.
     */
    public static int getMsgConnectStateNow(Context context) {
        int type = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS)
                .getInt(NIAN_MSG_CONNECT_STATE_NOW, -1);
        return checkGetContextInt(context, -1, type);
    }

    /**
     * Boolean stored under "nian_msg_connect_state_available".
     */
    public static void setMsgConnectStateAvailable(Context context, boolean isAva) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(NIAN_MSG_CONNECT_STATE_AVAILABLE, isAva).commit();
    }

    /**
     * Defaults to true when the key was never written.
     */
    public static boolean getMsgConnectStateAvailable(Context context) {
        boolean isAva = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS)
                .getBoolean(NIAN_MSG_CONNECT_STATE_AVAILABLE, true);
        return checkGetContextBoolean(context, true, isAva);
    }

    /**
     * Session id for messages, kept unsuffixed in "nianuserinfo".
     */
    public static void setMsgSid(Context context, String sid) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit()
                .putString(NIAN_MSG_SID, sid).commit();
    }

    /**
     * Returns "" when no sid is stored.
     */
    public static String getMsgSid(Context context) {
        String sid = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS)
                .getString(NIAN_MSG_SID, "");
        return checkGetContextString(context, "", sid);
    }

    /**
     * Flag under "nian_msg_update_in_ui"; readers see it via isMsgUpdateInUi.
     */
    public static void setMsgUpdateInUi(Context context, boolean isUpdate) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(NIAN_MSG_UPDATE_IN_UI, isUpdate).commit();
    }

    /**
     * Defaults to false, unlike most other boolean flags here, which default to true.
     */
    public static boolean isMsgUpdateInUi(Context context) {
        boolean isUpdateInUi = context.getSharedPreferences(NIANUSERINFO, Context
                .MODE_MULTI_PROCESS)
                .getBoolean(NIAN_MSG_UPDATE_IN_UI, false);
        return checkGetContextBoolean(context,false,isUpdateInUi);
    }

    /**
     * Stores the name of the chat user currently in view; a single value shared across UIDs.
     */
    public static void setMsgCurrentChatUser(Context context, String name) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString
                (NIAN_MSG_CURRENT_USER, name).commit();
    }

    /**
     * Returns "" when no chat user has been stored.
     */
    public static String getMsgCurrentChatUser(Context context) {
        String name = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS)
                .getString(NIAN_MSG_CURRENT_USER, "");
        return checkGetContextString(context, "", name);
    }

    /**
     * Writes to the separate "chatcontent" file, so this value lives apart from "nianuserinfo".
     */
    public static void setMsgImgcontnt(Context context, String content) {
        checkSetContext(context);
        context.getSharedPreferences(CHAT_CONETNT, Context.MODE_MULTI_PROCESS).edit().putString
                (NIAN_MSG_IMGCONTNT, content).commit();
    }

    /**
     * Reads from "chatcontent"; returns "" when nothing was stored there.
     */
    public static String getMsgImgcontnt(Context context) {
        String name = context.getSharedPreferences(CHAT_CONETNT, Context.MODE_MULTI_PROCESS)
                .getString(NIAN_MSG_IMGCONTNT, "");
        return checkGetContextString(context, "", name);
    }

    /**
     * Energy is stored as a string, not as an int.
     */
    public static void setPetEnergy(Context context, String energy) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit()
                .putString(NIANUSERINFO_PET_ENERGY, energy).commit();
    }

    /**
     * The stored-value default and the helper fallback are both "0".
     */
    public static String getPetEnergy(Context context) {
        String energy = context.getSharedPreferences(NIANUSERINFO, Context
                .MODE_MULTI_PROCESS).getString(NIANUSERINFO_PET_ENERGY, "0");
        return checkGetContextString(context, "0", energy);
    }

    /**
     * Boolean mode flag under "dailymode", unsuffixed.
     */
    public static void setDailyMode(Context context, boolean mode) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(NIANUSERINFO_MODE, mode).commit();
    }

    /**
     * Returns true when no mode was ever stored, so daily mode is on by default.
     */
    public static boolean isDailyMode(Context context) {
        boolean isDaily = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS)
                .getBoolean(NIANUSERINFO_MODE, true);
        return checkGetContextBoolean(context, true, isDaily);
    }

    /**
     * Pet count is kept as a string under "pet_count".
     */
    public static void setPetCount(Context context, String count) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit()
                .putString(NIANUSERINFO_PET_COUNT, count).commit();
    }

    /**
     * Absent key reads as "0".
     */
    public static String getPetCount(Context context) {
        String count = context.getSharedPreferences(NIANUSERINFO, Context
                .MODE_MULTI_PROCESS).getString(NIANUSERINFO_PET_COUNT, "0");
        return checkGetContextString(context, "0", count);
    }

    /**
     * Stores a file path string for the head image; the method name's spelling must be kept by
     * callers.
     */
    public static void setHeadIamgeRealPath(Context context, String name) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit()
                .putString(NIANUSERINFO_HEADIMG_PATH, name).commit();
    }

    /**
     * Returns "" when no path has been stored.
     */
    public static String getHeadIamgeRealPath(Context context) {
        String name = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS)
                .getString(NIANUSERINFO_HEADIMG_PATH, "");
        return checkGetContextString(context, "", name);
    }

    /**
     * VIP type is stored as an arbitrary string.
     */
    public static void setVIP(Context context, String Vtype) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_VIP, Vtype).commit();
    }

    /**
     * Absent key reads as "0" from getString; the helper's "" fallback only applies when context
     * is null.
     */
    public static String getVIP(Context context) {
        String VIP = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(NIANUSERINFO_VIP, "0");
        return checkGetContextString(context, "", VIP);
    }

    /**
     * True only when both stored UID and shell are non-empty; e.g. UID "42" with shell "" gives
     * false.
     */
    public static boolean hasUser(Context context) {
        String uuid = getUID(context);
        String uushell = getShell(context);
        if (uuid.length() > 0 && uushell.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stored in "listdata" under "forum" plus UID; with UID "42" the key is "forum42".
     */
    public static void setForum(Context context, String forum) {
        checkSetContext(context);
        context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).edit().putString(LIST_FORUM+getUID(context), forum).commit();
    }

    /**
     * Reads the cache for the current UID; after a UID change it returns "" until the new user's
     * list is saved.
     */
    public static String getForum(Context context) {
        return context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).getString(LIST_FORUM+getUID(context), "");
    }

    /**
     * Per-user cache under "follow" plus UID in "listdata".
     */
    public static void setListFollow(Context context, String follow) {
        checkSetContext(context);
        context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).edit().putString(LIST_FOLLOW+getUID(context), follow).commit();
    }

    public static String getListFollow(Context context) {
        return context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).getString(LIST_FOLLOW+getUID(context), "");
    }

    /**
     * Per-user cache under "like" plus UID.
     */
    public static void setListLike(Context context, String like) {
        checkSetContext(context);
        context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).edit().putString(LIST_LIKE+getUID(context), like).commit();
    }

    public static String getListLike(Context context) {
        return context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).getString(LIST_LIKE+getUID(context), "");
    }

    /**
     * Per-user cache under "hot" plus UID.
     */
    public static void setListHot(Context context, String hot) {
        checkSetContext(context);
        context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).edit().putString(LIST_HOT+getUID(context), hot).commit();
    }

    public static String getListHot(Context context) {
        return context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).getString(LIST_HOT+getUID(context), "");
    }

    /**
     * The key prefix is "recommend", not "discovertop", followed by the UID.
     */
    public static void setListDiscovertop(Context context, String discover) {
        checkSetContext(context);
        context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).edit().putString(LIST_DISCOVERTOP+getUID(context), discover).commit();
    }

    public static String getListDiscovertop(Context context) {
        return context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).getString(LIST_DISCOVERTOP+getUID(context), "");
    }

    /**
     * Stored unsuffixed, so the value survives switching accounts.
     */
    public static void setLoginUsed(Context context, String usedEmails) {
        checkSetContext(context);
        context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).edit().putString(LOGIN, usedEmails).commit();
    }

    public static String getLoginUsed(Context context) {
        return context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).getString(LOGIN, "");
    }

    /**
     * The key is "petisall" plus the UID, in "nianuserinfo".
     */
    public static void setPetisAll(Context context, boolean isAll) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putBoolean(NIANUSERINFO_PET_ALL + getUID(context), isAll).commit();
    }

    /**
     * A missing key reads as false, while the helper's fallback for a null context is true.
     */
    public static boolean isPetisAll(Context context) {
        boolean isAll = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).
                getBoolean(NIANUSERINFO_PET_ALL + getUID(context), false);
        return checkGetContextBoolean(context, true, isAll);
    }

    /**
     * A missing key gives -1 from getInt; the helper's 0 only applies when context is null.
     */
    public static int getNewsVersion(Context context) {
        int v = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).
                getInt(NIANUSERINFO_NEWS_VERSION+ getUID(context), -1);
        return checkGetContextInt(context, 0, v);
    }

    /**
     * Uses apply(), so the write reaches disk asynchronously; key is "newsv" plus UID.
     */
    public static void setNewsVersion(Context context, int v) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putInt(NIANUSERINFO_NEWS_VERSION+getUID(context), v).apply();
    }

    /**
     * Per-user cache under "topicall" plus UID in "listdata".
     */
    public static void setListTopicAll(Context context, String tall) {
        checkSetContext(context);
        context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).edit().putString(LIST_TOPIC_ALL+getUID(context), tall).commit();
    }

    public static String getListTopicAll(Context context) {
        return context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).getString(LIST_TOPIC_ALL+getUID(context), "");
    }

    /**
     * Per-user cache under "topicme" plus UID.
     */
    public static void setListTopicMe(Context context, String tme) {
        checkSetContext(context);
        context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).edit().putString(LIST_TOPIC_ME+getUID(context), tme).commit();
    }

    public static String getListTopicMe(Context context) {
        return context.getSharedPreferences(NIAN_LIST_DATA, Context.MODE_MULTI_PROCESS).getString(LIST_TOPIC_ME+getUID(context), "");
    }

    /**
     * Stored in "nianuserinfo" under "passport" plus UID, not in the "listdata" file.
     */
    public static void setPassport(Context context, String key) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(FORUM_KEY+getUID(context), key).commit();
    }

    /**
     * A missing key reads as ""; "0" is used only as the null-context fallback.
     */
    public static String getPassport(Context context) {
        String value = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(FORUM_KEY+getUID(context), "");
        return checkGetContextString(context, "0", value);
    }

    /**
     * Count saved as a string under "topicscount" plus UID.
     */
    public static void setMyTopicCount(Context context, String count) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(FORUM_TOPICS_COUNT+getUID(context), count).commit();
    }

    /**
     * Both the stored default and the null-context fallback are "0".
     */
    public static String getMyTopicCount(Context context) {
        String count = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(FORUM_TOPICS_COUNT+getUID(context), "0");
        return checkGetContextString(context, "0", count);
    }

    /**
     * Int under "oauthwx" plus UID; 0 when absent.
     */
    public static int getOAuthInfoWX(Context context) {
        int v = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).
                getInt(OAUTH_TYPE_WX+ getUID(context), 0);
        return checkGetContextInt(context, 0, v);
    }

    /**
     * apply() write; the value is bound to the UID present at call time.
     */
    public static void setOAuthInfoWX(Context context, int v) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putInt(OAUTH_TYPE_WX+getUID(context), v).apply();
    }

    /**
     * Int under "oauthxl" plus UID, defaulting to 0.
     */
    public static int getOAuthInfoXL(Context context) {
        int v = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).
                getInt(OAUTH_TYPE_XL+ getUID(context), 0);
        return checkGetContextInt(context, 0, v);
    }

    /**
     * Asynchronous apply() write to "oauthxl" plus UID.
     */
    public static void setOAuthInfoXL(Context context, int v) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putInt(OAUTH_TYPE_XL+getUID(context), v).apply();
    }
    /**
     * Int under "oauthtx" plus UID, defaulting to 0.
     */
    public static int getOAuthInfoTX(Context context) {
        int v = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).
                getInt(OAUTH_TYPE_TX+ getUID(context), 0);
        return checkGetContextInt(context, 0, v);
    }

    /**
     * Asynchronous apply() write to "oauthtx" plus UID.
     */
    public static void setOAuthInfoTX(Context context, int v) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putInt(OAUTH_TYPE_TX+getUID(context), v).apply();
    }

    /**
     * Nickname stored with a synchronous commit under "oauthwxname" plus UID.
     */
    public static void setOAuthInfoWXName(Context context, String nickname) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(OAUTH_TYPE_WX_NAME+getUID(context), nickname).commit();
    }

    /**
     * Returns "" when no nickname is stored for the current UID.
     */
    public static String getOAuthInfoWXName(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(OAUTH_TYPE_WX_NAME+getUID(context), "");
    }

    /**
     * Synchronous commit under "oauthtxname" plus UID.
     */
    public static void setOAuthInfoTXName(Context context, String nickname) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(OAUTH_TYPE_TX_NAME+getUID(context), nickname).commit();
    }

    public static String getOAuthInfoTXName(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(OAUTH_TYPE_TX_NAME+getUID(context), "");
    }

    /**
     * Synchronous commit under "oauthxlname" plus UID.
     */
    public static void setOAuthInfoXLName(Context context, String nickname) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putString(OAUTH_TYPE_XL_NAME+getUID(context), nickname).commit();
    }

    public static String getOAuthInfoXLName(Context context) {
        return context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).getString(OAUTH_TYPE_XL_NAME+getUID(context), "");
    }

    /**
     * The commit runs when this method is called, before any subscription, because Observable.just
     * receives an already-computed value; the Observable only re-emits that boolean result.
     */
    public Observable<Boolean> setShell(String shell) {
        checkSetContext(context);
        return Observable.just(context.getSharedPreferences(NIANUSERDATA, Context.MODE_MULTI_PROCESS).edit()
                .putString(NIANUSERINFO_SHELL, shell).commit());
    }

    /**
     * A new RxSharedPreferences wrapper is created on each call; asObservable emits the current
     * shell on subscribe and again whenever the key changes, including writes made through the
     * static setShell.
     */
    public Observable<String> getShell() {
        return RxSharedPreferences
                .create(context.getSharedPreferences(NIANUSERDATA, Context.MODE_MULTI_PROCESS))
                .getString(NIANUSERINFO_SHELL, "")
                .asObservable();

    }

    /**
     * As with setShell(String), the uid is committed eagerly and the Observable just carries the
     * commit result.
     */
    public Observable<Boolean> setUID(String uid) {
        checkSetContext(context);
        return Observable.just(context.getSharedPreferences(NIANUSERDATA, Context.MODE_MULTI_PROCESS)
                .edit()
                .putString(NIANUSERINFO_UID, uid)
                .commit());
    }

    /**
     * Emits the stored uid, or "" when absent, and re-emits on each change, so subscribers follow
     * account switches made through either setUID form.
     */
    public Observable<String> getUID() {
        return RxSharedPreferences
                .create(context.getSharedPreferences(NIANUSERDATA, Context.MODE_MULTI_PROCESS))
                .getString(NIANUSERINFO_UID, "")
                .asObservable();

    }

    /**
     * Key is "update" plus the UID, so each account keeps its own opened flag.
     */
    public static void setDialogOfUpdateIsopened(Context context, boolean open) {
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS).edit().putBoolean(
                DIALOG_OF_UPDATE_ISOPENED + getUID(context), open).commit();
    }

    /**
     * A missing key reads as false; the helper's true only applies when context is null.
     */
    public static boolean getDialogOfUpdateIsopened(Context context) {
        boolean value = context.getSharedPreferences(NIANUSERINFO, Context.MODE_MULTI_PROCESS)
                .getBoolean(DIALOG_OF_UPDATE_ISOPENED + getUID(context), false);
        return checkGetContextBoolean(context,true,value);
    }

}
