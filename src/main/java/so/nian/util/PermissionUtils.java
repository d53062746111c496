/*
 * Groups the storage and contacts permission arrays with their request codes, so a permission
 * result can be matched by code.
 */
package so.nian.util;

public class PermissionUtils {
    public static final int REQUEST_EXTERNAL_CODE = 101;
    public static String[] EXTERNAL_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final int REQUEST_CONTACTS_CODE = 102;
    public static String[] CONTACTS_PERMISSIONS = {
            android.Manifest.permission.READ_CONTACTS
    };

}
