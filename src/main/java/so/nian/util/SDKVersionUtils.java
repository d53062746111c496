/*
 * Reports whether the device's API level is at least sdkVersion.
 */
package so.nian.util;

import android.os.Build;

public class SDKVersionUtils {
    public static boolean overAPI(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }
}
