/*
 * Stores the signed-in user's profile fields, message counters and a read flag in one shared
 * preferences file, through a static getter and setter for each key. Each method opens that file
 * in multi-process mode on every call, so a getter reads back what the matching setter wrote under
 * the same key constant. Most setters use commit, which blocks the calling thread until the write
 * reaches disk. setCoin and setHeadSignature use apply instead, which returns at once and writes
 * in the background. hasUser combines the uid and shell getters to decide whether a user is
 * stored.
 */
package so.nian.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("ApplySharedPref")
public class SharepUtil {

	/**
	 * This names the preferences file that every accessor opens. Renaming it leaves values already
	 * stored under the old name unreachable.
	 */
	public static final String NIANUSERINFO = "nianuserinfo";
	public static final String NIANUSERINFO_NAME = "name";
	public static final String NIANUSERINFO_PHONE = "phone";
	public static final String NIANUSERINFO_COVER = "cover";
	public static final String NIANUSERINFO_GENDER = "gender";
	public static final String NIANUSERINFO_COIN = "coin";
	public static final String NIANUSERINFO_LEVEL = "level";
	public static final String NIANUSERINFO_HEAD_SIGN = "HeadSignature";
	public static final String NIANUSERINFO_EMAIL = "email";
	public static final String NIANUSERINFO_SHELL = "shell";
	public static final String NIANUSERINFO_UID = "uid";
	/**
	 * The follows list is stored under the key "items". Changing this string loses lists saved
	 * earlier.
	 */
	public static final String NIANUSERINFO_FOLLOWS = "items";
	public static final String NIANUSERINFO_FOLLOWED = "followed";

	/**
	 * These counters are stored as strings, and their getters default to "0" rather than to an
	 * empty string.
	 */
	public static final String NIAN_MSG_REPLY = "notice_reply";
	public static final String NIAN_MSG_LIKE = "notice_like";
	public static final String NIAN_MSG_NEWS = "notice_news";
	/**
	 * This key holds a boolean, not a string, so it must only be read with getBoolean.
	 */
	public static final String NIAN_MSG_READ = "msg_read";

	/**
	 * The whole list is replaced as one string. Because commit writes synchronously, the calling
	 * thread waits for the disk write.
	 */
	public static void setFollows(Context context, String items) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_FOLLOWS, items).commit();
	}

	public static String getFollows(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		// When the key is absent, the result is an empty string.
		return sp.getString(NIANUSERINFO_FOLLOWS, "");
	}

	public static void setFollowed(Context context, String items) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_FOLLOWED, items).commit();
	}

	public static String getFollowed(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_FOLLOWED, "");
	}

	public static void setCover(Context context, String cover) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_COVER, cover).commit();
	}

	public static String getCover(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_COVER, "");
	}

	public static void setPhone(Context context, String phone) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_PHONE, phone).commit();
	}

	public static String getPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_PHONE, "");
	}

	public static void setGender(Context context, String gender) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_GENDER, gender).commit();
	}

	public static String getGender(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_GENDER, "");
	}

	public static void setLevel(Context context, String level) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_LEVEL, level).commit();
	}

	public static String getLevel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_LEVEL, "");
	}

	// 念币
	public static int getCoin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getInt(NIANUSERINFO_COIN, 0);
	}

	public static void setCoin(Context context, int coin) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		// apply updates the in-memory value first, so a getCoin call right afterwards already sees
		// the new count, while the disk write happens later.
		sp.edit().putInt(NIANUSERINFO_COIN, coin).apply();
	}

	// 头像签名
	public static String getHeadSignature(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		// The default is "0" rather than empty, so an unset signature reads the same as a stored
		// "0".
		return sp.getString(NIANUSERINFO_HEAD_SIGN, "0");
	}

	public static void setHeadSignature(Context context, String signature) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		// Like setCoin, this writes with apply and returns before the value reaches disk.
		sp.edit().putString(NIANUSERINFO_HEAD_SIGN, signature).apply();
	}

	public static void setName(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_NAME, name).commit();
	}

	public static String getName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_NAME, "");
	}

	public static String getEmail(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_EMAIL, "");
	}

	public static void setEmail(Context context, String email) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_EMAIL, email).commit();
	}

	public static void setShell(Context context, String shell) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_SHELL, shell).commit();
	}

	public static String getShell(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_SHELL, "");
	}

	/**
	 * This value and the shell value together decide hasUser. Storing an empty uid makes hasUser
	 * return false.
	 */
	public static void setUID(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIANUSERINFO_UID, uid).commit();
	}

	public static String getUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIANUSERINFO_UID, "");
	}

	public static void setMsgReply(Context context, String msgReplyCount) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIAN_MSG_REPLY, msgReplyCount).commit();
	}

	public static String getMsgReply(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		// The default is "0", so callers that parse this text get 0 when nothing was saved.
		return sp.getString(NIAN_MSG_REPLY, "0");
	}

	public static void setMsgLike(Context context, String msgLikeCount) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIAN_MSG_LIKE, msgLikeCount).commit();
	}

	public static String getMsgLike(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIAN_MSG_LIKE, "0");
	}

	public static void setMsgNews(Context context, String msgNewsCount) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putString(NIAN_MSG_NEWS, msgNewsCount).commit();
	}

	public static String getMsgNews(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		return sp.getString(NIAN_MSG_NEWS, "0");
	}

	public static void setMsgRead(Context context, boolean needread) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		sp.edit().putBoolean(NIAN_MSG_READ, needread).commit();
	}

	public static boolean isMsgRead(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NIANUSERINFO,
				Context.MODE_MULTI_PROCESS);
		// Returns true when the flag was never written.
		return sp.getBoolean(NIAN_MSG_READ, true);
	}

	/**
	 * Returns true only when both uid and shell are non-empty. For example, uid "12" with shell ""
	 * gives false. Both getters default to empty, so a file with nothing stored also gives false.
	 */
	public static boolean hasUser(Context context) {
		String uid = getUID(context);
		String shell = getShell(context);
		return uid.length() > 0 && shell.length() > 0;
	}
}
