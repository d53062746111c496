package so.nian.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class Util {

    /**
     * Kind of image for imageUrl: each one lives in its own folder on the image server and gets
     * its own size suffix. PhotoF, SaveImageIntentService and StepCardAdapterHelper strip the
     * "!large", "!head" and "!dream" suffixes again to get the original file.
     */
    public enum ImageType {
        Dream, Head, Step, Cover
    }

    private static final int MIN_PASSWORD_LENGTH = 4;

    // 11 位手机号，1 开头
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Full URL of an image on the image server. Head takes the file name with its extension
     * ("42.jpg"); an empty Cover gives the default cover. A name that is already a URL (starts
     * with "http") is returned as is, so building the URL twice does no harm (MultiPhotoF does).
     */
    public static String imageUrl(String name, ImageType type) {
        if (name != null && name.startsWith("http")) {
            return name;
        }
        switch (type) {
            case Head:
                return URLUtils.endPointIMG + "/head/" + name + "!head";
            case Dream:
                return URLUtils.endPointIMG + "/dream/" + name + "!dream";
            case Step:
                return URLUtils.endPointIMG + "/step/" + name + "!large";
            case Cover:
            default:
                return URLUtils.getCover(name);
        }
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(ScreenUtils.dp2px(context, dp));
    }

    public static int sp2px(Context context, int sp) {
        return Math.round(ScreenUtils.sp2px(context, sp));
    }

    public static void showToast(Context context, String msg) {
        ToastHelper.show(context, msg);
    }

    public static void copyTextToClipboard(Context context, String label, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(label, text));
        ToastHelper.show(context, "已复制内容");
    }

    /**
     * Hides the soft keyboard of whatever view has the focus; does nothing when none has.
     */
    public static void hideInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputHelper.HideKeyboard(view);
        }
    }

    public static void showInput(Activity activity, EditText editText) {
        InputHelper.ShowKeyboard(editText);
    }

    /**
     * A spinner dialog with the given message that the user cannot cancel; the caller shows and
     * cancels it.
     */
    public static ProgressDialog buildProgress(Context context, int resId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(resId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 32 lowercase hex characters.
     */
    public static String md5(String str) {
        return StrUtils.Encrypt(str, "MD5");
    }

    /**
     * URL-encodes the text as UTF-8; "" stays "".
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Prepares a single-line field for posting: trims it and then encodes it like encode, so a
     * blank title comes back empty.
     */
    public static String postPreprocess(String str) {
        if (str == null) {
            return "";
        }
        return encode(str.trim());
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Callers show "密码太短了" when this is false.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * Length check of a nickname ("昵称长度不对" when false), the same bounds as
     * StrUtils.isNameShort and isNameLong.
     */
    public static boolean isValidName(String name) {
        return name != null && StrUtils.isNameShort(name) && StrUtils.isNameLong(name);
    }

    public static boolean verifyMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    /**
     * File path behind a picked image's Uri: file Uris, MediaStore content Uris and, from KitKat
     * on, document Uris of the external storage, downloads and media (images) providers. Returns null
     * when no path can be found.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                if (!"image".equals(split[0]) || split.length < 2) {
                    return null;
                }
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                        new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * versionName of this package, or "" when the package manager does not know it.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
