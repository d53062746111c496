/*
 * Tests what the launcher's WelcomeActivity hands over to. With no stored user it opens
 * GuideActivity. After a sign-in, with a dream posted on the server, it opens MainA on its first
 * pager page, where the dreams fragment lists that dream. launch() is shared by both tests and
 * asserts the welcome step before following it.
 */
package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.DreamsF;
import so.nian.android.main.MainA;
import so.nian.android.ui.GuideActivity;
import so.nian.android.ui.WelcomeActivity;
import so.nian.model.local.SPrefsApi;

import static org.junit.Assert.assertEquals;

/** The start: the launcher goes to the guide without a stored user and home with one. */
@RunWith(NianTestRunner.class)
public class StartTest {

    /**
     * Starts from the package manager's launch intent, so the test goes through the manifest's
     * launcher entry rather than naming an activity.
     */
    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Activity welcome = AppDriver.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // follow returns whatever WelcomeActivity started, which the tests then check by class.
        return AppDriver.follow(welcome);
    }

    @Test
    public void withoutUserTheLauncherOpensTheGuide() {
        assertEquals(GuideActivity.class, launch().getClass());
    }

    @Test
    public void withStoredUserTheLauncherOpensHomeWithTheUsersDreams() {
        // signUpAndSignIn stores the user, so SPrefsApi.getShell on the next line returns this
        // user's shell.
        String uid = AppDriver.signUpAndSignIn("startuser", "start@example.com", "secret1");
        // The dream is posted before launch, so home's first load has something to list.
        RestClient.api().postDream("0", "学会游泳", "", "", new ArrayList<>(), "2", uid,
                SPrefsApi.getShell(RuntimeEnvironment.getApplication())).toBlocking().first();

        Activity home = launch();

        assertEquals(MainA.class, home.getClass());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.main_pager)).getCurrentItem());
        // The manager's first fragment is taken as the dreams page; the next line checks that
        // assumption.
        Fragment dreams = ((MainA) home).getSupportFragmentManager().getFragments().get(0);
        assertEquals(DreamsF.class, dreams.getClass());
        // Polls because the dreams list fills only after its request returns.
        AppDriver.waitUntil("the dream on the first page",
                () -> AppDriver.texts(dreams.getView()).contains("学会游泳"));
    }
}
