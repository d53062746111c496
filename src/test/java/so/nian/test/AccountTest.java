/*
 * Drives the account screens end to end under Robolectric through AppDriver, against a live server
 * shared by all tests. Helpers make server users, type into views and tap them, then wait on
 * toasts or on the next started intent, and finally check the outcome on the server with blocking
 * RestClient calls. State is shared across tests: the stored session in SPrefsApi, the static name
 * counter, and the clock offset system property, which is cleared after each test. LoginA must get
 * through its email step before any password or register action is taken. A toast is reset before
 * waiting for a message that an earlier step may already have shown.
 */
package so.nian.test;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.CoinA;
import so.nian.android.main.GameOverA;
import so.nian.android.main.LoginA;
import so.nian.android.main.MainA;
import so.nian.android.main.RegisterModeA;
import so.nian.android.main.RegisterNameA;
import so.nian.android.main.SettingA;
import so.nian.android.model.QQUserInfo;
import so.nian.android.model.XLUserinfoResponse;
import so.nian.android.ui.GuideActivity;
import so.nian.android.ui.RegisterActivity;
import so.nian.android.ui.StrategyActivity;
import so.nian.android.ui.WelcomeActivity;
import so.nian.inject.application.AppContext;
import so.nian.model.User;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Const;
import so.nian.util.Router;
import so.nian.util.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.tap;
import static so.nian.test.AppDriver.text;
import static so.nian.test.AppDriver.type;
import static so.nian.test.AppDriver.positiveButtonOfTheDialog;

/**
 * The account jobs: sign in, register (inline in LoginA and through the register screens), sign in
 * with QQ, Weibo or WeChat up to the SDK stand-ins, forgot password, hard mode and game over, log
 * out, and the about and privacy texts. The start itself is StartTest.
 */
@RunWith(NianTestRunner.class)
public class AccountTest {

    /**
     * System property holding a server clock offset in seconds; only chooseOnGameOver sets it.
     */
    private static final String CLOCK = "nian.clock.offset";

    /**
     * System properties are JVM-wide, so the offset would otherwise carry into every later test.
     */
    @After
    public void resetServerClock() {
        System.clearProperty(CLOCK);
    }

    // ------------------------------------------------------------------ sign in

    @Test
    public void signInWithEmailAndPasswordLandsOnHome() {
        // A fresh name and a registered but signed-out user give each test its own account on the
        // shared server.
        String name = unique("in");
        String uid = existingUser(name, name + "@example.com");
        Activity guide = AppDriver.launch(new Intent(app(), GuideActivity.class));
        tap(guide.findViewById(R.id.btn_login));
        LoginA login = AppDriver.follow(guide);

        // find_pswd shows only on the password step, so waiting for it proves the email was
        // recognised as registered.
        emailStep(login, name + "@example.com", R.id.find_pswd);
        type(login, R.id.pswd, "secret1");
        tap(login.findViewById(R.id.submit));

        // -1 means the intent has no come4 extra, as for a plain sign-in.
        assertEquals(uid, atHome(next(login), -1).uid);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        String name = unique("wrong");
        existingUser(name, name + "@example.com");
        LoginA login = emailStep(AppDriver.launch(new Intent(app(), LoginA.class)), name + "@example.com", R.id.find_pswd);
        type(login, R.id.pswd, "secret2");
        tap(login.findViewById(R.id.submit));

        AppDriver.waitUntil("the error", () -> "密码不对...".equals(ShadowToast.getTextOfLatestToast()));
        // Submit must be enabled again after the failure, so the user can retry.
        assertTrue(login.findViewById(R.id.submit).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SPrefsApi.hasUser(app()));
    }

    // ------------------------------------------------------------------ register

    @Test
    public void registerInLoginAWithHardModeLandsOnHome() {
        String name = unique("inline");
        // privatemsg is waited for because a new email leads to the register step.
        LoginA login = emailStep(AppDriver.launch(new Intent(app(), LoginA.class)), name + "@example.com", R.id.privatemsg);
        type(login, R.id.pswd, "secret1");
        type(login, R.id.name, name);
        User user = signUpWithMode(login, R.id.hardmode);
        assertTrue(SPrefsApi.isDailyMode(app()));
        assertEquals(name, user.name);
        assertEquals(name + "@example.com", user.email);
        // coinsForAStepToday needs the new session, which signUpWithMode has just checked with the
        // server.
        assertEquals("2", coinsForAStepToday()); // a hard-mode first step
    }

    @Test
    public void registerThroughModeNameAndRegisterScreensLandsOnHome() {
        String name = unique("reg");
        Activity guide = AppDriver.launch(new Intent(app(), GuideActivity.class));
        tap(guide.findViewById(R.id.btn_regist));
        RegisterModeA mode = AppDriver.follow(guide);
        // Hard mode is picked on the first screen and must last to the end, as isDailyMode checks.
        tap(mode.findViewById(R.id.hardmode));
        shadowOf(mode).clickMenuItem(R.id.menu_ok);
        RegisterNameA nameScreen = AppDriver.follow(mode);
        type(nameScreen, R.id.name, name);
        shadowOf(nameScreen).clickMenuItem(R.id.menu_ok);
        RegisterActivity register = AppDriver.follow(nameScreen);
        // RegisterActivity gets the name and mode from the screens before it, so only email and
        // password are entered here.
        submitRegister(register, name + "@example.com", "secret1");

        User user = atHome(next(register), Const.INTENT_COME4_REGISTER);
        assertEquals(name, SPrefsApi.getName(app()));
        assertTrue(SPrefsApi.isDailyMode(app()));
        assertEquals(name + "@example.com", user.email);
        assertEquals("2", coinsForAStepToday());
    }

    /**
     * One taken name and its email are checked in three places: LoginA's inline sign-up,
     * RegisterNameA and RegisterActivity.
     */
    @Test
    public void takenNameAndRegisteredEmailShowTheAppsMessages() {
        String taken = unique("taken");
        existingUser(taken, taken + "@example.com");

        LoginA login = emailStep(AppDriver.launch(new Intent(app(), LoginA.class)), unique("new") + "@example.com", R.id.privatemsg);
        type(login, R.id.pswd, "secret1");
        type(login, R.id.name, taken);
        tap(login.findViewById(R.id.submit));
        AppDriver.waitUntil("the taken name in LoginA", () -> "有人取这个昵称了...".equals(ShadowToast.getTextOfLatestToast()));

        // mode false is passed because RegisterNameA is opened directly here, without
        // RegisterModeA before it.
        Intent toName = new Intent(app(), RegisterNameA.class).putExtra("mode", false);
        RegisterNameA nameScreen = AppDriver.launch(toName);
        type(nameScreen, R.id.name, taken);
        // The same message is already the latest toast from LoginA, so without the reset the wait
        // would pass at once.
        ShadowToast.reset();
        shadowOf(nameScreen).clickMenuItem(R.id.menu_ok);
        AppDriver.waitUntil("the taken name in RegisterNameA", () -> "有人取这个昵称了...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(nameScreen).getNextStartedActivity());

        // A different, free name is passed so that only the taken email can cause the refusal.
        Intent toRegister = new Intent(app(), RegisterActivity.class).putExtra("mode", false).putExtra("name", unique("other"));
        RegisterActivity register = AppDriver.launch(toRegister);
        submitRegister(register, taken + "@example.com", "secret1");
        AppDriver.waitUntil("the registered email", () -> "这个邮箱被注册过啦".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(SPrefsApi.hasUser(app()));
    }

    /**
     * These checks need no server, so each toast is asserted right after the tap without waiting.
     */
    @Test
    public void emptyEmailShortNameAndShortPasswordAreStoppedOnTheScreen() {
        LoginA login = AppDriver.launch(new Intent(app(), LoginA.class));
        tap(login.findViewById(R.id.submit));
        assertEquals("邮箱不能是空的...", ShadowToast.getTextOfLatestToast());

        RegisterNameA nameScreen = AppDriver.launch(new Intent(app(), RegisterNameA.class));
        type(nameScreen, R.id.name, "a");
        shadowOf(nameScreen).clickMenuItem(R.id.menu_ok);
        assertEquals("昵称有点短...", ShadowToast.getTextOfLatestToast());

        Intent toRegister = new Intent(app(), RegisterActivity.class).putExtra("name", unique("short"));
        RegisterActivity register = AppDriver.launch(toRegister);
        submitRegister(register, unique("short") + "@example.com", "abc");
        assertEquals("密码太短了...", ShadowToast.getTextOfLatestToast());

        // Running the pending main-looper work first makes sure no delayed step starts a screen
        // after the refusal.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nameScreen).getNextStartedActivity());
        assertNull(shadowOf(register).getNextStartedActivity());
        // The password field staying hidden shows LoginA never left its email step.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.pswd).getVisibility());
    }

    // ------------------------------------------------------------------ third-party sign-in

    @Test
    public void weChatWeiboAndQQButtonsEndInTheSdksNotInstalledOrCancelledPath() {
        GuideActivity guide = AppDriver.launch(new Intent(app(), GuideActivity.class));
        // Nothing is tapped until the provider keys have arrived, so the taps do not hit a screen
        // that has no keys yet.
        AppDriver.waitUntil("the provider keys from /oauth", () -> AppContext.getAuthKey() != null);

        tap(guide.findViewById(R.id.wx));
        tap(guide.findViewById(R.id.qq));
        // After the WeChat and QQ taps no toast has appeared yet, so the toast checked below comes
        // only from the Weibo tap.
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(guide.findViewById(R.id.wb));

        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
        assertFalse(SPrefsApi.hasUser(app()));
    }

    @Test
    public void unboundQQAccountPicksANameAndLandsOnHome() {
        String name = unique("qq");
        String openid = "openid-" + name;
        GuideActivity guide = AppDriver.launch(new Intent(app(), GuideActivity.class));
        AppContext.bus(guide).post(new QQUserInfo("0", name, openid)); // what the QQ listener posts
        LoginA login = AppDriver.follow(guide);
        // LoginA is opened with come4 2 and the QQ nickname already typed into the name field.
        assertEquals(2, login.getIntent().getIntExtra("come4", -1));
        assertEquals(name, ((EditText) login.findViewById(R.id.name)).getText().toString());

        User user = signUpWithMode(login, R.id.easymode);
        assertFalse(SPrefsApi.isDailyMode(app()));
        assertEquals(name, user.name);
        // After the sign-up the server answers "1" for this openid, where the Weibo test below
        // expects "0" for an account that was never registered.
        assertEquals("1", RestClient.api().checkOAuthid(openid, "QQ").toBlocking().first().getData());
    }

    @Test
    public void boundQQAccountSignsInStraightToHome() {
        String name = unique("bound");
        // The QQ account is bound on the server first, so posting its info must lead straight from
        // the guide to home.
        String uid = RestClient.api().oauthAttempt(name, "openid-" + name, name, "QQ").toBlocking().first().data.uid;
        GuideActivity guide = AppDriver.launch(new Intent(app(), GuideActivity.class));
        AppContext.bus(guide).post(new QQUserInfo("0", name, "openid-" + name));

        assertEquals(uid, atHome(next(guide), -1).uid);
    }

    @Test
    public void weiboAccountWithATakenNicknameIsWarnedAndNotRegistered() {
        String taken = unique("wb");
        existingUser(taken, taken + "@example.com");
        GuideActivity guide = AppDriver.launch(new Intent(app(), GuideActivity.class));
        // Router is called directly with Weibo profile data, which skips the Weibo login itself.
        Router.toLoginA(guide, new XLUserinfoResponse("1", taken, "hashed-" + taken));
        LoginA login = AppDriver.follow(guide);
        AppDriver.waitUntil("the warning on opening", () -> "有人取这个昵称了...".equals(ShadowToast.getTextOfLatestToast()));

        // The opening warning is still the latest toast, so it is reset before the submit is
        // checked.
        ShadowToast.reset();
        tap(login.findViewById(R.id.submit));
        AppDriver.waitUntil("the warning on submit", () -> "有人取这个昵称了...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPrefsApi.hasUser(app()));
        assertEquals("0", RestClient.api().checkOAuthid("hashed-" + taken, "weibo").toBlocking().first().getData());
    }

    // ------------------------------------------------------------------ forgot password

    @Test
    public void forgotPasswordSendsTheMailAndShowsTheNotice() {
        String name = unique("pswd");
        existingUser(name, name + "@example.com");
        LoginA login = emailStep(AppDriver.launch(new Intent(app(), LoginA.class)), name + "@example.com", R.id.find_pswd);
        tap(login.findViewById(R.id.find_pswd));

        CoinA notice = AppDriver.follow(login);
        // CoinA is reused as the notice screen and gets "pswd" as its come4.
        assertEquals("pswd", notice.getIntent().getStringExtra("come4"));
        assertEquals("发好了", text(notice, R.id.coin_dialog_title));
        assertEquals("重置密码邮件已经发送\n快去查收邮件", text(notice, R.id.coin_msg));
        tap(notice.findViewById(R.id.coin_id_dialogdismiss));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void forgotPasswordForAnUnregisteredEmailSaysSo() {
        String name = unique("forgot");
        existingUser(name, name + "@example.com");
        // A registered email is used first only to reach the step that shows find_pswd; the
        // unregistered one is typed in afterwards.
        LoginA login = emailStep(AppDriver.launch(new Intent(app(), LoginA.class)), name + "@example.com", R.id.find_pswd);
        type(login, R.id.loginEmail, unique("nobody") + "@example.com");
        tap(login.findViewById(R.id.find_pswd));

        AppDriver.waitUntil("the answer", () -> "这个邮箱没注册过...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ hard mode

    @Test
    public void hardModeUserWhoMissedADayIsSentToGameOverAndContinuesAfterUnlock() {
        chooseOnGameOver(R.id.btn_yes);
        assertTrue(SPrefsApi.isDailyMode(app()));
        assertEquals("3", coinsForAStepToday()); // hard mode, the streak kept (2 days)
    }

    @Test
    public void gameOverCanSwitchToEasyMode() {
        chooseOnGameOver(R.id.btn_no);
        assertFalse(SPrefsApi.isDailyMode(app()));
        assertEquals("1", coinsForAStepToday()); // an easy-mode first step
    }

    // ------------------------------------------------------------------ log out, texts

    @Test
    public void logOutFromSettingsReturnsToTheGuideWithoutTheStoredUser() {
        String name = unique("out");
        AppDriver.signUpAndSignIn(name, name + "@example.com", "secret1");
        SettingA settings = openSettings();
        tap(settings.findViewById(R.id.logoutlayout));
        positiveButtonOfTheDialog();

        Intent guide = next(settings);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // assertEquals needs the flags to be exactly these two, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, guide.getFlags());
        assertTrue(settings.isFinishing());
        assertFalse(SPrefsApi.hasUser(app()));
        assertEquals("", SPrefsApi.getName(app()));
        // A restart through WelcomeActivity must also end on the guide, showing that the session
        // is gone from storage.
        Activity welcome = AppDriver.launch(new Intent(app(), WelcomeActivity.class));
        assertEquals(GuideActivity.class, AppDriver.follow(welcome).getClass());
    }

    @Test
    public void privacyFromLoginAndAboutFromSettingsShowTheirTexts() {
        LoginA login = emailStep(AppDriver.launch(new Intent(app(), LoginA.class)), unique("texts") + "@example.com", R.id.privatemsg);
        tap(login.findViewById(R.id.privatemsg));
        // The privacy dialog is found by its fragment tag, and the close button must remove it
        // again.
        DialogFragment privacy = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialog2");
        assertEquals("隐私", text(privacy.getView(), R.id.diaglogtitle));
        assertEquals(app().getString(R.string.info_privacy), text(privacy.getView(), R.id.info));
        tap(privacy.getView().findViewById(R.id.dialogtopbtn));
        assertNull(login.getSupportFragmentManager().findFragmentByTag("dialog2"));

        String name = unique("about");
        // Settings needs a signed-in user, so one is made after the LoginA part.
        AppDriver.signUpAndSignIn(name, name + "@example.com", "secret1");
        SettingA settings = openSettings();
        tap(settings.findViewById(R.id.nianlayout));
        StrategyActivity strategy = AppDriver.follow(settings);
        tap(strategy.findViewById(R.id.what));
        DialogFragment about = (DialogFragment) strategy.getSupportFragmentManager().findFragmentByTag("dialog1");
        assertEquals("这是什么？", text(about.getView(), R.id.diaglogtitle));
        assertEquals(app().getString(R.string.info_about), text(about.getView(), R.id.info));
    }

    // ------------------------------------------------------------------ helpers

    private static final Random RANDOM = new Random();
    /**
     * Static, so it keeps counting across all tests in one run; with the random part it keeps
     * names distinct from earlier runs too.
     */
    private static int counter;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * uid and shell read the stored session anew on each call, so they always belong to whoever is
     * signed in at that moment.
     */
    private static String uid() {
        return SPrefsApi.getUID(app());
    }

    private static String shell() {
        return SPrefsApi.getShell(app());
    }

    /** A fresh name of letters and digits, unique on the shared server. */
    private static String unique(String prefix) {
        // Only letters and digits, within the 2 to 30 characters StrUtils accepts. For example
        // "inline" + "3" + a random value of at most 2^30 - 1, which is at most 6 characters in
        // base 36, makes at most 13 characters.
        return prefix + (++counter) + Integer.toString(RANDOM.nextInt(1 << 30), 36);
    }

    /** A registered user who is not signed in on this device (password "secret1"). */
    private static String existingUser(String name, String email) {
        String uid = AppDriver.signUpAndSignIn(name, email, "secret1");
        // Logging out clears the local session, so every test starts with no user stored on the
        // device.
        UserUtils.logout(app());
        return uid;
    }

    /** Settings, with storage already allowed (else it asks for it first). */
    private static SettingA openSettings() {
        // Both storage permissions are granted before the launch, so the settings screen opens
        // directly.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppDriver.launch(new Intent(app(), SettingA.class));
    }

    /**
     * LoginA's first step: the email is sent, and the next step shows (the password step with
     * "forgot password" for a registered email, the register step with the privacy link for a new
     * one).
     */
    private static LoginA emailStep(LoginA login, String email, int shownView) {
        type(login, R.id.loginEmail, email);
        tap(login.findViewById(R.id.submit));
        // The wait ends only when the given view is visible, so a wrong view id makes the wait
        // fail instead of letting the test go on.
        AppDriver.waitUntil("the step after the email", () -> login.findViewById(shownView).getVisibility() == View.VISIBLE);
        return login;
    }

    private static Intent next(Activity activity) {
        // peek does not consume the intent, so the get below still returns it once it is there.
        AppDriver.waitUntil(activity.getClass().getSimpleName() + " to start a screen",
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void submitRegister(RegisterActivity register, String email, String password) {
        type(register, R.id.register_edit_email, email);
        type(register, R.id.register_edit_password, password);
        shadowOf(register).clickMenuItem(R.id.menu_ok);
    }

    /**
     * LoginA's sign-up with the fields filled in: submit, and 300 ms after the session is stored
     * the mode step shows; the mode is picked and submitted, and home opens as after a sign-up.
     */
    private static User signUpWithMode(LoginA login, int mode) {
        tap(login.findViewById(R.id.submit));
        AppDriver.waitUntil("the new session stored", () -> SPrefsApi.hasUser(app()));
        // The mode step appears 300 ms after the session is stored, so the clock is moved forward
        // that far before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, login.findViewById(R.id.modelayout).getVisibility());
        tap(login.findViewById(mode));
        // The second tap on submit confirms the chosen mode.
        tap(login.findViewById(R.id.submit));
        return atHome(next(login), Const.INTENT_COME4_REGISTER);
    }

    /** The coins the server gives the signed-in user for a first step today in a new dream. */
    private static String coinsForAStepToday() {
        // A new dream is created every time, so the step is always its first one and the coins
        // count only that step.
        String dream = RestClient.api().postDream("0", "每天跑步", "", "", new ArrayList<>(), "2", uid(), shell())
                .toBlocking().first().getData();
        return RestClient.api().createStep(dream, "跑了三公里", "7", "", uid(), shell()).toBlocking().first().data.coin;
    }

    /**
     * The started screen is home (come4 -1: none), and the stored session is one the server
     * takes: the user it belongs to, as the server has it.
     */
    private static User atHome(Intent started, int come4) {
        assertEquals(MainA.class.getName(), started.getComponent().getClassName());
        assertEquals(come4, started.getIntExtra("come4", -1));
        // Fetching the user with the stored uid and shell shows that the server accepts the stored
        // session.
        User user = RestClient.api().userResponse(uid(), uid(), shell()).toBlocking().first().data.user;
        assertEquals(uid(), user.uid);
        return user;
    }

    /**
     * A user registers in hard mode and posts a step; two days later (the server's clock moved on)
     * the app starts, and MainA sends the user to GameOverA. There the button is chosen and
     * confirmed: the screen closes, and the user is no longer over.
     */
    private static void chooseOnGameOver(int button) {
        String name = unique("hard");
        Intent toRegister = new Intent(app(), RegisterActivity.class).putExtra("mode", true).putExtra("name", name);
        RegisterActivity register = AppDriver.launch(toRegister);
        submitRegister(register, name + "@example.com", "secret1");
        // The registration result is consumed here only so that the new session exists before the
        // step is posted.
        next(register);
        coinsForAStepToday();
        // 2 * 86400 = 172800 seconds, two days, so the hard-mode user misses a day between the
        // step and this restart.
        System.setProperty(CLOCK, String.valueOf(2 * 86400));

        Activity welcome = AppDriver.launch(new Intent(app(), WelcomeActivity.class));
        // The first follow goes from WelcomeActivity to MainA, and the second from MainA to
        // GameOverA.
        GameOverA gameOver = AppDriver.follow(AppDriver.follow(welcome));

        tap(gameOver.findViewById(button));
        positiveButtonOfTheDialog();
        AppDriver.waitUntil("the screen to close", gameOver::isFinishing);
        // over 0 from the server shows the choice was saved and not only shown on the screen.
        assertEquals(0, RestClient.api().gameOver(uid(), shell()).toBlocking().first().data.over);
    }
}
