/*
 * Starts the app under Robolectric from its launcher intent and follows each activity the current
 * one starts, until a screen starts nothing within three seconds. It can first sign up a user with
 * one dream so the launch is signed in. It then dumps the last screen's decor view as an indented
 * tree of visible views and renders it to a PNG. The launch loop runs first, and print and
 * screenshot then only read the view tree it leaves behind.
 */
package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SPrefsApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the Application, then the launcher activity, following the
 * screens it goes on to, then prints what the last screen shows and saves a screenshot in
 * target/screenshots/launch.png. With -Dlaunch.signin=true it first registers a user with a
 * dream on the server and signs in, so the app opens on the home screen.
 *
 *     mvn -q test -Dtest=LaunchApp [-Dlaunch.signin=true]
 */
@RunWith(NianTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-notnight-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        // When the property is absent, the app launches signed out.
        if (Boolean.getBoolean("launch.signin")) {
            String uid = AppDriver.signUpAndSignIn("小明", "xiaoming@example.com", "secret1");
            // The dream is posted with the uid from sign-up and the shell SPrefsApi now holds, and
            // the call blocks on the first response, so the server has it before any screen loads.
            RestClient.api().postDream("0", "每天跑步", "从三公里开始", "", new ArrayList<>(), "2",
                    uid, SPrefsApi.getShell(app)).toBlocking().first();
        }
        Activity activity = AppDriver.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (true) {
            Activity current = activity;
            // The budget is three seconds of wall-clock time per screen. A screen that starts its
            // successor later than that is taken as the last one.
            long end = System.currentTimeMillis() + 3000;
            while (shadowOf(current).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                // Idling the main looper runs posted and due work so the activity can reach its
                // startActivity call, and the 20 ms sleep gives background threads time to answer.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // This consumes the intent that was peeked above, and it is null once the wait has
            // timed out.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = AppDriver.launch(next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root, "");
        screenshot(root, new File("target/screenshots/launch.png"));
    }

    /**
     * An invisible or gone view is skipped together with its whole subtree, and each level deeper
     * adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as Button and EditText, also print their text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // A view that was never laid out is measured exactly to the display size, which is
        // 720x1280 px for 360x640 dp at xhdpi.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory is relative to the working directory. The mkdirs result is ignored, and
        // the stream below fails if the directory is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
