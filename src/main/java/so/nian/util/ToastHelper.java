/*
 * Shows short toasts through one static Toast built on the application context, so a new message
 * replaces the text of the toast on screen instead of stacking another. Any exception, including
 * one from a null context, is printed and swallowed.
 */
package so.nian.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private static Toast toast;

    public static void show(Context context, String msg) {
        try {
            Context contextApp = context.getApplicationContext();
            if (contextApp != null) {
                if (toast != null) {
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast = Toast.makeText(contextApp, msg, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
