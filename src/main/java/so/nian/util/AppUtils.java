package so.nian.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class AppUtils {



    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Returns true when a request is needed: above API 21 and the first, or if present the second,
     * permission is not granted. Only the first two entries are checked, and the array must be
     * non-empty.
     */
    public static boolean checkSelfPermission(Activity context,String[] PERMISSIONS) {

        if(SDKVersionUtils.overAPI(21) && (ActivityCompat.checkSelfPermission(context, PERMISSIONS[0])!= PackageManager.PERMISSION_GRANTED
                || (PERMISSIONS.length>1 && ActivityCompat.checkSelfPermission(context, PERMISSIONS[1])!= PackageManager.PERMISSION_GRANTED))){
            return true;
        }
        return false;
    }


    /**
     * Requests the given permissions, unless a rationale should be shown for the first
     * or the second of them.
     */
    public static void requestPermission(Activity context,String[] permission,int REQUEST_CAMERA) {
        // The request is skipped whenever a rationale should be shown for either of the first two
        // permissions, leaving that explanation to the caller.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission[0])
                && (permission.length<=1 || !ActivityCompat.shouldShowRequestPermissionRationale(context, permission[1]))){
            ActivityCompat.requestPermissions(context,permission,REQUEST_CAMERA);
        }
    }


    /**
     * Uses request code 101; the result handler must match this number.
     */
    public static void showExternal(Activity context) {
        if(checkSelfPermission(context,PermissionUtils.EXTERNAL_PERMISSIONS)){
            requestPermission(context,PermissionUtils.EXTERNAL_PERMISSIONS,101);
        }
    }





    /**
     * Asks with request code 102 without first checking whether the permissions are already
     * granted.
     */
    public static void requestContacts(Activity context) {
        requestPermission(context,PermissionUtils.CONTACTS_PERMISSIONS,102);
    }


}
