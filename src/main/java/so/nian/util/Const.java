/*
 * App-wide constants: codes that tell results apart, broadcast action strings, Intent extra keys,
 * state codes carried by the chat image upload broadcast, action codes that select work in the pet
 * service and its loader, notification and step type codes, payment channels, regex patterns and
 * click event names. All are compile-time constants, which Java inlines into each class that uses
 * them. Changing a value therefore means rebuilding every user, and the sender and receiver of a
 * broadcast or extra must use the same constant.
 */
package so.nian.util;

public class Const {

    // Intent Identify
    public static final int REQUEST_IMAGE = 0x12;
    /**
     * Distinct values, so a handler that switches on them can tell each one apart.
     */
    public static final int REQUEST_IMAGE_HEAD = 0x13;
    public static final int REQUEST_IMAGE_BACKGROUND = 0x14;
    public static final int INTENT_COME4_REGISTER = 0x7b;
    public static final int REQUEST_CODE_MSG = 0x111;
    public static final int IMG_MAX_WIDTH = 88;
    /**
     * Scopes ordered from 0 for none up to 2 for all.
     */
    public static final int DREAM_SCOPE_NONE = 0;
    public static final int DREAM_SCOPE_FRIEND = 1;
    public static final int DREAM_SCOPE_ALL = 2;
    /**
     * All action strings share one prefix; a receiver gets a broadcast only by registering for the
     * exact string.
     */
    public static final String ACTION_RECONNECT_OK = "nian.so.android.broadcastreceiver.reconnectok";
    public static final String ACTION_CHAT_NEWMSG = "nian.so.android.broadcastreceiver.chatnewmsg";
    public static final String ACTION_NEW_DREAM = "nian.so.android.broadcastreceiver.newdream";
    public static final String ACTION_MSG_UPDATE = "nian.so.android.broadcastreceiver.msgupdate";
    public static final String ACTION_SEARCH_UPDATE = "nian.so.android.broadcastreceiver.searchupdate";
    public static final String ACTION_SEARCH_MENTION_USER_UPDATE = "nian.so.android.broadcastreceiver.searchmentionuser";
    public static final String ACTION_TAB_DOUBLECLICK = "nian.so.android.broadcastreceiver.tabdoubleclick";
    public static final String ACTION_MAIN_APPBAR_DELTA = "nian.so.android.broadcastreceiver.mainappbardelta";
    /**
     * An extra key, unlike the action strings around it.
     */
    public static final String INTENT_EXTRA_APPBAR_DELTA = "appbardelta";
    /**
     * UploadService sends this action with a "state" extra holding one of the UPLOAD_CHAT_IMG
     * codes, and adds a "data" extra only when the send succeeds.
     */
    public static final String ACTION_UPLOAD_CHAT_IMG_OK = "nian.so.android.broadcastreceiver.uploadchatimgok";
    public static final String ACTION_WX_PAY = "nian.so.android.broadcastreceiver.wxpay";
    /**
     * Upload states: 0 means upload and send both succeeded, 1 means the upload failed, 2 means
     * the upload succeeded but sending failed.
     */
    public static final int UPLOAD_CHAT_IMG_FAIL = 1;
    public static final int UPLOAD_CHAT_IMG_OK_SEND_OK = 0;
    public static final int UPLOAD_CHAT_IMG_OK_SEND_FAIL = 2;
    /**
     * Width and height in pixels that BitmapLoader.loadWithXY passes to its Glide SimpleTarget.
     */
    public static final int DOWNLOAD_IMG_WH = 720;
    public static final int DOWNLOAD_GIF_WH = 256;
    /**
     * Intent extra keys; the same string must be used to put and to get each value.
     */
    public static final String INTENT_KEY_FORUMA_DRAFT = "draftcome";
    public static final String INTENT_KEY_FORUMA_DRAFT_DBID = "dbid";
    public static final String INTENT_KEY_COME4 = "come4";
    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_DREAM_ENJOIN = "enjoin";


    /**
     * The id UserPetsService passes to registerListener for both the user-pets and the all-pets
     * fetch.
     */
    public static final int LOADER_INT_USERPETS = 0x15;

    /**
     * Matches a tag such as "<dream:123>"; because the digit run may be empty, "<dream:>" matches
     * too.
     */
    public static final String PATTERN_DREAM = "<dream:[0-9]*>";
    /**
     * Matches, for example, "<image:ab_1.png w:320 h:240.5>". The name allows lowercase letters,
     * digits, dots and underscores, single spaces come before w: and h:, and the sizes allow
     * digits and dots; a name with uppercase letters does not match.
     */
    public static final String PATTERN_IMAGE = "<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>";
    public static final String NIAN_ICON = "念";
    /**
     * The error state is -1, kept apart from the two outcome codes 1 and 2.
     */
    public static final int SAVE_IMAGE_STATE_OK = 1;
    public static final int SAVE_IMAGE_STATE_FAIL = 2;
    public static final int SAVE_IMAGE_STATE_ERROR = -1;


    /**
     * Step types numbered 0 to 7 in sequence.
     */
    public static final int STEPTYPE_NONE = 0;
    public static final int STEPTYPE_CHECKIN = 1;
    public static final int STEPTYPE_MP3 = 2;
    public static final int STEPTYPE_MP_TEXT = 3;
    public static final int STEPTYPE_MP = 4;
    public static final int STEPTYPE_SP_TEXT = 5;
    public static final int STEPTYPE_SP = 6;
    public static final int STEPTYPE_TEXT = 7;
    public static final String FORUM_TYPE_A = "answer";
    public static final String FORUM_TYPE_Q = "question";

    /**
     * Action codes carried in an "action" extra or Bundle. Values 11, 12 and 15 are the case
     * labels in UserPetsService.onHandleIntent and also reach AsyncPetTaskLoader in its Bundle.
     * Codes used in one switch must differ, or that switch does not compile.
     */
    public static final int DB_SQL_1 = 1;
    public static final int DB_SQL_2 = 2;
    public static final int DB_SQL_3 = 3;
    public static final int DB_SQL_4 = 4;
    public static final int DB_SQL_5 = 5;
    public static final int DB_SQL_6 = 6;
    public static final int DB_SQL_7 = 7;
    public static final int DB_SQL_8 = 8;
    public static final int DB_SQL_9 = 9;
    public static final int DB_SQL_10 = 10;
    public static final int DB_SQL_USERPETS = 11;
    public static final int DB_SQL_ALLPETS = 12;
    public static final int DB_SQL_GET_USERPETS = 13;
    public static final int DB_SQL_GET_ALLPETS = 14;
    /**
     * Also used as the listener id in the delete case of UserPetsService.
     */
    public static final int DB_SQL_DEL_PET = 15;
    /**
     * Notification type codes are not contiguous: 3 jumps to 8, and 8 jumps to 18 through 21. Code
     * therefore cannot treat them as an index range.
     */
    public static final int NOTIFY_REPLY_STEP = 0;
    public static final int NOTIFY_REPLY_COMMENT = 1;
    public static final int NOTIFY_LIKE_DREAM = 2;
    public static final int NOTIFY_NOTIFY_FOLLOW_ME = 3;
    public static final int NOTIFY_LIKE_STEP = 8;
    public static final int NOTIFY_NOTIFY_INVITE = 18;
    public static final int NOTIFY_NOTIFY_MULTIDREAM_UPDATE = 19;
    public static final int NOTIFY_NOTIFY_FOLLOW_MY_DREAM = 20;
    public static final int NOTIFY_REPLY_REWARD = 21;
    public static final int[] REWARD_ARRAY = new int[] { 127853, 127854, 9749, 127866, 127847, 128169 };


    /**
     * Five codes from 1 to 5, with TYPE_X2 and TYPE_X3 numbered after TYPE_3.
     */
    public static final int TYPE_1 = 0x01;
    public static final int TYPE_2 = 0x02;
    public static final int TYPE_3 = 0x03;
    public static final int TYPE_X2 = 0x04;
    public static final int TYPE_X3 = 0x05;
    /**
     * Payment channels, with 0 for an unknown channel.
     */
    public static final int PAY_ALI = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_UNKNOW = 0;



    /**
     * Click event names; some have an _INT companion holding a small numeric code.
     */
    public static final String UM_CLICK_SHARE_CANCEL  = "share_cancel";
    public static final String UM_CLICK_SHARE_CONTINUE  = "share_continue";
    public static final String UM_CLICK_SAVE_CANCEL  = "save_cancel";
    public static final String UM_CLICK_SAVE_CONTINUE  = "save_continue";
    public static final String UM_CLICK_PET_UPDATE  = "pet_update";
    public static final String UM_CLICK_PET_UPDATE_CANCEL  = "pet_update_cancel";
    public static final String UM_CLICK_PET_UPDATE_CONFIRM  = "pet_update_confirm";
    public static final String UM_CLICK_PET_EGG  = "pet_egg";
    public static final String UM_CLICK_PET_EGG_CANCEL  = "pet_egg_cancel";
    public static final String UM_CLICK_PET_EGG_CONFIRM  = "pet_egg_confirm";
    public static final String UM_CLICK_PET_SHARE  = "pet_share";
    public static final String UM_CLICK_PET_SHARE_CANCEL  = "pet_share_cancel";
    public static final String UM_CLICK_PET_SHARE_CONTINUE  = "pet_share_continue";
    public static final String UM_CLICK_SORT  = "sort";
    public static final String UM_CLICK_NEWTOPIC  = "newtopic";
    /**
     * The fourteen _INT codes cover 1 to 14 once each, but not in declaration order:
     * FOCUS_ACTIVITY is 1, TOPIC_FOCUS is 2 and NEWTOPIC is 3.
     */
    public static final int UM_CLICK_NEWTOPIC_INT  = 0x03;
    public static final String UM_CLICK_TOPIC_FOCUS  = "topic_focus";
    public static final int UM_CLICK_TOPIC_FOCUS_INT  = 0x02;
    public static final String UM_CLICK_FOCUS_ACTIVITY  = "focus_activity";
    public static final int UM_CLICK_FOCUS_ACTIVITY_INT  = 0x01;
    public static final String UM_CLICK_MAINA_STEP_LIKE  = "maina_step_like";
    public static final int UM_CLICK_MAINA_STEP_LIKE_INT  = 0x04;
    public static final String UM_CLICK_MAINA_STEP_COMMENT  = "maina_step_comment";
    public static final int UM_CLICK_MAINA_STEP_COMMENT_INT  = 0x05;
    public static final String UM_CLICK_MAINA_STEP_LIKENUM  = "maina_step_likenum";
    public static final int UM_CLICK_MAINA_STEP_LIKENUM_INT  = 0x06;
    public static final String UM_CLICK_MAINA_STEP_SHARE  = "maina_step_share";
    public static final int UM_CLICK_MAINA_STEP_SHARE_INT  = 0x07;
    public static final String UM_CLICK_MAINA_STEP_SAVE  = "maina_step_save";
    public static final int UM_CLICK_MAINA_STEP_SAVE_INT  = 0x08;
    public static final String UM_CLICK_MAINA_STEP_COPY  = "maina_step_copy";
    public static final int UM_CLICK_MAINA_STEP_COPY_INT  = 0x09;
    public static final String UM_CLICK_MAINA_STEP_FLAG  = "maina_step_flag";
    public static final int UM_CLICK_MAINA_STEP_FLAG_INT  = 0x0a;
    /**
     * Events declared without an _INT companion exist only as a string.
     */
    public static final String UM_CLICK_PERSONAL_STEP  = "personal_step";
    public static final String UM_CLICK_NOTE_MINE_STEP_LIKE  = "note_mine_step_like";
    public static final String UM_CLICK_NOTE_MINE_STEP_COMMENT  = "note_mine_step_comment";
    public static final String UM_CLICK_NOTE_MINE_STEP_LIKENUM  = "note_mine_step_likenum";
    public static final String UM_CLICK_NOTE_MINE_STEP_SHARE  = "note_mine_step_share";
    public static final String UM_CLICK_NOTE_MINE_STEP_SAVE  = "note_mine_step_save";
    public static final String UM_CLICK_NOTE_MINE_STEP_COPY  = "note_mine_step_copy";
    public static final String UM_CLICK_NOTE_MINE_STEP_FLAG  = "note_mine_step_flag";
    public static final String UM_CLICK_NEWSTEP_NOTE  = "newstep_note";
    public static final String UM_CLICK_NEWSTEP_MAINA  = "newstep_maina";
    public static final String UM_CLICK_FOLLOWING_MINA  = "following_mina";
    public static final String UM_CLICK_FOLLOWING_NOTE  = "following_note";
    public static final int UM_CLICK_FOLLOWING_NOTE_INT  = 0x0d;
    public static final String UM_CLICK_FOLLOWER_MAINA  = "follower_maina";
    public static final String UM_CLICK_MAINA_FOLLOWING  = "maina_following";
    public static final String UM_CLICK_MAINA_FOLLOWER  = "maina_follower";
    public static final String UM_CLICK_PERSONAL_NOTE  = "personal_note";
    public static final int UM_CLICK_PERSONAL_NOTE_INT  = 0x0e;
    public static final String UM_CLICK_DISCOVER_NEW  = "discover_new";
    public static final int UM_CLICK_DISCOVER_NEW_INT  = 0x0b;
    public static final String UM_CLICK_DISCOVER_EDITORPICKS  = "discover_editorpicks";
    public static final int UM_CLICK_DISCOVER_EDITORPICKS_INT  = 0x0c;

}
