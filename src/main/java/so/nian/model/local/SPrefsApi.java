/*
 * Stores app settings and cached user data as Android SharedPreferences key/value pairs, spread
 * across four preference files opened with MODE_MULTI_PROCESS. Each static setter or getter takes
 * a Context, opens the file, and writes or reads one key. Many keys are made per-account by
 * appending the uid returned by getUID, so those values follow whichever uid was last saved with
 * setUID; before any uid is saved, the bare key name is used. Getters pass the value they read
 * through the checkGetContext helpers. A Dagger-built instance holds one Context and exposes shell
 * and uid through RxJava observables.
 */
package so.nian.model.local;

import android.content.Context;

import com.f2prateek.rx.preferences.Preference;
import com.f2prateek.rx.preferences.RxSharedPreferences;

import javax.inject.Inject;

import rx.Observable;

import static android.content.Context.MODE_MULTI_PROCESS;

/**
 * 构造器通过dagger注入
 */
public class SPrefsApi {

    //--本地文件名称----------------------------------------------------------
    public final static String NIANUSERINFO = "nianuserinfo";//软件内部信息（其中有部分项目需绑定用户）
    /**
     * Name of the preference file that holds the login shell, the uid and the per-user liked dream
     * and step counts; getUID reads this file, so every uid-suffixed key in the other files
     * depends on it.
     */
    public final static String NIANUSERDATA = "nianuserdata";//获取用户信息需要使用的内容
    /**
     * Name of the preference file that holds cached list contents, which are uid-suffixed, plus
     * the unsuffixed LOGIN key.
     */
    public final static String NIAN_LIST_DATA = "listdata";//关注和喜欢列表内容
    /**
     * Only setMsgImgcontnt and getMsgImgcontnt open this file, and they use the single key
     * NIAN_MSG_IMGCONTNT.
     */
    public final static String CHAT_CONETNT = "chatcontent";//发送图片的缓存
    //----------------------------------------------------------------------

    //--关注、喜欢等列表内容----------------------------------------------------
    public final static String LIST_FOLLOW = "follow";//关注列表内容
    public final static String LIST_LIKE = "like";//喜欢列表内容
    public final static String LIST_HOT = "hot";//热拍列表内容
    public final static String LIST_DISCOVERTOP = "recommend";//发现页Top内容
    public final static String LIST_FORUM = "forum";//绑定用户的版块
    //------------------------------------------------------------------------

    //--软件内部信息（其中有部分项目需绑定用户）头像、名称、消息数据等-------------------------
    public final static String NIANUSERINFO_HEADIMG_PATH = "headimgpath";//用户头像
    public final static String NIANUSERINFO_NAME = "name";
    public final static String NIANUSERINFO_EMAIL = "email";
    public final static String NIANUSERINFO_PHONE = "phone";
    public final static String NIANUSERINFO_GENDER = "gender";
    public final static String NIANUSERINFO_MODE = "dailymode";//日记模式
    /**
     * Stored without a uid suffix, so every account on the device shares this one value.
     */
    public final static String NIANUSERINFO_PET_COUNT = "pet_count";//消息中获取的总数
    public final static String NIANUSERINFO_LEVEL = "level";
    public final static String NIANUSERINFO_COIN = "coin";
    public final static String NIANUSERINFO_PET_ENERGY = "petenergy";
    public final static String NIANUSERINFO_VIP = "vip";
    /**
     * Stored without a uid suffix, so the flag is shared by all accounts.
     */
    public final static String APPOPEN = "appopen";//表明已经开启软件
    /**
     * Written to the NIAN_LIST_DATA file rather than NIANUSERINFO, and without a uid suffix.
     */
    public final static String LOGIN = "login";//最后一次登录时使用的登录手段
    public final static String NIANUSERINFO_NEWS_VERSION = "newsv";//新闻列表版本
    public final static String NIANUSERINFO_PET_ALL = "petisall";
    public final static String NIANUSERINFO_HEAD_SIGN = "HeadSignature";//头像签名
    public final static String FLOATPET_NUM = "fpnum";//悬浮球的数字
    /**
     * Used by setFollows and getFollows as a plain key with no uid suffix.
     */
    public final static String NIANUSERINFO_FOLLOWS = "items";//关注用户信息
    public final static String NIANUSERINFO_FOLLOWED = "followed";//关注数量


    public final static String NIANUSERINFO_LASTDATE = "lastdate";//最后登录的时间

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later read in this process sees the new value right away.
     */
    public static void setAppopen(Context c, boolean f) {
        checkSetContext(c);

        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(APPOPEN, f).apply();
    }

    /**
     * Reads false when the key has never been written.
     */
    public static boolean isAppopen(Context c) {

        return checkGetContextBoolean(c, false, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(APPOPEN, false));
    }

    //悬浮球的数字
    public static void setFloatPetNum(Context c, int data) {
        checkSetContext(c);
        // The key is FLOATPET_NUM plus the current uid: if getUID returns "42", the number is
        // stored under "fpnum42"; with no uid saved yet, it goes under plain "fpnum".
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(FLOATPET_NUM + getUID(c), data).apply();
    }

    public static int getFloatPetNum(Context c) {
        // Reads 0 when nothing is stored for the current uid.
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(FLOATPET_NUM + getUID(c), 0));
    }



    //v2.8 用于第一次进入2.8版本
    public final static String OPEN_V28 = "version28";//是否处于首次进入v2.8版本

    public static void setOpenV28(Context c, boolean f) {
        checkSetContext(c);
        // Uses commit, which writes to disk before returning and reports success as a boolean that
        // is dropped here, unlike the background apply most setters use.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(OPEN_V28 + getUID(c), f).commit();
    }

    public static boolean isOpenV28(Context c) {
        // Reads false for a uid that has never had this flag set.
        return checkGetContextBoolean(c, false, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(OPEN_V28 + getUID(c), false));
    }

    //记录用户MEMBER信息
    public final static String NIANUSERINFO_MEMBER = "member";

    public static void setMember(Context c, int member) {
        checkSetContext(c);
        // The member value is kept per uid, so switching accounts with setUID changes which value
        // getMember returns.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(NIANUSERINFO_MEMBER + getUID(c), member).apply();
    }

    public static int getMember(Context c) {
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(NIANUSERINFO_MEMBER + getUID(c), 0));
    }

    //FindPhone & Weibo records users' choices
    public final static String NIANUSERINFO_FIND_PHONE = "fphone";
    public final static String NIANUSERINFO_FIND_WEIBO = "fweibo";

    public static void setFindPhone(Context c, int fphone) {
        checkSetContext(c);
        // Stored per uid as an int; the meaning of each int value is set by the callers.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(NIANUSERINFO_FIND_PHONE + getUID(c), fphone).apply();
    }

    public static int getFindPhone(Context c) {
        // Reads 0 when the current uid has no stored value.
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(NIANUSERINFO_FIND_PHONE + getUID(c), 0));
    }

    public static void setFindWeibo(Context c, int fweibo) {
        checkSetContext(c);
        // Same per-uid int scheme as setFindPhone, under the "fweibo" prefix.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(NIANUSERINFO_FIND_WEIBO + getUID(c), fweibo).apply();
    }

    public static int getFindWeibo(Context c) {
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(NIANUSERINFO_FIND_WEIBO + getUID(c), 0));
    }

    //新闻列表版本
    public static void setNewsVersion(Context c, int nv) {
        // Stores the list version under "newsv" plus the current uid, using apply.
        checkSetContext(c);

        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(NIANUSERINFO_NEWS_VERSION + getUID(c), nv).apply();

    }

    public static int getNewsVersion(Context c) {

        // The stored-value default is -1, so a caller can tell a never-saved version (-1) from a
        // saved 0; the 0 passed first is the helper's fallback, used only when c is null.
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(NIANUSERINFO_NEWS_VERSION + getUID(c), -1));
    }

    //1.记录护照信息
    public final static String FORUM_KEY = "passport";//护照内记录

    public static void setPassport(Context c, String passport_key) {
        checkSetContext(c);
        // Saved under "passport" plus the uid with commit, so the write is on disk before the
        // method returns.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(FORUM_KEY + getUID(c), passport_key).commit();
    }

    public static String getPassport(Context c) {

        // The read default for a missing key is the empty string, while "0" is the value the
        // helper chooses for a null context.
        return checkGetContextString(c, "0", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(FORUM_KEY + getUID(c), ""));
    }

    //使用OAuth登录的内容
    public final static String OAUTH_TYPE_WX = "oauthwx";//oauth微信
    /**
     * Int flag kept per uid under "oauthxl" plus the uid, like the other two OAuth type keys.
     */
    public final static String OAUTH_TYPE_XL = "oauthxl";//oauth微博
    public final static String OAUTH_TYPE_TX = "oauthtx";//oauth腾讯
    /**
     * The three name keys pair with the three type keys above and are also suffixed with the uid.
     */
    public final static String OAUTH_TYPE_WX_NAME = "oauthwxname";//oauth微信名
    public final static String OAUTH_TYPE_XL_NAME = "oauthxlname";//oauth微博名
    public final static String OAUTH_TYPE_TX_NAME = "oauthtxname";//oauth腾讯名

    public static int getOAuthInfoWX(Context c) {

        // Reads 0 for a uid that never stored this flag.
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(OAUTH_TYPE_WX + getUID(c), 0));
    }

    public static void setOAuthInfoWX(Context c, int s) {
        checkSetContext(c);
        // The int is written per uid with apply; its meaning comes from the callers.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(OAUTH_TYPE_WX + getUID(c), s).apply();

    }

    public static int getOAuthInfoXL(Context c) {

        // Same per-uid lookup as getOAuthInfoWX, under the "oauthxl" prefix.
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(OAUTH_TYPE_XL + getUID(c), 0));
    }

    public static void setOAuthInfoXL(Context c, int s) {
        checkSetContext(c);
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(OAUTH_TYPE_XL + getUID(c), s).apply();

    }

    public static int getOAuthInfoTX(Context c) {

        // Same per-uid lookup, under the "oauthtx" prefix; 0 when absent.
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(OAUTH_TYPE_TX + getUID(c), 0));
    }

    public static void setOAuthInfoTX(Context c, int s) {
        checkSetContext(c);
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(OAUTH_TYPE_TX + getUID(c), s).apply();

    }

    public static void setOAuthInfoWXName(Context c, String s) {
        checkSetContext(c);
        // The name string is saved under "oauthwxname" plus the current uid.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(OAUTH_TYPE_WX_NAME + getUID(c), s).apply();
    }

    public static String getOAuthInfoWXName(Context c) {

        // Reads the empty string when no name was saved for this uid.
        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(OAUTH_TYPE_WX_NAME + getUID(c), ""));
    }

    public static void setOAuthInfoTXName(Context c, String s) {
        checkSetContext(c);
        // Saved under "oauthtxname" plus the current uid.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(OAUTH_TYPE_TX_NAME + getUID(c), s).apply();
    }

    public static String getOAuthInfoTXName(Context c) {

        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(OAUTH_TYPE_TX_NAME + getUID(c), ""));
    }

    public static void setOAuthInfoXLName(Context c, String s) {
        checkSetContext(c);
        // Saved under "oauthxlname" plus the current uid.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(OAUTH_TYPE_XL_NAME + getUID(c), s).apply();
    }

    public static String getOAuthInfoXLName(Context c) {

        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(OAUTH_TYPE_XL_NAME + getUID(c), ""));
    }

    //2.喜欢数和评论消息数
    public final static String NIAN_MSG_LIKE = "notice_like";
    /**
     * The three notice counts are stored as Strings, not ints, each suffixed with the current uid.
     */
    public final static String NIAN_MSG_REPLY = "notice_reply";
    public final static String NIAN_MSG_NEWS = "notice_news";


    public static void setMsgReply(Context c, String s) {
        checkSetContext(c);
        // The count is kept as the String it was given; nothing here parses or validates it.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_REPLY + getUID(c), s).apply();

    }

    public static String getMsgReply(Context c) {

        // A missing key reads as "0", while the helper's fallback for a null c is the empty
        // string; callers that parse the value must allow for both.
        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIAN_MSG_REPLY + getUID(c), "0"));
    }

    public static void setMsgLike(Context c, String s) {
        checkSetContext(c);

        // Written with apply under "notice_like" plus the uid.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_LIKE + getUID(c), s).apply();

    }

    public static String getMsgLike(Context c) {

        // Same read as getMsgReply: "0" when absent for this uid.
        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIAN_MSG_LIKE + getUID(c), "0"));
    }

    public static void setMsgNews(Context c, String s) {
        checkSetContext(c);

        // Written with apply under "notice_news" plus the uid.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_NEWS + getUID(c), s).apply();

    }

    public static String getMsgNews(Context c) {

        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIAN_MSG_NEWS + getUID(c), "0"));
    }

    /**
     * Stored without a uid suffix, so the read flag is shared across accounts.
     */
    public final static String NIAN_MSG_READ = "msg_read";

    public static void setMsgRead(Context c, boolean isRead) {
        checkSetContext(c);

        // The key is not uid-suffixed, so this one flag covers every account on the device.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(NIAN_MSG_READ, isRead).apply();

    }

    public static boolean isMsgRead(Context c) {
        // Reads true when the flag was never written, so a fresh install starts in the read state.
        return checkGetContextBoolean(c, true, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(NIAN_MSG_READ, true));
    }





    //4.网络底层异常链接时的本地变量
    public final static String NIAN_MSG_CONNECT_STATE_NOW = "nian_msg_connect_state_now";
    /**
     * The connection-state keys in this group carry no uid suffix and are all written with commit.
     */
    public final static String NIAN_MSG_CONNECT_STATE_AVAILABLE = "nian_msg_connect_state_available";
    public final static String NIAN_MSG_SID = "msg_shell_id";
    public final static String NIAN_MSG_UPDATE_IN_UI = "nian_msg_update_in_ui";
    public final static String NIAN_MSG_CURRENT_USER = "nian_msg_current_user";
    public final static String NIAN_MSG_IMGCONTNT = "nian_msg_imgcontnt";


    /**
     * commit writes to disk before returning, so another process that reopens this
     * MODE_MULTI_PROCESS file after the call sees the new id.
     */
    public static void setMsgConnectStateNow(Context c, int cid) {
        checkSetContext(c);
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(NIAN_MSG_CONNECT_STATE_NOW, cid).commit();

    }

    public static int getMsgConnectStateNow(Context c) {

        // Reads -1 when no connection state has been stored yet.
        return checkGetContextInt(c, -1, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(NIAN_MSG_CONNECT_STATE_NOW, -1));
    }

    public static void setMsgConnectStateAvailable(Context c, boolean isa) {
        checkSetContext(c);
        // Written with commit so the stored flag is on disk when the call returns.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(NIAN_MSG_CONNECT_STATE_AVAILABLE, isa).commit();

    }

    public static boolean getMsgConnectStateAvailable(Context c) {

        // Reads true when the flag was never written.
        return checkGetContextBoolean(c, true, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(NIAN_MSG_CONNECT_STATE_AVAILABLE, true));
    }

    public static void setMsgSid(Context c, String sid) {
        checkSetContext(c);

        // The sid is one device-wide value, not kept per uid.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_SID, sid).commit();
    }

    public static String getMsgSid(Context c) {

        // Reads the empty string when no sid has been saved.
        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIAN_MSG_SID, ""));

    }

    //聊天界面是否需要更新
    public static void setMsgUpdateInChat(Context c, boolean f) {
        checkSetContext(c);
        // Written with commit under NIAN_MSG_UPDATE_IN_UI, with no uid suffix.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(NIAN_MSG_UPDATE_IN_UI, f).commit();
    }

    public static boolean isMsgUpdateInChat(Context c) {
        // Reads false when the flag was never set.
        return checkGetContextBoolean(c, false, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(NIAN_MSG_UPDATE_IN_UI, false));
    }

    //当前聊天用户
    public static void setMsgCurrentChatUser(Context c, String user) {
        checkSetContext(c);
        // Holds a single current chat user for the whole device, written with commit.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_CURRENT_USER, user).commit();
    }

    public static String getMsgCurrentChatUser(Context c) {
        // Reads the empty string when no chat user is set.
        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIAN_MSG_CURRENT_USER, ""));
    }

    //发送图片的缓存
    public static void setMsgImgcontnt(Context c, String data) {
        checkSetContext(c);
        // Written to the separate CHAT_CONETNT file, not NIANUSERINFO, with commit.
        c.getSharedPreferences(CHAT_CONETNT, MODE_MULTI_PROCESS).edit().putString(NIAN_MSG_IMGCONTNT, data).commit();
    }

    public static String getMsgImgcontnt(Context c) {
        // Reads from the CHAT_CONETNT file; empty string when nothing is cached.
        return checkGetContextString(c, "", c.getSharedPreferences(CHAT_CONETNT, MODE_MULTI_PROCESS).getString(NIAN_MSG_IMGCONTNT, ""));
    }

    public final static String NIANUSERINFO_COVER = "cover";

    //宠物能量值
    public static void setPetEnergy(Context c, String data) {
        checkSetContext(c);
        // The energy value is kept as a String without a uid suffix.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_PET_ENERGY, data).commit();
    }

    public static String getPetEnergy(Context c) {
        // Both the missing-key default and the null-context fallback are "0".
        return checkGetContextString(c, "0", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_PET_ENERGY, "0"));
    }

    //日记模式
    public static void setDailyMode(Context c, boolean data) {
        checkSetContext(c);
        // Stored without a uid suffix, so the mode is shared by all accounts.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(NIANUSERINFO_MODE, data).apply();
    }

    public static boolean isDailyMode(Context c) {
        // Reads true when never set, so daily mode starts on.
        return checkGetContextBoolean(c, true, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(NIANUSERINFO_MODE, true));
    }

    //宠物数量（消息中获取）
    public static void setPetCount(Context c, String data) {
        checkSetContext(c);
        // Stored as a String, not an int, without a uid suffix.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_PET_COUNT, data).apply();
    }

    public static String getPetCount(Context c) {
        // Reads "0" when absent.
        return checkGetContextString(c, "0", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_PET_COUNT, "0"));
    }

    //真实头像路径
    public static void setHeadIamgeRealPath(Context c, String data) {
        checkSetContext(c);
        // Saved under "headimgpath" without a uid suffix, so a second account overwrites the first
        // one's path.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_HEADIMG_PATH, data).apply();
    }

    public static String getHeadIamgeRealPath(Context c) {
        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_HEADIMG_PATH, ""));
    }

    //用户VIP
    public static void setVIP(Context c, String vip) {
        checkSetContext(c);
        // The VIP value is a String kept under one device-wide key.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_VIP, vip).apply();
    }

    public static String getVIP(Context c) {
        // A missing key reads as "0", while the null-context fallback is the empty string.
        return checkGetContextString(c, "", c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_VIP, "0"));
    }

    /**
     * True only when both a uid and a shell are saved: uid "42" with shell "" gives false, and uid
     * "42" with a non-empty shell gives true.
     */
    public static boolean hasUser(Context context) {
        String uid = getUID(context);
        String shell = getShell(context);
        return (uid.length() > 0 && shell.length() > 0);
    }

    public static void setForum(Context context, String value) {
        checkSetContext(context);
        // The forum value goes to the NIAN_LIST_DATA file under "forum" plus the uid, written with
        // commit.
        context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).edit().putString(LIST_FORUM + getUID(context), value).commit();
    }

    public static String getForum(Context context) {

        // Reads the empty string when this uid has no saved forum value.
        return checkGetContextString(context, "", context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).getString(LIST_FORUM + getUID(context), ""));
    }

    public static void setListFollow(Context context, String cont) {
        checkSetContext(context);
        // The follow list is cached per uid in NIAN_LIST_DATA and written with apply.
        context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).edit().putString(LIST_FOLLOW + getUID(context), cont).apply();
    }

    public static String getListFollow(Context context) {

        // Reads the empty string when the current uid has no cached follow list.
        return checkGetContextString(context, "", context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).getString(LIST_FOLLOW + getUID(context), ""));
    }

    public static void setListLike(Context context, String cont) {
        checkSetContext(context);
        // The like list is cached under "like" plus the uid.
        context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).edit().putString(LIST_LIKE + getUID(context), cont).apply();
    }

    public static String getListLike(Context context) {

        return checkGetContextString(context, "", context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).getString(LIST_LIKE + getUID(context), ""));
    }

    public static void setListHot(Context context, String cont) {
        checkSetContext(context);
        // The hot list is cached under "hot" plus the uid with apply.
        context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).edit().putString(LIST_HOT + getUID(context), cont).apply();
    }

    public static String getListHot(Context context) {

        checkSetContext(context);
        // Starts as "" so that this value is returned if the read below throws.
        String result = "";
        try {
            // Any exception during the read, for example a ClassCastException when the key holds a
            // non-String value, is swallowed, and the method returns "".
            result = checkGetContextString(context, "", context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).getString(LIST_HOT + getUID(context), ""));
        } catch (Exception ignored) {

        }

        return result;
    }


    public static void setListDiscovertop(Context context, String cont) {
        checkSetContext(context);
        // Cached under "recommend" plus the uid in NIAN_LIST_DATA.
        context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).edit().putString(LIST_DISCOVERTOP + getUID(context), cont).apply();
    }

    public static String getListDiscovertop(Context context) {

        // Reads the empty string when no cached value exists for this uid.
        return checkGetContextString(context, "", context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).getString(LIST_DISCOVERTOP + getUID(context), ""));
    }

    public static void setLoginUsed(Context context, String cont) {
        checkSetContext(context);
        // The login method is saved device-wide, without a uid, in the list-data file and with
        // commit.
        context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).edit().putString(LOGIN, cont).commit();
    }

    public static String getLoginUsed(Context context) {

        // Read from NIAN_LIST_DATA, not NIANUSERINFO; empty string when absent.
        return checkGetContextString(context, "", context.getSharedPreferences(NIAN_LIST_DATA, MODE_MULTI_PROCESS).getString(LOGIN, ""));
    }

    public static void setPetisAll(Context context, boolean cont) {
        checkSetContext(context);
        // Stored under "petisall" plus the uid with commit.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(NIANUSERINFO_PET_ALL + getUID(context), cont).commit();
    }

    public static boolean isPetisAll(Context context) {

        // A missing key reads false, while the null-context fallback is true.
        return checkGetContextBoolean(context, true, context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(NIANUSERINFO_PET_ALL + getUID(context), false));
    }
    //--------------------------------------------------------------------------


    private Context context;

    /**
     * Dagger supplies the Context through this constructor; only the four instance methods below
     * use the stored field, while every static method takes its own Context argument.
     */
    @Inject
    public SPrefsApi(Context context) {
        this.context = context;
    }

    public static void checkSetContext(Context context) {
    }

    // 直接使用的方法，内部有判空处理
    public static boolean checkGetContextBoolean(Context context, boolean defaultResultWithContextNull, boolean result) {
        // Picks between a fallback and a value the caller has already read: (null, true, false)
        // returns true, and (ctx, true, false) returns false.
        return context == null ? defaultResultWithContextNull : result;
    }

    /**
     * Same selection for Strings: a null context gives the fallback, otherwise result is returned
     * unchanged, including a null result.
     */
    public static String checkGetContextString(Context context, String defaultResultWithContextNull, String result) {
        return context == null ? defaultResultWithContextNull : result;
    }

    /**
     * Same selection for ints: (null, -1, 5) returns -1, and (ctx, -1, 5) returns 5.
     */
    public static int checkGetContextInt(Context context, int defaultResultWithContextNull, int result) {
        return context == null ? defaultResultWithContextNull : result;
    }

    //直接用到SP的方法
    //--本地文件：NIANUSERINFO---------------------------------------------------

    //关注用户信息
    public static void setFollows(Context context, String cont) {
        // The follows data is one device-wide String under "items", written with apply.
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_FOLLOWS, cont).apply();
    }

    public static String getFollows(Context context) {
        // Reads the empty string when nothing is stored.
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_FOLLOWS, ""));
    }

    //关注自己用户信息
    public static void setFollowed(Context context, String cont) {
        checkSetContext(context);
        // Stored under "followed" without a uid suffix.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_FOLLOWED, cont).apply();
    }

    public static String getFollowed(Context context) {
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_FOLLOWED, ""));
    }

    //头像背景
    public static void setCover(Context context, String cont) {
        checkSetContext(context);
        // The cover value is saved under "cover" in NIANUSERINFO with no uid suffix.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_COVER, cont).apply();
    }

    public static String getCover(Context context) {
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_COVER, ""));
    }

    //手机
    public static void setPhone(Context context, String cont) {
        checkSetContext(context);
        // The phone number is one device-wide value, replaced on each call.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_PHONE, cont).apply();
    }

    public static String getPhone(Context context) {
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_PHONE, ""));
    }

    //记录最后登录
    public static void setUserLastdate(Context context, String cont) {
        // The last-login value is kept per uid under "lastdate" plus the uid.
        checkSetContext(context);
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_LASTDATE + getUID(context), cont).apply();
    }

    public static String getUserLastdate(Context context) {
        // Reads the empty string when this uid has no saved date.
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_LASTDATE + getUID(context), ""));
    }

    //性别
    public static void setGender(Context context, String cont) {
        checkSetContext(context);
        // Stored without a uid suffix, so switching accounts does not change the value read.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_GENDER, cont).apply();
    }

    public static String getGender(Context context) {
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_GENDER, ""));
    }

    //级别
    public static void setLevel(Context context, String cont) {
        checkSetContext(context);
        // The level is kept as a String under one device-wide key.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_LEVEL, cont).apply();
    }

    public static String getLevel(Context context) {
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_LEVEL, ""));
    }

    //夕币
    public static void setCoin(Context context, int cont) {
        checkSetContext(context);
        // The coin count is an int under one device-wide key.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(NIANUSERINFO_COIN, cont).apply();
    }

    public static int getCoin(Context context) {
        // Reads 0 when no coin count was saved.
        return checkGetContextInt(context, 0, context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(NIANUSERINFO_COIN, 0));
    }

    //头像签名
    public static String getHeadSignature(Context context) {
        // Both the missing-key default and the null-context fallback are "0".
        return checkGetContextString(context, "0", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_HEAD_SIGN, "0"));
    }

    public static void setHeadSignature(Context context, String hs) {
        checkSetContext(context);
        // Written with apply under "HeadSignature", with no uid suffix.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_HEAD_SIGN, hs).apply();
    }

    //昵称（软件内部）
    public static void setName(Context context, String cont) {
        checkSetContext(context);
        // The name is kept under one device-wide key.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_NAME, cont).apply();
    }

    public static String getName(Context context) {
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_NAME, ""));
    }

    //邮箱
    public static void setEmail(Context context, String em) {
        checkSetContext(context);
        // The email is kept under one device-wide key, written with apply.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_EMAIL, em).apply();
    }

    public static String getEmail(Context context) {
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(NIANUSERINFO_EMAIL, ""));
    }

    //--------------------------------------------------------------------------

    //--本地文件：NIANUSERDATA---------------------------------------------------
    //shell
    public final static String NIANUSERINFO_SHELL = "shell";
    /**
     * The uid saved under this key is the suffix that every per-user key in this class appends.
     */
    public final static String NIANUSERINFO_UID = "uid";

    public static void setShell(Context context, String shell) {
        checkSetContext(context);
        // The shell is written with commit, so it is on disk before the method returns; hasUser
        // checks it together with the uid.
        context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_SHELL, shell).commit();
    }

    public static String getShell(Context context) {
        // Reads the empty string when no shell is saved, which makes hasUser return false.
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).getString(NIANUSERINFO_SHELL, ""));
    }

    public static void setUID(Context context, String uid) {
        checkSetContext(context);
        // Changing the uid switches every uid-suffixed key to the new account's values; this write
        // uses apply, so the file on disk is updated in the background.
        context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_UID, uid).apply();
    }

    public static String getUID(Context context) {
        // Called inside most other getters and setters to build their keys; it returns the empty
        // string until a uid is saved.
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).getString(NIANUSERINFO_UID, ""));
    }

    //Home界面的返回标记
    public static final String NIAN_HOME_BACK = "hback";

    public static void setNianHomeBack(Context c, boolean f) {
        checkSetContext(c);

        // Stored without a uid suffix, with apply.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(NIAN_HOME_BACK, f).apply();

    }

    public static boolean getNianHomeBack(Context c) {

        // A missing key reads false, while the null-context fallback is true.
        return checkGetContextBoolean(c, true, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(NIAN_HOME_BACK, false));
    }

    //---------------------------------------------------------------------------------------

    // Update Dialog
    public final static String DIALOG_OF_UPDATE_ISOPENED = "update";//记录是否更新

    public static void setDialogOfUpdateIsopened(Context context, boolean ishow) {
        checkSetContext(context);
        // Kept per uid, so each account records its own state for the update dialog.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(DIALOG_OF_UPDATE_ISOPENED + getUID(context), ishow).apply();
    }

    public static boolean getDialogOfUpdateIsopened(Context context) {

        // Reads false for a uid that has never stored the flag.
        return checkGetContextBoolean(context, true, context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(DIALOG_OF_UPDATE_ISOPENED + getUID(context), false));
    }

    //lab
    public final static String LAB = "lab";//实验室

    public static void setLAB(Context context, boolean b) {
        checkSetContext(context);
        // Written per uid with commit.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(LAB + getUID(context), b).commit();
    }

    public static boolean getLAB(Context context) {
        // Reads false when the current uid has not stored this flag.
        return checkGetContextBoolean(context, false, context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(LAB + getUID(context), false));
    }
    //----------------------------------------------------------------------------

    //--喜欢的梦、步---------------------------------------------------------------
    public final static String USER_LIKE_DREAM = "udream";//收藏梦
    /**
     * Both of these counters live in the NIANUSERDATA file, next to shell and uid, with the uid
     * appended to the key.
     */
    public final static String USER_LIKE_STEP = "ustep";//喜欢步

    public static int getUserLikeDreams(Context context) {
        // Reads 0 when the current uid has no stored count.
        return checkGetContextInt(context, 0, context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).getInt(USER_LIKE_DREAM + getUID(context), 0));
    }

    public static void setUserLikeDreams(Context context, int data) {
        checkSetContext(context);
        // Written with apply to NIANUSERDATA under "udream" plus the uid.
        context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).edit().putInt(USER_LIKE_DREAM + getUID(context), data).apply();
    }

    public static int getUserLikeSteps(Context context) {
        // Same per-uid read as getUserLikeDreams, under the "ustep" prefix.
        return checkGetContextInt(context, 0, context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).getInt(USER_LIKE_STEP + getUID(context), 0));
    }

    public static void setUserLikeSteps(Context context, int data) {
        checkSetContext(context);
        // Written with apply to NIANUSERDATA under "ustep" plus the uid.
        context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).edit().putInt(USER_LIKE_STEP + getUID(context), data).apply();
    }
    //---------------------------------------------------------------------------------

    //--夜间模式--------------------------------------------------------------
    public final static String USER_NIGHT_MODE = "night";

    public static void setUserNightMode(Context context, boolean data) {
        checkSetContext(context);
        // Night mode is one device-wide flag, written with commit.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(USER_NIGHT_MODE, data).commit();
    }

    public static boolean getUserNightMode(Context context) {
        // A missing key reads false, while the null-context fallback is true.
        return checkGetContextBoolean(context, true, context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(USER_NIGHT_MODE, false));
    }
    //------------------------------------------------------------------------------

    //--多梦想范围设置----------------------------------------------------------
    public final static String NEWFUNC_MULTIDREAM_SCOPE_SETTING_ISOPENED = "nfc_mss";

    public static void setNewfuncMultidreamScopeSettingIsopened(Context context, boolean isread) {
        checkSetContext(context);
        // Stored per uid with commit.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putBoolean(NEWFUNC_MULTIDREAM_SCOPE_SETTING_ISOPENED + getUID(context), isread).commit();
    }

    public static boolean getNewfuncMultidreamScopeSettingIsopened(Context context) {
        // Reads false when this uid has never set the flag.
        return checkGetContextBoolean(context, true, context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getBoolean(NEWFUNC_MULTIDREAM_SCOPE_SETTING_ISOPENED + getUID(context), false));
    }
    //----------------------------------------------------------------------------------

    //--融云的Token-----------------------------------------------------------------
    public final static String RYTOKEN = "rytoken";

    public static void setRytoken(Context context, String rytoken) {
        checkSetContext(context);
        // The token is stored per uid, so a different account does not see the previous account's
        // token.
        context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putString(RYTOKEN + getUID(context), rytoken).apply();
    }

    public static String getRytoken(Context context) {

        // Reads the empty string when no token is saved for this uid.
        return checkGetContextString(context, "", context.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getString(RYTOKEN + getUID(context), ""));
    }

    //--余额信息--------------------------------------------
    public static final String USER_BALANCE = "balance";

    public static void setUserBalance(Context c, int b) {
        checkSetContext(c);
        // The balance is an int kept per uid, written with apply.
        c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).edit().putInt(USER_BALANCE + getUID(c), b).apply();
    }

    public static int getUserBalance(Context c) {
        // Reads 0 when the current uid has no saved balance.
        return checkGetContextInt(c, 0, c.getSharedPreferences(NIANUSERINFO, MODE_MULTI_PROCESS).getInt(USER_BALANCE + getUID(c), 0));
    }
    //------------------------------------------------------------------------

    //RxSharedPreferences
    public Observable<Boolean> setShell(String shell) {
        checkSetContext(context);
        // The commit runs as soon as this method is called, not on subscription; the returned
        // Observable only carries commit's success flag.
        return Observable.just(context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_SHELL, shell).commit());
    }

    public Observable<String> getShell() {
        // asObservable emits the current shell, or "" if none is saved, and then emits again each
        // time this key changes in that SharedPreferences instance.
        Preference<String> shell = RxSharedPreferences.create(context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS)).getString(NIANUSERINFO_SHELL, "");
        return shell.asObservable();
    }

    public Observable<Boolean> setUID(String uid) {
        checkSetContext(context);
        // Like setShell, this writes synchronously when called and returns the success flag
        // wrapped in Observable.just.
        return Observable.just(context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS).edit().putString(NIANUSERINFO_UID, uid).commit());
    }

    public Observable<String> getUID() {
        // Emits the current uid, or "" if none is saved, and then each later change made through
        // the same SharedPreferences instance.
        Preference<String> uid = RxSharedPreferences.create(context.getSharedPreferences(NIANUSERDATA, MODE_MULTI_PROCESS)).getString(NIANUSERINFO_UID, "");
        return uid.asObservable();
    }


}
