/*
 * Reads the versionCode of the running app's own package through PackageManager. The method keeps
 * no state between calls.
 */
package so.nian.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {
    public int getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        int versionCode = -1;
        try {
            // Flags 0 asks for no extra package data; versionCode is filled in anyway.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to -1
        }

        return versionCode;
    }
}
