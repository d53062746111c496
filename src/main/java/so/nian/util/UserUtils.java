/*
 * Thin wrappers over SPrefsApi for the stored user id, shell, name and email. setShell writes id
 * and shell together. logout blanks id, shell and name to empty strings but leaves email
 * untouched.
 */
package so.nian.util;

import android.content.Context;

import so.nian.model.local.SPrefsApi;

public class UserUtils {

	public static String getPassword(String password) {
		// Prepends a fixed prefix to the password before passing it to Util.md5.
		return Util.md5("n*A" + password);
	}

	public static String uid(Context context) {
		return SPrefsApi.getUID(context);
	}

	public static String shell(Context context) {
		return SPrefsApi.getShell(context);
	}

	public static String name(Context context) {
		return SPrefsApi.getName(context);
	}

	public static String email(Context context) {
		return SPrefsApi.getEmail(context);
	}

	public static void setName(Context context, String name) {
		SPrefsApi.setName(context, name);
	}

	public static void setEmail(Context context, String email) {
		SPrefsApi.setEmail(context, email);
	}

	public static void setShell(Context context, String uid, String shell) {
		SPrefsApi.setUID(context, uid);
		SPrefsApi.setShell(context, shell);
	}

	public static void logout(Context context) {
		SPrefsApi.setUID(context, "");
		SPrefsApi.setShell(context, "");
		SPrefsApi.setName(context, "");
	}
}
