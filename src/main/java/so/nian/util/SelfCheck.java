/*
 * Compares the stored user ID with id using equals, so a null id gives false.
 */
package so.nian.util;

import android.content.Context;

import so.nian.model.local.SharedPreferencesApi;

public class SelfCheck {
    public static boolean isMine(Context context, String id) {
        String myId = SharedPreferencesApi.getUID(context);
        return myId.equals(id);
    }
}
