package so.nian.test;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import so.nian.android.dataservice.RestClient;
import so.nian.android.datareponse.LoginResponse;
import so.nian.android.datareponse.SignUpResponse;
import so.nian.util.ImageUploader;
import so.nian.util.UserUtils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way Android and a user would: starts activities from intents, waits for
 * asynchronous work by running the main looper, and signs a user in through the app's own calls
 * and storage.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Like waitUntil, and lets the main looper's clock run meanwhile, so that delayed posts (a
     * handler's sendEmptyMessageDelayed, animations) come due.
     */
    public static void waitWithClock(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits for the toast while the clock runs on, as on a device: the screens show some answers
     * after a short delay.
     */
    public static void waitForToast(String text) {
        waitWithClock("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the positive button of the newest dialog on screen. */
    public static void positiveButtonOfTheDialog() {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one, and launches that one. */
    public static <T extends Activity> T follow(Activity from) {
        waitUntil(from.getClass().getSimpleName() + " to start a screen",
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Registers a user on the server with the app's own calls, signs in, and stores the session as
     * LoginA leaves it. Returns the new uid.
     */
    public static String signUpAndSignIn(String name, String email, String password) {
        signUp(name, email, password);
        LoginResponse login = RestClient.api().login(email, UserUtils.getPassword(password)).toBlocking().first();
        UserUtils.setShell(RuntimeEnvironment.getApplication(), login.data.uid, login.data.shell);
        UserUtils.setEmail(RuntimeEnvironment.getApplication(), email);
        return login.data.uid;
    }

    /** Registers a user on the server with the app's own call, without storing the session. */
    public static SignUpResponse signUp(String name, String email, String password) {
        return answer("the sign-up answer", (Callback<SignUpResponse> c) ->
                RestClient.api().signUp(name, email, UserUtils.getPassword(password), "1", c));
    }

    /** Makes a Callback-style call of the app and waits for its answer. */
    public static <T> T answer(String what, Consumer<Callback<T>> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void success(T r, Response response) {
                answer.set(r);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        waitUntil(what, () -> answer.get() != null);
        return answer.get();
    }

    /** The shown row (a child of the list) whose texts hold the text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until a shown row of the list holds the text, and returns that row. */
    public static View waitForRow(ViewGroup list, String text) {
        waitUntil(text + " in the list", () -> row(list, text) != null);
        return row(list, text);
    }

    /** A tap, then the main looper runs as it would before the user's next tap. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews (buttons included) under the view, in layout order. */
    public static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, ArrayList<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts of the newest popup window on screen (a popup menu's items). */
    public static ArrayList<String> popupTexts() {
        return texts(popup());
    }

    /** Clicks the item of the newest popup menu on screen that shows the title. */
    public static void clickPopupItem(String title) {
        ListView list = listIn(popup());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no popup item " + title + " in " + texts(list));
    }

    /** Clicks the item with the id in the popup menu the last tap opened. */
    public static void clickPopupItem(int id) {
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        fail("no popup item " + id);
    }

    /** Closes the popup windows on screen with the back key. */
    public static void dismissPopups() {
        for (View root : windowRoots()) {
            if (isPopup(root)) {
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root view of the newest popup window on screen. */
    public static View popup() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View found = null;
        for (View root : windowRoots()) {
            if (isPopup(root)) {
                found = root;
            }
        }
        if (found == null) {
            fail("no popup window on screen");
        }
        return found;
    }

    private static boolean isPopup(View root) {
        int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                && root.isAttachedToWindow();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The root views of the windows on screen, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads a file to the image store through the app's uploader, as the screens do. */
    public static void upload(String path, String remote) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        new ImageUploader().upload(RuntimeEnvironment.getApplication(), path, remote, new ImageUploader.OnUploading() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResult(boolean isSuccess) {
                done.set(isSuccess);
            }

            @Override
            public void OnProgress(int percent) {
            }
        });
        waitUntil("the upload", () -> done.get() != null);
        assertTrue("uploaded " + path, done.get());
    }

    /** The bytes the server serves at the url. */
    public static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** An address on this machine where nothing listens: a request there fails as when the network drops. */
    public static String nowhere() {
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the steps while the app's API and chat hosts can't be reached, as when the network drops; they are back after. */
    public static void networkDown(Runnable steps) {
        try {
            Field api = RestClient.class.getDeclaredField("api");
            Field apiMsg = RestClient.class.getDeclaredField("apiMsg");
            api.setAccessible(true);
            apiMsg.setAccessible(true);
            Object online = api.get(null);
            Object onlineMsg = apiMsg.get(null);
            api.set(null, new RestAdapter.Builder().setEndpoint(nowhere()).build().create(api.getType()));
            apiMsg.set(null, new RestAdapter.Builder().setEndpoint(nowhere()).build().create(apiMsg.getType()));
            try {
                steps.run();
            } finally {
                api.set(null, online);
                apiMsg.set(null, onlineMsg);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives the device a media store, where the image picker finds the pictures. */
    public static void installMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider());
    }

    /** Puts a picture into the device's camera folder and the media store, as a camera would. */
    public static String addImage(String name, int width, int height) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** Stands in for the device's media store: the images inserted, newest first. */
    public static class MediaProvider extends QueryInsertProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }
    }

    /** A content provider that answers queries and inserts only, as the app's readers need. */
    public abstract static class QueryInsertProvider extends ContentProvider {
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
