/*
 * Robolectric tests that drive the settings screens, the account bindings, the about and update
 * screens and the share sheet against a live backend reached through RestClient, with AppDriver
 * taps, waits and screen following. Each test first creates and signs in a fresh account; the
 * helpers then read that account's uid and shell back from the stored preferences for their direct
 * server calls. The static counter and nanoTime make every name, email and phone number unique
 * across tests. Three system properties shift the server's clock and advertised build, and
 * resetServer clears them after each test.
 */
package so.nian.test;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;

import so.nian.android.R;
import so.nian.android.component.multi_image_selector.MultiImageSelectorActivity;
import so.nian.android.datareponse.LoginResponse;
import so.nian.android.datareponse.OAuthInfoResponse;
import so.nian.android.datareponse.OauthBindResponse;
import so.nian.android.datareponse.PetResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.LoginA;
import so.nian.android.main.MainA;
import so.nian.android.main.PetShareCardA;
import so.nian.android.main.SettingA;
import so.nian.android.main.SettingOauthA;
import so.nian.android.main.ShareA;
import so.nian.android.main.SharesA;
import so.nian.android.main.StepShareCardA;
import so.nian.android.main.VersionA;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.Pet;
import so.nian.android.model.QQOAuthEvent;
import so.nian.android.model.QQUserInfo;
import so.nian.android.ui.StrategyActivity;
import so.nian.inject.application.AppContext;
import so.nian.model.StepCard;
import so.nian.model.User;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;
import so.nian.util.URLUtils;
import so.nian.util.UserUtils;
import so.nian.util.Util;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.answer;
import static so.nian.test.AppDriver.tap;
import static so.nian.test.AppDriver.text;
import static so.nian.test.AppDriver.type;
import static so.nian.test.AppDriver.waitForToast;
import static so.nian.test.AppDriver.waitWithClock;
import static so.nian.test.AppDriver.positiveButtonOfTheDialog;

/**
 * Settings as the home's menu opens them: the avatar and the cover, the name and the phone, the
 * daily mode; the bindings; about and the version check; the share sheet.
 */
@RunWith(NianTestRunner.class)
public class SettingTest {

    /**
     * Keys of system properties the tests set before asking the server: a clock offset in seconds,
     * the newest build number and its download link. resetServer clears all three.
     */
    private static final String CLOCK = "nian.clock.offset";
    private static final String BUILD = "nian.version.build";
    private static final String DOWNLOAD = "nian.version.url";

    /**
     * Shared by every test and instance and bumped by each helper that makes a name or number, so
     * two values made within the same nanosecond still differ.
     */
    private static int counter;

    /**
     * The stored preferences of this application hold the signed-in uid, shell and name that the
     * helpers read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AppDriver.addImage places its images where this installed media store lists them. The
        // image picker and the share cards then work with files on mounted external storage, for
        // which both storage permissions are granted.
        AppDriver.installMediaStore();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs even when a test fails midway, so no clock offset or newer build leaks into the next
     * test.
     */
    @After
    public void resetServer() {
        System.clearProperty(CLOCK);
        System.clearProperty(BUILD);
        System.clearProperty(DOWNLOAD);
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void avatarAndCoverPickedOnTheDeviceAreUploadedAndTheCoverIsSet() throws Exception {
        // The returned uid locates the avatar on the image host, so the upload must store the
        // picked file byte for byte.
        String uid = signIn("pic");
        String face = AppDriver.addImage("face.png", 30, 30);
        SettingA settings = settingsFromHome();

        // pick taps the row, chooses the file in the picker and hands the result back; the toast
        // marks the end of the upload.
        pick(settings, R.id.headlayout, face);
        waitForToast("设置成功,重启后生效。");
        assertArrayEquals(Files.readAllBytes(new File(face).toPath()), AppDriver.read(URLUtils.getHead(uid)));

        String sky = AppDriver.addImage("sky.png", 60, 20);
        pick(settings, R.id.headbglayout, sky);
        waitForToast("设置新封面成功");
        // Read fresh from the server. The stored cover must match it, and its name is the uid, an
        // underscore, something, then ".png".
        String cover = me().cover;
        assertEquals(SPrefsApi.getCover(app), cover);
        assertTrue(cover.startsWith(uid + "_") && cover.endsWith(".png"));
        assertArrayEquals(Files.readAllBytes(new File(sky).toPath()), AppDriver.read(Util.imageUrl(cover, Util.ImageType.Cover)));

        // the network drops while the next cover is uploaded: the cover stays the one that is there
        String sea = AppDriver.addImage("sea.png", 60, 20);
        // Pointing the image host at AppDriver.nowhere() makes the upload fail. The finally block
        // restores the host even if the toast never comes, so later uploads still work.
        String images = System.getProperty("upyun.api");
        System.setProperty("upyun.api", AppDriver.nowhere());
        try {
            pick(settings, R.id.headbglayout, sea);
            waitForToast("上传失败");
        } finally {
            System.setProperty("upyun.api", images);
        }
        // Gives any late callback half a second to change the cover before both the server and the
        // stored value are checked as unchanged.
        Thread.sleep(500);
        assertEquals(cover, me().cover);
        assertEquals(cover, SPrefsApi.getCover(app));
    }

    @Test
    public void nameAndPhoneChangeOnTheServerAndOnTheScreen() {
        signIn("rename");
        SettingA settings = settingsFromHome();
        // nanoTime mod 100000 in base 36 keeps the name short: 12345 gives 9·1296 + 18·36 + 33,
        // which is "9ix", so the name reads "新名" + counter + "9ix".
        String name = "新名" + counter + Long.toString(System.nanoTime() % 100000, 36);

        inDialog(settings, R.id.namelayout, R.id.et_newname, name);
        waitForToast("昵称修改成功");
        // The label changes only after the server answers, so this waits with the clock running
        // instead of reading it at once.
        waitWithClock("the new name shown", () -> name.equals(text(settings, R.id.name)));
        // phoneNumber makes a number no earlier test used, so the server accepts it.
        inDialog(settings, R.id.phonelayout, R.id.et_phone, phoneNumber());
        waitForToast("手机号绑定成功");

        User user = me();
        assertEquals(name, user.name);
        // The screen must show the phone the server stored, which is fetched above.
        waitWithClock("the new phone shown", () -> user.phone.equals(text(settings, R.id.phone)));
    }

    @Test
    public void anEmptyOrTakenNameAndAShortOrTakenPhoneAreRefused() {
        // The first account's name and a new phone, set directly on the server, become the taken
        // values; answer blocks until the callback arrives.
        String taken = signIn("taken");
        String takenName = SPrefsApi.getName(app);
        String takenPhone = phoneNumber();
        answer("the other user's phone", (Callback<BaseResponse> c) ->
                RestClient.api().updateUser(taken, null, null, takenPhone, null, taken, shell(), c));
        // The second sign-in replaces the stored uid, shell and name, so settingsFromHome opens
        // this user's settings.
        signIn("refused");
        String name = SPrefsApi.getName(app);
        SettingA settings = settingsFromHome();

        // A single space is refused. The toast is read at once, not waited for, so this check is
        // made on the device without a round trip.
        inDialog(settings, R.id.namelayout, R.id.et_newname, " ");
        assertEquals("修改失败，昵称不能是空的...", ShadowToast.getTextOfLatestToast());
        inDialog(settings, R.id.namelayout, R.id.et_newname, takenName);
        waitForToast("有人取这个昵称了...");
        // Seven digits, also refused at once. The two taken values below need the server, so those
        // toasts are waited for.
        inDialog(settings, R.id.phonelayout, R.id.et_phone, "1381234");
        assertEquals("修改失败，手机号长度不对...", ShadowToast.getTextOfLatestToast());
        inDialog(settings, R.id.phonelayout, R.id.et_phone, takenPhone);
        waitForToast("有人用了这个手机号了...");

        User user = me();
        assertEquals(name, user.name);
        // After both phone refusals the server still has the empty phone a new account starts
        // with.
        assertEquals("", user.phone);
        assertEquals(name, text(settings, R.id.name));
    }

    @Test
    public void theSwitchTurnsHardModeOnAndTheModeDialogBackToEasy() {
        signIn("mode");
        SPrefsApi.setDailyMode(app, false); // as signing up in easy mode leaves it
        SettingA settings = settingsFromHome();

        // Tapping the row flips the switch; the stored mode changes only once the server has taken
        // it, so this waits on the preference.
        tap(settings.findViewById(R.id.updatelayout));
        AppDriver.waitUntil("hard mode stored", () -> SPrefsApi.isDailyMode(app));
        assertTrue(((CompoundButton) settings.findViewById(R.id.update_switch)).isChecked());
        assertEquals("2", coinsForAStep()); // a hard-mode first step

        tap(settings.findViewById(R.id.modelayout));
        // The mode dialog is the latest one the tap opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.modeeasy));
        AppDriver.waitUntil("easy mode stored", () -> !SPrefsApi.isDailyMode(app));
        waitWithClock("the easy mode shown", () -> "简单，不用每日更新，奖励念币".equals(text(settings, R.id.mode)));
        CompoundButton daily = settings.findViewById(R.id.update_switch);
        assertFalse(daily.isChecked());
        // 86400 is 24·60·60, one day ahead on the server's clock.
        System.setProperty(CLOCK, String.valueOf(86400));
        assertEquals("1", coinsForAStep()); // the next day, an easy-mode first step

        // A toggle the server doesn't take is put back, so the switch shows the mode.
        AppDriver.networkDown(() -> {
            tap(settings.findViewById(R.id.updatelayout));
            AppDriver.waitUntil("the switch put back", () -> !daily.isChecked());
        });
        assertFalse(SPrefsApi.isDailyMode(app));
        // Outside the block the network is back, so the same tap now succeeds.
        tap(settings.findViewById(R.id.updatelayout));
        AppDriver.waitUntil("hard mode stored again", () -> SPrefsApi.isDailyMode(app));
        assertTrue(daily.isChecked());
        assertEquals("困难，需要每日更新，奖励更多念币", text(settings, R.id.mode));
    }

    // ------------------------------------------------------------------ bindings

    @Test
    public void bindingsShowTheServersAccountsAndOneOfTwoIsUnbound() {
        // A QQ-only account; Weibo is then bound to the same uid directly on the server, leaving
        // WeChat unbound.
        String qq = oauthUser("list");
        RestClient.api().oauthBind("weibo-" + qq, "weibo", "微博的" + qq, SPrefsApi.getUID(app), shell())
                .toBlocking().first();
        SettingOauthA bindings = bindingsFromSettings();

        AppDriver.waitUntil("the bindings", () -> ("QQ的" + qq).equals(text(bindings, R.id.subtitle_qq)));
        assertEquals("微博的" + qq, text(bindings, R.id.subtitle_xl));
        assertEquals("未绑定", text(bindings, R.id.subtitle_wx));
        assertEquals("未设置", text(bindings, R.id.email));
        // The order is WeChat, QQ, Weibo, as switches returns them.
        assertEquals(Arrays.asList(false, true, true), switches(bindings));

        // The QQ row asks for confirmation; the positive button confirms the unbinding.
        tap(bindings.findViewById(R.id.qqlayout));
        positiveButtonOfTheDialog();
        waitForToast("解除绑定好了");
        assertEquals("未绑定", text(bindings, R.id.subtitle_qq));
        assertEquals(0, bindingsOnTheServer().QQ);
        // The unbinding clears the stored QQ flag, so Weibo is the only way in even before a refresh.
        tap(bindings.findViewById(R.id.xllayout));
        assertEquals("解除绑定微博，需要先绑定邮箱并设置密码", ShadowToast.getTextOfLatestToast());

        // Pulled down, the list is read again; Weibo is now the only way in, and it stays.
        bindings.onRefresh();
        // The refresh rereads the bindings from the server; the stored QQ flag dropping to 0 shows
        // the new list has arrived.
        AppDriver.waitUntil("the bindings read again", () -> SPrefsApi.getOAuthInfoTX(app) == 0);
        tap(bindings.findViewById(R.id.xllayout));
        assertEquals("解除绑定微博，需要先绑定邮箱并设置密码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bindingsOnTheServer().weibo);
    }

    @Test
    public void bindingWeChatQQOrWeiboGoesToTheSdksAndAQQAccountIsBoundWithWhatQQAnswers() {
        signIn("sdk");
        String name = SPrefsApi.getName(app);
        SettingOauthA bindings = bindingsFromSettings();
        // Waiting for the QQ subtitle makes sure the bindings have loaded before the rows are
        // tapped.
        AppDriver.waitUntil("the bindings", () -> "未绑定".equals(text(bindings, R.id.subtitle_qq)));

        tap(bindings.findViewById(R.id.wxlayout));
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast()); // WeChat is not installed
        tap(bindings.findViewById(R.id.xllayout));
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast()); // the Weibo sign-in is cancelled
        tap(bindings.findViewById(R.id.qqlayout)); // the QQ sign-in is cancelled
        OAuthInfoResponse.Data none = bindingsOnTheServer();
        // None of the three taps bound anything on the server.
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(none.wechat, none.QQ, none.weibo));

        // What the QQ listener posts once QQ has signed in and named the user.
        String taken = oauthOpenid();
        // The openid belongs to the other account oauthOpenid made, so the bind is refused.
        AppContext.bus(bindings).post(new QQOAuthEvent(taken, "token", "7776000"));
        waitForToast("该QQ账号已绑定过了");
        // The nickname in this event is the one the server then holds as the QQ username.
        AppContext.bus(bindings).post(new QQUserInfo("0", "QQ的" + name, "openid-" + name));
        waitForToast("QQ账号绑定好了");
        AppDriver.waitUntil("the QQ row", () -> ("QQ的" + name).equals(text(bindings, R.id.subtitle_qq)));
        assertTrue(((CompoundButton) bindings.findViewById(R.id.qq_switch)).isChecked());
        assertEquals("QQ的" + name, bindingsOnTheServer().QQ_username);
    }

    @Test
    public void anEmailIsBoundToAQQAccountAndThenChangedWithThePassword() {
        String qq = oauthUser("mail");
        SettingOauthA bindings = bindingsFromSettings();

        tap(bindings.findViewById(R.id.emaillayout));
        LoginA bind = AppDriver.follow(bindings);
        // The screen is opened with come4 = 4 while the account has no email, and 5 below once it
        // has one.
        assertEquals(4, bind.getIntent().getIntExtra("come4", -1));
        type(bind, R.id.loginEmail, qq + "@example.com");
        tap(bind.findViewById(R.id.submit));
        // The password field appears only after the email has been accepted.
        AppDriver.waitUntil("the password field", () -> bind.findViewById(R.id.pswd).getVisibility() == View.VISIBLE);
        type(bind, R.id.pswd, "secret2");
        tap(bind.findViewById(R.id.submit));
        AppDriver.waitUntil("the bind screen closed", bind::isFinishing);
        assertEquals("邮箱绑定好了", ShadowToast.getTextOfLatestToast());
        assertEquals(qq + "@example.com", text(bindings, R.id.email));
        // The server now signs this uid in with the new email and password.
        assertEquals(SPrefsApi.getUID(app), signInOnTheServer(qq + "@example.com", "secret2"));

        tap(bindings.findViewById(R.id.emaillayout));
        LoginA change = AppDriver.follow(bindings);
        assertEquals(5, change.getIntent().getIntExtra("come4", -1));
        type(change, R.id.pswd, "secret2");
        tap(change.findViewById(R.id.submit));
        AppDriver.waitUntil("the new email field", () -> change.findViewById(R.id.loginEmail).getVisibility() == View.VISIBLE);
        type(change, R.id.loginEmail, "new" + qq + "@example.com");
        tap(change.findViewById(R.id.submit));
        AppDriver.waitUntil("the change screen closed", change::isFinishing);
        assertEquals("new" + qq + "@example.com", text(bindings, R.id.email));
        assertEquals(SPrefsApi.getUID(app), signInOnTheServer("new" + qq + "@example.com", "secret2"));
        // The old address no longer signs anyone in.
        assertNull(signInOnTheServer(qq + "@example.com", "secret2"));
    }

    @Test
    public void changingTheEmailNeedsTheRightPasswordAndAFreeAddress() {
        String other = signIn("owner");
        // signIn registers name + "@example.com", so this is the first account's address.
        String taken = SPrefsApi.getName(app) + "@example.com";
        signIn("change");
        String name = SPrefsApi.getName(app);
        SettingOauthA bindings = bindingsFromSettings();
        tap(bindings.findViewById(R.id.emaillayout));
        LoginA change = AppDriver.follow(bindings);

        // signIn gave both accounts "secret1", so "secret9" is the wrong password.
        type(change, R.id.pswd, "secret9");
        tap(change.findViewById(R.id.submit));
        AppDriver.waitUntil("the wrong password", () -> "密码不对...".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.pswd, "secret1");
        tap(change.findViewById(R.id.submit));
        AppDriver.waitUntil("the new email field", () -> change.findViewById(R.id.loginEmail).getVisibility() == View.VISIBLE);
        type(change, R.id.loginEmail, taken);
        tap(change.findViewById(R.id.submit));
        AppDriver.waitUntil("the taken address", () -> "邮箱已被注册...".equals(ShadowToast.getTextOfLatestToast()));

        // After the refusal the screen stays open; both addresses still sign in their own
        // accounts.
        assertFalse(change.isFinishing());
        assertEquals(other, signInOnTheServer(taken, "secret1"));
        assertEquals(SPrefsApi.getUID(app), signInOnTheServer(name + "@example.com", "secret1"));
    }


    // ------------------------------------------------------------------ about, version

    @Test
    public void aboutShowsTheVersionAndThePrivacyNoteAndTheCheckFindsNothingNewer() {
        signIn("about");
        SettingA settings = settingsFromHome();
        assertEquals("1.0", text(settings, R.id.version));
        tap(settings.findViewById(R.id.versionlayout));
        StrategyActivity about = AppDriver.follow(settings);
        assertEquals("1.0", text(about, R.id.version));

        tap(about.findViewById(R.id.privatemsg));
        // The privacy dialog is found by its fragment tag; closing it removes that fragment.
        DialogFragment privacy = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("dialog2");
        assertEquals("隐私", text(privacy.getView(), R.id.diaglogtitle));
        assertEquals(app.getString(R.string.info_privacy), text(privacy.getView(), R.id.info));
        tap(privacy.getView().findViewById(R.id.dialogtopbtn));
        assertNull(about.getSupportFragmentManager().findFragmentByTag("dialog2"));

        tap(about.findViewById(R.id.checkversion));
        AppDriver.waitUntil("the answer", () -> "最最新了！".equals(ShadowToast.getTextOfLatestToast()));
        // When nothing is newer the check button is usable again and no screen is started.
        assertTrue(about.findViewById(R.id.checkversion).isEnabled());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void aNewerBuildOnTheServerOpensTheUpdatePromptWithItsLink() throws Exception {
        signIn("update");
        // Setting the server's build one above the installed versionCode makes it newer.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        System.setProperty(BUILD, String.valueOf(installed + 1));
        System.setProperty(DOWNLOAD, "http://download.example/nian.apk");
        SettingA settings = settingsFromHome();
        tap(settings.findViewById(R.id.versionlayout));
        StrategyActivity about = AppDriver.follow(settings);
        tap(about.findViewById(R.id.checkversion));

        VersionA prompt = AppDriver.follow(about);
        tap(prompt.findViewById(R.id.download));
        // The download tap starts a VIEW intent with the link and closes the prompt.
        Intent download = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.example/nian.apk", download.getDataString());
        assertTrue(prompt.isFinishing());
    }


    // ------------------------------------------------------------------ share sheet

    @Test
    public void aStepCardGoesToEachTargetAndMoreHandsTheCardImageOn() {
        String uid = signIn("card");
        String dream = dream("每天读书", "", "");
        RestClient.api().createStep(dream, "读完了第一章", "7", "", uid, shell()).toBlocking().first();
        // Reads the step back from the server's list of the user's steps, taking the first one.
        StepCard step = RestClient.api().userSteps(uid, "1", uid, shell()).toBlocking().first().data.steps.get(0);
        MainA home = home();
        Router.toStepShareCardA(home, true, step, 2);
        StepShareCardA card = AppDriver.follow(home);
        tap(card.findViewById(R.id.shareyes));

        // The card starts the sheet only once it is ready, so the start is waited for.
        Intent sheet = nextStarted(card);
        assertEquals(ShareA.SHARETYPE_IMG, sheet.getIntExtra("shareType", -1));
        // The card image the sheet receives must be a non-empty file.
        File image = new File(sheet.getStringExtra("image"));
        assertTrue(image.length() > 0);
        shareToEachApp(sheet);
        Intent more = shareToMore(sheet);
        assertEquals("image/jpeg", more.getType());
        assertEquals(Uri.fromFile(image), more.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aDreamIsSharedAsItsLinkAndMoreHandsTheLinkOn() throws Exception {
        String uid = signIn("link");
        // The image is stored under the name the dream then refers to.
        AppDriver.upload(AppDriver.addImage("guitar.png", 40, 40), "dream/" + uid + "_guitar.png");
        String dream = dream("学吉他", "每天练半小时", uid + "_guitar.png");
        MainA home = home();
        Router.toDreamSteps(home, dream, true);
        DreamStepsA page = AppDriver.follow(home);
        // The page counts as loaded once any text in its view tree contains the title.
        AppDriver.waitUntil("the dream", () -> AppDriver.texts(page.getWindow().getDecorView()).contains("学吉他"));
        shadowOf(page).clickMenuItem(R.id.menu_dreamstep_share);

        Intent sheet = nextStarted(page);
        assertEquals(ShareA.SHARETYPE_WEBVIEW, sheet.getIntExtra("shareType", -1));
        assertEquals("「学吉他」- 来自念", sheet.getStringExtra("title"));
        assertEquals(URLUtils.getDreamShare(dream), sheet.getStringExtra("url"));
        assertEquals("每天练半小时", sheet.getStringExtra("desc"));
        shareToEachApp(sheet);
        Intent more = shareToMore(sheet);
        assertEquals("「学吉他」- 来自念", more.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(URLUtils.getDreamShare(dream), more.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPetCardOpensTheSheetWithItsImage() {
        signIn("pet");
        // Relies on the server listing at least one pet for a new account.
        Pet pet = answer("the pets", (Callback<PetResponse> c) ->
                RestClient.api().petsResponse(SPrefsApi.getUID(app), shell(), c)).data.pets.get(0);
        MainA home = home();
        Router.toPetShareCardA(home, pet, false);
        PetShareCardA card = AppDriver.follow(home);
        assertEquals("这是念里可爱的「" + pet.getName() + "」", text(card, R.id.title));

        Intent sheet = nextStarted(card);
        assertEquals(ShareA.SHARETYPE_IMG, sheet.getIntExtra("shareType", -1));
        assertTrue(new File(sheet.getStringExtra("image")).length() > 0);
        // Launched directly from the sheet intent; the WeChat tap closes the sheet.
        SharesA shares = AppDriver.launch(sheet);
        tap(shares.findViewById(R.id.shares_wx));
        assertTrue(shares.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private String signIn(String base) {
        // For base "pic" and counter 1 the name starts "pic1" and goes on with nanoTime in base
        // 36. The email is that name at example.com and the password "secret1", which later tests
        // depend on.
        String name = base + (++counter) + Long.toString(System.nanoTime(), 36);
        String uid = AppDriver.signUpAndSignIn(name, name + "@example.com", "secret1");
        SPrefsApi.setName(app, name);
        return uid;
    }

    /**
     * Reads the user fresh from the server, with the signed-in uid both as the one asking and the
     * one asked about.
     */
    private User me() {
        String uid = SPrefsApi.getUID(app);
        return RestClient.api().userResponse(uid, uid, SPrefsApi.getShell(app)).toBlocking().first().data.user;
    }

    private String shell() {
        return SPrefsApi.getShell(app);
    }

    /**
     * Returns the new dream's id from the server's answer.
     */
    private String dream(String title, String content, String image) {
        return RestClient.api().postDream("0", title, content, image, new ArrayList<>(), "2", SPrefsApi.getUID(app), shell())
                .toBlocking().first().getData();
    }

    /** Home, with the sign-in and share keys loaded. */
    private MainA home() {
        // Sharing needs the keys that home loads, so this waits until AppContext has an auth key.
        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        AppDriver.waitUntil("the share keys", () -> AppContext.getAuthKey() != null);
        return home;
    }

    /** The screen the activity starts next, waited for with the clock running. */
    private static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued; get below takes it, so the next call sees the following
        // start.
        waitWithClock(activity.getClass().getSimpleName() + " to start a screen",
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the sheet once per app (Weibo, WeChat, Moments, QQ) and taps it: the share goes to
     * the app's SDK, which finds no app to take it, and the sheet closes.
     */
    private static void shareToEachApp(Intent sheet) {
        // Toasts are reset for each target, so one target's toast cannot fail the check for the
        // next.
        for (int target : new int[] { R.id.shares_wb, R.id.shares_wx, R.id.shares_pyq, R.id.shares_qq }) {
            ShadowToast.reset();
            SharesA shares = AppDriver.launch(sheet);
            tap(shares.findViewById(target));
            assertTrue(shares.isFinishing());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(shares).getNextStartedActivity());
        }
    }

    /** Opens the sheet and taps "more": the system's chooser opens; returns what it is handed. */
    private static Intent shareToMore(Intent sheet) {
        SharesA shares = AppDriver.launch(sheet);
        tap(shares.findViewById(R.id.shares_more));
        assertTrue(shares.isFinishing());
        // The chooser carries the real SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(shares).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** A user signed in with QQ alone (no email), nicknamed "QQ的" + name; returns the name. */
    private String oauthUser(String base) {
        String name = base + (++counter) + Long.toString(System.nanoTime(), 36);
        // Creates the account from a QQ openid and nickname. Storing its uid and shell signs the
        // app in without an email.
        OauthBindResponse.Data session = RestClient.api().oauthAttempt(name, "openid-" + name, "QQ的" + name, "QQ")
                .toBlocking().first().data;
        UserUtils.setShell(app, session.uid, session.shell);
        UserUtils.setName(app, name);
        return name;
    }

    /** The QQ openid of another account. */
    private static String oauthOpenid() {
        // Uses the shared counter, so this openid never collides with an oauthUser account.
        String name = "qq" + (++counter) + Long.toString(System.nanoTime(), 36);
        RestClient.api().oauthAttempt(name, "openid-" + name, name, "QQ").toBlocking().first();
        return "openid-" + name;
    }

    private OAuthInfoResponse.Data bindingsOnTheServer() {
        return RestClient.api().oauthInfo(SPrefsApi.getUID(app), shell()).toBlocking().first().data;
    }

    /** The uid the server signs in with the email and password, or null when it refuses. */
    private static String signInOnTheServer(String email, String password) {
        LoginResponse login = RestClient.api().login(email, UserUtils.getPassword(password)).toBlocking().first();
        // An error of "0" means the server signed in; any other value gives null.
        return "0".equals(login.error) ? login.data.uid : null;
    }

    /** The coins the server gives for a first step of the day in a new dream. */
    private String coinsForAStep() {
        // A new dream for each call makes the step the first of the day in that dream.
        String dream = dream("早起", "", "");
        return RestClient.api().createStep(dream, "六点起床", "7", "", SPrefsApi.getUID(app), shell()).toBlocking().first().data.coin;
    }

    /** Home, then its menu's settings entry. */
    private SettingA settingsFromHome() {
        MainA home = home();
        shadowOf(home).clickMenuItem(R.id.menu_main_setting);
        return AppDriver.follow(home);
    }

    /** Settings, then its account and bindings row. */
    private SettingOauthA bindingsFromSettings() {
        SettingA settings = settingsFromHome();
        tap(settings.findViewById(R.id.emailsetlayout));
        return AppDriver.follow(settings);
    }

    /** The WeChat, QQ and Weibo switches. */
    private static List<Boolean> switches(Activity bindings) {
        return Arrays.asList(((CompoundButton) bindings.findViewById(R.id.wx_switch)).isChecked(),
                ((CompoundButton) bindings.findViewById(R.id.qq_switch)).isChecked(),
                ((CompoundButton) bindings.findViewById(R.id.xl_switch)).isChecked());
    }

    /**
     * Taps the row, picks the image in the picker it opens (the grid's first cell is the camera),
     * and hands the picker's answer back to the screen.
     */
    private static void pick(Activity screen, int row, String path) {
        tap(screen.findViewById(row));
        // The request must be peeked before follow consumes it, because receiveResult matches the
        // result to it.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = AppDriver.follow(screen);
        GridView grid = picker.findViewById(R.id.mis_grid);
        // Cell 0 is the camera, so list index 2 is cell 3. If the path is not listed, indexOf
        // gives -1 and cell 0 is tapped.
        int cell = 1 + images(grid).indexOf(path);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        // Delivers the picker's result code and intent to the screen, as the system would on
        // return.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs the main looper so the screen handles the result before pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> images(GridView grid) {
        ArrayList<String> paths = new ArrayList<>();
        // Starts at 1 to skip the camera cell, so list index i-1 matches cell i.
        for (int i = 1; i < grid.getAdapter().getCount(); i++) {
            paths.add((String) grid.getAdapter().getItem(i));
        }
        return paths;
    }

    /** A unique mobile number (11 digits, starting 13). */
    private static String phoneNumber() {
        // nanoTime in microseconds plus counter, mod 10^9 and zero-padded to nine digits: 4567
        // gives "13000004567", eleven digits.
        return "13" + String.format("%09d", (System.nanoTime() / 1000 + ++counter) % 1000000000L);
    }

    /** Taps the row, types the text into the dialog it opens, and confirms. */
    private static void inDialog(Activity screen, int row, int field, String text) {
        // With old toasts cleared, a toast read at once comes from this dialog.
        ShadowToast.reset();
        tap(screen.findViewById(row));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
        // The positive button confirms whatever was typed, even a value that is then refused.
        positiveButtonOfTheDialog();
    }
}
