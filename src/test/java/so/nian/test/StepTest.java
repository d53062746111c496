/*
 * Robolectric tests of the step flows: posting with images, check-ins, drafts when offline or
 * refused, editing, copying and deleting from the card menu, likes, and images in full screen.
 * Each test signs up fresh users through signIn and builds dreams and steps on the server with
 * RestClient. It then drives the screens and checks both what they show and what the server
 * returns. NewStepA only starts StepPostIntentService; the test then runs it by hand with
 * runStartedService, which also clears earlier toasts so waitForToast sees only the service's.
 * Calls use shell(), the shell of whoever signed in last, so the order of sign-ins decides which
 * user each call acts as.
 */
package so.nian.test;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import so.nian.android.R;
import so.nian.android.component.ZoomImageView;
import so.nian.android.component.multi_image_selector.MultiImageSelectorActivity;
import so.nian.android.datareponse.DreamStepCardsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.db.DBDreamManager;
import so.nian.android.main.CoinA;
import so.nian.android.main.MainA;
import so.nian.android.ui.ImageVPA;
import so.nian.android.ui.LikedActivity;
import so.nian.android.ui.NewStepA;
import so.nian.android.ui.PersonalActivity;
import so.nian.android.ui.PopupImageActivity;
import so.nian.inject.application.AppContext;
import so.nian.model.NianPhoto;
import so.nian.model.Step;
import so.nian.model.StepCard;
import so.nian.model.local.SPrefsApi;
import so.nian.service.SaveImageIntentService;
import so.nian.service.StepPostIntentService;
import so.nian.util.FileUtils;
import so.nian.util.ImageUtil;
import so.nian.util.Router;
import so.nian.util.URLUtils;
import so.nian.util.UserUtils;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.waitForToast;
import static so.nian.test.AppDriver.clickPopupItem;

/** Steps: post with images, drafts, edit and delete, likes, images full screen and saved. */
@RunWith(NianTestRunner.class)
public class StepTest {

    /**
     * Static, so the count keeps rising across the new instance JUnit makes for each test, and
     * every generated name stays unique within a run.
     */
    private static int users;

    private Application app;
    /**
     * Holds the generated name of the last signIn, for tests that must later find that user by
     * name.
     */
    private String lastName;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The picker lists the images that AppDriver.addImage puts in the media store set up here.
        AppDriver.installMediaStore();
        // Granting storage permissions up front keeps the picker and the image saver from stopping
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aStepWithImagesPostedFromHomeShowsOnTheDreamPageAndInAFollowersFeed() throws Exception {
        String fan = signIn("fan");
        // The fan's shell must be read now, before the next signIn replaces the stored shell with
        // the poster's.
        String fanShell = shell();
        String uid = signIn("poster");
        // The fan follows the poster, acting with the fan's own uid and shell.
        RestClient.api().followUser(uid, fan, fanShell).toBlocking().first();
        String dream = postDream(uid, "每天画画");
        String a = AppDriver.addImage("a.png", 40, 30);
        String b = AppDriver.addImage("b.png", 20, 20);

        MainA home = home("每天画画");
        NewStepA newStep = clickFab(home);
        // Cells 2 and 1 pick the two added images, since cell 0 is the camera; the request also
        // has to carry a selection limit of 9.
        assertEquals(9, pickImages(newStep, 2, 1).getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        ((EditText) newStep.findViewById(R.id.et_response)).setText("画了两张");
        // Confirming only starts the post service and closes the screen; nothing reaches the
        // server until runStartedService.
        shadowOf(newStep).clickMenuItem(R.id.menu_ok);
        assertTrue(newStep.isFinishing());
        runStartedService(StepPostIntentService.class);

        waitForToast("新进展发布成功");
        // A first step earns coins, and the service opens CoinA to say so.
        CoinA coin = AppDriver.launch(shadowOf(app).getNextStartedActivity());
        assertTrue(AppDriver.texts(coin.getWindow().getDecorView()).contains("获得 1 念币"));
        StepCard step = steps(dream, uid).get(0);
        assertEquals("画了两张", step.content);
        assertEquals(2, step.images.size());
        // The 256 variant on the server holds the same bytes as the original file, so this small
        // image was uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(new File(a).toPath()), AppDriver.read(URLUtils.getStep256xx(step.images.get(0).path)));
        assertArrayEquals(Files.readAllBytes(new File(b).toPath()), AppDriver.read(URLUtils.getStep256xx(step.images.get(1).path)));
        // Sizes travel as strings; 40 is a.png's width.
        assertEquals("40", step.images.get(0).width);

        Router.toDreamSteps(home, dream, true);
        DreamStepsA page = AppDriver.follow(home);
        View card = card(page.findViewById(R.id.recyclerview), "画了两张");
        // With two images, image cell g1 shows while g2 stays hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.g1).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.g2).getVisibility());

        // The follow count is stored for the device, not per user (FollowF reads it at start):
        // the fan's first start stores the fan's, and the feed is read on the next start.
        UserUtils.setShell(app, fan, fanShell);
        AppDriver.launch(new Intent(app, MainA.class));
        // Waits for "1" because the fan follows exactly one user, the poster.
        AppDriver.waitUntil("the fan's follow count", () -> "1".equals(SPrefsApi.getFollows(app)));
        MainA fansHome = AppDriver.launch(new Intent(app, MainA.class));
        ((ViewPager) fansHome.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Page 1 of the pager is the feed, where the followed user's new step must appear.
        View feedCard = card(fansHome.findViewById(R.id.main_pager), "画了两张");
        // A feed card also names the dream the step belongs to.
        assertTrue(AppDriver.texts(feedCard).contains("每天画画"));
        assertEquals(View.VISIBLE, feedCard.findViewById(R.id.g1).getVisibility());
    }

    @Test
    public void aStepWrittenFromADreamPageGoesToThatDreamAndShowsThere() {
        String uid = signIn("pager");
        String first = postDream(uid, "早睡");
        String second = postDream(uid, "练字");
        MainA home = home("练字");
        // Opens the second dream's page, so a step written there must land on that dream and not
        // on the first.
        Router.toDreamSteps(home, second, true);
        DreamStepsA page = AppDriver.follow(home);
        AppDriver.waitUntil("the dream page", () -> AppDriver.texts(page.findViewById(R.id.recyclerview)).contains("练字"));

        // The dream page's own FAB opens NewStepA with the dream fixed.
        page.findViewById(R.id.fabindreamsteps).performClick();
        NewStepA newStep = AppDriver.follow(page);
        List<String> shown = AppDriver.texts(newStep.findViewById(R.id.spinner));
        // The spinner offers only the page's dream, not the user's other one.
        assertTrue(shown.contains("练字") && !shown.contains("早睡"));
        ((EditText) newStep.findViewById(R.id.et_response)).setText("写了一页");
        shadowOf(newStep).clickMenuItem(R.id.menu_ok);
        runStartedService(StepPostIntentService.class);

        // card() waits, so this passes once the new step appears on the open page.
        card(page.findViewById(R.id.recyclerview), "写了一页");
        assertEquals("写了一页", steps(second, uid).get(0).content);
        // The first dream stays empty, which shows the step did not go to both dreams.
        assertTrue(steps(first, uid).isEmpty());
    }

    @Test
    public void anEmptyStepIsPostedAsACheckInAndOnlyTheFirstStepOfTheDayEarnsCoins() {
        String uid = signIn("checkin");
        String dream = postDream(uid, "早起");
        MainA home = home("早起");

        NewStepA empty = clickFab(home);
        // Backing out of a new step with nothing written leaves no draft behind.
        empty.onBackPressed();
        assertTrue(drafts().isEmpty());
        NewStepA checkInStep = clickFab(home);
        // Confirming with no text still posts, as a check-in step.
        shadowOf(checkInStep).clickMenuItem(R.id.menu_ok);
        runStartedService(StepPostIntentService.class);
        waitForToast("新进展发布成功");
        // The first step of the day opens CoinA.
        assertEquals(CoinA.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        StepCard checkIn = steps(dream, uid).get(0);
        // The server stores the empty post as type 1 with empty content.
        assertEquals(1, checkIn.type);
        assertEquals("", checkIn.content);

        NewStepA second = clickFab(home);
        // The second new step opens empty, because nothing was left from the first.
        assertEquals("", ((EditText) second.findViewById(R.id.et_response)).getText().toString());
        ((EditText) second.findViewById(R.id.et_response)).setText("又一条");
        shadowOf(second).clickMenuItem(R.id.menu_ok);
        runStartedService(StepPostIntentService.class);
        waitForToast("新进展发布成功");
        assertEquals(2, steps(dream, uid).size());
        // Only one activity, the CoinA checked above, was started, so this second step earned no
        // coins.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void offlineAStepIsKeptAsADraftThatIsReopenedAndSentLater() throws Exception {
        String uid = signIn("offline");
        String dream = postDream(uid, "读书");
        AppDriver.addImage("page.png", 30, 40);
        MainA home = home("读书");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back later in the test.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app treats the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);

        NewStepA newStep = clickFab(home);
        pickImages(newStep, 1);
        ((EditText) newStep.findViewById(R.id.et_response)).setText("在地铁上读完一章");
        shadowOf(newStep).clickMenuItem(R.id.menu_ok);
        // Offline, confirming shows a dialog; its positive button goes on to keep the step as a
        // draft.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        runStartedService(StepPostIntentService.class);
        waitForToast("草稿已保存");
        // Nothing reached the server while offline.
        assertEquals(0, steps(dream, uid).size());

        // The network comes back before the draft is reopened, so this time the post goes through.
        shadowOf(network).setActiveNetworkInfo(online);
        Step draft = drafts().get(0);
        assertEquals("在地铁上读完一章", draft.content);
        // COME4_DRAFT makes NewStepA fill itself from the given draft.
        Router.toNewStepA(home, draft, NewStepA.COME4_DRAFT);
        NewStepA reopened = AppDriver.follow(home);
        // The draft's text is restored after the screen opens, hence the wait.
        AppDriver.waitUntil("the draft's text", () -> "在地铁上读完一章".equals(
                ((EditText) reopened.findViewById(R.id.et_response)).getText().toString()));
        // The photo divider shows because the draft kept its image.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.multi_photo_divide).getVisibility());
        shadowOf(reopened).clickMenuItem(R.id.menu_ok);
        runStartedService(StepPostIntentService.class);
        AppDriver.waitUntil("the step on the server", () -> steps(dream, uid).size() == 1);
        assertEquals(1, steps(dream, uid).get(0).images.size());
        // A successful post deletes the draft it came from.
        AppDriver.waitUntil("the draft to go", () -> drafts().isEmpty());
    }

    @Test
    public void aStepTheServerRefusesIsKeptAsADraft() {
        String uid = signIn("refused");
        String dream = postDream(uid, "学琴");
        MainA home = home("学琴");
        // Deleting the dream after home stored it keeps it on offer in NewStepA, while the server
        // refuses steps on it.
        RestClient.api().dreamDelete(dream, uid, shell()).toBlocking().first();

        NewStepA newStep = clickFab(home);
        ((EditText) newStep.findViewById(R.id.et_response)).setText("练了半小时");
        shadowOf(newStep).clickMenuItem(R.id.menu_ok);
        runStartedService(StepPostIntentService.class);

        waitForToast("新进展发布失败，已存草稿");
        AppDriver.waitUntil("the draft", () -> drafts().size() == 1);
        // The draft remembers which dream it was meant for.
        assertEquals(dream, drafts().get(0).dreamid);
        NewStepA next = clickFab(home);
        // The next new step loads the refused draft by itself.
        AppDriver.waitUntil("the draft in the next new step", () -> "练了半小时".equals(
                ((EditText) next.findViewById(R.id.et_response)).getText().toString()));
    }

    @Test
    public void theStepCardMenuEditsCopiesAndDeletesAStep() {
        String uid = signIn("editor");
        String dream = postDream(uid, "跑步");
        // The helper creates the step through the API and opens the page from home.
        DreamStepsA page = ownDreamPageWithAStep(uid, dream, "跑步", "跑了三公里");

        NewStepA edit = editFromTheCardMenu(page, "跑了三公里");
        // The card menu's edit opens NewStepA in edit mode.
        assertEquals(NewStepA.COME4_STEP_EDIT, edit.getIntent().getIntExtra(NewStepA.STEP_COME4, -1));
        EditText text = edit.findViewById(R.id.et_response);
        assertEquals("跑了三公里", text.getText().toString());
        text.setText("跑了五公里");
        shadowOf(edit).clickMenuItem(R.id.menu_ok);
        runStartedService(StepPostIntentService.class);
        // Edits go through the same service and report their own toast.
        waitForToast("编辑进展成功");
        card(page.findViewById(R.id.recyclerview), "跑了五公里");
        assertEquals("跑了五公里", steps(dream, uid).get(0).content);

        card(page.findViewById(R.id.recyclerview), "跑了五公里").findViewById(R.id.more).performClick();
        // Copy puts the step's current text on the clipboard, read back below.
        clickPopupItem(R.id.menu_step_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("跑了五公里", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // networkDown runs the block without network, so this delete fails with the network toast.
        AppDriver.networkDown(() -> {
            deleteFromTheCardMenu(page, "跑了五公里");
            waitForToast("网络有问题，等等再试吧\u2026");
        });
        // After a failed delete the card stays on the page.
        assertTrue(AppDriver.texts(page.findViewById(R.id.recyclerview)).contains("跑了五公里"));

        deleteFromTheCardMenu(page, "跑了五公里");
        AppDriver.waitUntil("the step gone from the dream page",
                () -> !AppDriver.texts(page.findViewById(R.id.recyclerview)).contains("跑了五公里"));
        // The card leaving the page and the step leaving the server are checked separately, each
        // by polling.
        AppDriver.waitUntil("the step gone from the server", () -> steps(dream, uid).isEmpty());
    }

    @Test
    public void anEditTheServerRefusesIsReportedAsFailed() {
        String uid = signIn("refusededit");
        String dream = postDream(uid, "游泳");
        DreamStepsA page = ownDreamPageWithAStep(uid, dream, "游泳", "游了一千米");
        NewStepA edit = editFromTheCardMenu(page, "游了一千米");
        // Deleting the step on the server while the edit screen is open makes the server refuse
        // the edit.
        RestClient.api().stepDelete(steps(dream, uid).get(0).sid, uid, shell()).toBlocking().first();

        ((EditText) edit.findViewById(R.id.et_response)).setText("游了两千米");
        shadowOf(edit).clickMenuItem(R.id.menu_ok);
        runStartedService(StepPostIntentService.class);

        // The refused edit is kept as a draft, as its toast says.
        waitForToast("编辑进展失败，已存草稿");
    }

    /** Opens from the home the page of the user's dream with the title, after a step with the content is posted to it. */
    private DreamStepsA ownDreamPageWithAStep(String uid, String dream, String title, String content) {
        // Type "7" is the type StepData uses for a text step.
        RestClient.api().createStep(dream, content, "7", "", uid, shell()).toBlocking().first();
        MainA home = home(title);
        // Opening the page from home gives it a home activity to return to and to follow from.
        Router.toDreamSteps(home, dream, true);
        return AppDriver.follow(home);
    }

    private static void deleteFromTheCardMenu(DreamStepsA page, String content) {
        card(page.findViewById(R.id.recyclerview), content).findViewById(R.id.more).performClick();
        // Delete asks first; the positive button confirms it.
        clickPopupItem(R.id.menu_step_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static NewStepA editFromTheCardMenu(DreamStepsA page, String content) {
        card(page.findViewById(R.id.recyclerview), content).findViewById(R.id.more).performClick();
        clickPopupItem(R.id.menu_step_edit);
        // follow returns the NewStepA that the page started for the edit.
        return AppDriver.follow(page);
    }

    @Test
    public void onSomeoneElsesStepTheMenuOffersReportButNotEditOrDelete() {
        String author = signIn("author");
        String dream = postDream(author, "写诗");
        // shell() is still the author's here, since the reader has not signed in yet.
        RestClient.api().createStep(dream, "一首短诗", "7", "", author, shell()).toBlocking().first();
        // Now the reader is the app's user, so the card is someone else's step.
        signIn("reader");
        DreamStepsA page = openDream(dream);

        card(page.findViewById(R.id.recyclerview), "一首短诗").findViewById(R.id.more).performClick();
        // The four titles are compared in order, so any edit or delete item would fail this.
        assertEquals(Arrays.asList("复制", "分享", "保存图片", "举报"), popupItems());
        clickPopupItem(R.id.menu_step_report);
        // The report toast is read straight after the click, with no wait.
        assertEquals("举报好了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndUnlikeAStepAndFollowSomeoneWhoLikedIt() {
        String other = signIn("liker");
        // The name is saved now because the next signIn overwrites lastName.
        String otherName = lastName;
        String otherShell = shell();
        String author = signIn("liked");
        String dream = postDream(author, "健身");
        RestClient.api().createStep(dream, "深蹲一百个", "7", "", author, shell()).toBlocking().first();
        String sid = steps(dream, author).get(0).sid;
        // Another user's like, made through the API, makes the count start at 1.
        RestClient.api().like(sid, other, otherShell).toBlocking().first();
        String me = signIn("fan");
        DreamStepsA page = openDream(dream);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        assertTrue(AppDriver.texts(card(list, "深蹲一百个")).contains("赞 1"));

        card(list, "深蹲一百个").findViewById(R.id.like).performClick();
        // The count rises on screen at once, before the server agrees, which is checked on the
        // next line.
        assertTrue(AppDriver.texts(card(list, "深蹲一百个")).contains("赞 2"));
        AppDriver.waitUntil("the like on the server", () -> "2".equals(steps(dream, me).get(0).likes));

        card(list, "深蹲一百个").findViewById(R.id.likes).performClick();
        LikedActivity liked = AppDriver.follow(page);
        ListView users = liked.findViewById(R.id.pullableListView);
        // Two likers are listed: the other user and the fan.
        AppDriver.waitUntil("who liked it", () -> users.getAdapter().getCount() == 2);
        // Builds the row fresh from the adapter and finds it by the other user's generated name.
        View row = rowOf(users, otherName);
        assertEquals("关注", ((TextView) row.findViewById(R.id.txt_follow)).getText().toString());
        row.findViewById(R.id.txt_follow).performClick();
        // The follow label changes on the click itself; the server is polled separately below.
        assertEquals("已关注", ((TextView) row.findViewById(R.id.txt_follow)).getText().toString());
        // userWatch lists whom the fan follows; the other user must be among them.
        AppDriver.waitUntil("the follow on the server", () -> RestClient.api().userWatch(me, "1", me, shell())
                .toBlocking().first().data.users.stream().anyMatch(u -> other.equals(u.uid)));

        // A second like click on a liked step unlikes it.
        card(list, "深蹲一百个").findViewById(R.id.like).performClick();
        assertTrue(AppDriver.texts(card(list, "深蹲一百个")).contains("赞 1"));
        AppDriver.waitUntil("the unlike on the server", () -> "1".equals(steps(dream, me).get(0).likes));

        AppDriver.networkDown(() -> {
            card(list, "深蹲一百个").findViewById(R.id.like).performClick();
            // With no network the like is rolled back, so the count returns to 1.
            AppDriver.waitUntil("the lost like taken back", () -> AppDriver.texts(card(list, "深蹲一百个")).contains("赞 1"));
        });
        // The like button is also reset to not selected.
        assertFalse(card(list, "深蹲一百个").findViewById(R.id.like).isSelected());
    }

    @Test
    public void photosOfANewStepOpenFullScreenWhereOneCanBeRemoved() throws Exception {
        String uid = signIn("picker");
        postDream(uid, "摄影");
        AppDriver.addImage("one.png", 20, 20);
        AppDriver.addImage("two.png", 20, 20);
        MainA home = home("摄影");
        NewStepA newStep = clickFab(home);
        // Picks both added images; cell 0 is the camera.
        pickImages(newStep, 1, 2);
        View photos = newStep.findViewById(R.id.multi_photo);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.g1).getVisibility());

        photos.findViewById(R.id.g0).performClick();
        // Built with a controller instead of follow, so the test can later step the viewer through
        // pause, stop and destroy.
        ActivityController<ImageVPA> controller = Robolectric.buildActivity(ImageVPA.class,
                shadowOf(newStep).getNextStartedActivity()).setup();
        ImageVPA full = controller.get();
        assertEquals(2, ((ViewPager) full.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Local photos in the viewer offer no save button.
        assertEquals(View.GONE, full.findViewById(R.id.save).getVisibility());
        // Deleting removes the page shown, so two pages become one.
        full.findViewById(R.id.delete).performClick();
        assertEquals(1, ((ViewPager) full.findViewById(R.id.viewpager)).getAdapter().getCount());
        full.onBackPressed();
        assertTrue(full.isFinishing());
        // Tearing the viewer down and idling lets the removal reach NewStepA.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        View after = newStep.findViewById(R.id.multi_photo);
        // One photo is left, so only cell g0 shows.
        assertEquals(View.VISIBLE, after.findViewById(R.id.g0).getVisibility());
        assertEquals(View.GONE, after.findViewById(R.id.g1).getVisibility());
    }

    @Test
    public void aStepImageOpensFullScreenAndIsSavedToThePictures() throws Exception {
        // Saving to the public pictures folder needs mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String uid = signIn("saver");
        String dream = postDream(uid, "旅行");
        // The photo's path drops the "step/" folder, for example "12_sea.png" for uid 12.
        NianPhoto photo = upload(AppDriver.addImage("sea.png", 60, 40), "step/" + uid + "_sea.png");
        // Type "5" is sent with a JSON list of the photo as the step's images.
        RestClient.api().createStep(dream, "看海", "5", new Gson().toJson(Arrays.asList(photo)), uid, shell()).toBlocking().first();
        DreamStepsA page = openDream(dream);

        card(page.findViewById(R.id.recyclerview), "看海").findViewById(R.id.g0).performClick();
        ImageVPA full = AppDriver.follow(page);
        ZoomImageView zoom = full.findViewById(R.id.iv);
        // Waits until the zoom view is visible and holds the image downloaded from the server.
        AppDriver.waitUntil("the image from the server", () -> zoom.getVisibility() == View.VISIBLE && zoom.getDrawable() != null);
        // Server images offer save but no delete.
        assertEquals(View.GONE, full.findViewById(R.id.delete).getVisibility());

        full.findViewById(R.id.save).performClick();
        // The save button starts SaveImageIntentService, which runs here.
        runStartedService(SaveImageIntentService.class);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        waitForToast("保存好了，放在 " + pictures.getPath() + " 。");
        File[] saved = pictures.listFiles();
        // Exactly one file is expected, so the folder must start empty in each run.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        // A picture is never saved as an empty GIF.
        assertEquals(-1, FileUtils.savePic(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "动图.gif"));
        // The refused GIF left no file behind.
        assertEquals(1, pictures.listFiles().length);
        // The saved file is announced to the media scanner by a broadcast carrying its exact path.
        AppDriver.waitUntil("the gallery told of it", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getData().getPath().equals(saved[0].getPath())));
    }

    @Test
    public void aHeadOpensAloneInThePopupImage() throws Exception {
        String uid = signIn("head");
        // The head is uploaded under "head/" plus the uid plus ".jpg", which the person page
        // shows.
        upload(AppDriver.addImage("me.png", 30, 30), "head/" + uid + ".jpg");
        Router.toPersonA(app, uid);
        PersonalActivity person = AppDriver.launch(shadowOf(app).getNextStartedActivity());

        person.findViewById(R.id.img_headview).performClick();
        PopupImageActivity popup = AppDriver.follow(person);
        // The popup gets the head URL from its intent.
        assertEquals(URLUtils.getHead(uid), popup.getIntent().getStringExtra("url"));
        ImageView image = popup.findViewById(R.id.image);
        AppDriver.waitUntil("the head from the server", () -> image.getDrawable() != null);
        // A tap outside the image closes the popup.
        popup.findViewById(R.id.outlayout).performClick();
        assertTrue(popup.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs up and in a new user named after the name (see lastName); returns the uid. */
    private String signIn(String name) {
        users++;
        lastName = name + "s" + users;
        // The user stays signed in, so shell() and later screens act as this user.
        return AppDriver.signUpAndSignIn(lastName, lastName + "@step.test", "secret1");
    }

    /**
     * The shell of the last user signed in, read fresh on each call.
     */
    private String shell() {
        return SPrefsApi.getShell(app);
    }

    private String postDream(String uid, String title) {
        // getData carries the new dream's id.
        return RestClient.api().postDream("0", title, "", "", new ArrayList<>(), "2", uid, shell())
                .toBlocking().first().getData();
    }

    private List<StepCard> steps(String dream, String uid) {
        // Page 1 in descending order, so get(0) is the newest step.
        DreamStepCardsResponse r = RestClient.api().dreamSteps(dream, "1", "desc", uid, shell()).toBlocking().first();
        return r.data.steps;
    }

    /** Home with the user's dreams loaded (NewStepA picks from the dreams home stored). */
    private MainA home(String dreamTitle) {
        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        AppDriver.waitUntil("the dream on home", () -> AppDriver.texts(home.findViewById(R.id.main_pager)).contains(dreamTitle));
        // Waits for the local dream table too, since NewStepA picks dreams from it, keyed by the
        // current uid.
        AppDriver.waitUntil("the dreams stored", () -> !new DBDreamManager(app, SPrefsApi.getUID(app)).queryAll().isEmpty());
        return home;
    }

    private NewStepA clickFab(MainA home) {
        // The FAB opens NewStepA, which follow returns.
        home.findViewById(R.id.fabinmain).performClick();
        return AppDriver.follow(home);
    }

    private DreamStepsA openDream(String dream) {
        // With the application context the page is taken from the started queue and launched
        // directly.
        Router.toDreamSteps(app, dream, false);
        return AppDriver.launch(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the picker from NewStepA, ticks the grid cells (0 is the camera) and returns them. */
    private Intent pickImages(NewStepA newStep, int... cells) {
        // The check-in button opens the image picker for a result.
        newStep.findViewById(R.id.checkin).performClick();
        // Peeking keeps the request intent so its result can be delivered and its extras checked.
        Intent request = shadowOf(newStep).peekNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = AppDriver.follow(newStep);
        GridView grid = picker.findViewById(R.id.mis_grid);
        for (int cell : cells) {
            // Builds each cell's view and clicks it as the grid would, with the cell index also
            // used as the id.
            grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        }
        picker.findViewById(R.id.mis_done).performClick();
        // Robolectric does not hand the picker's result back by itself, so it is delivered to
        // NewStepA here.
        shadowOf(newStep).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Idling lets NewStepA show the picked images before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * Runs the last start of the service the way Android does, on the intent the app sent; the
     * toasts shown so far are forgotten, so that waitForToast sees only what the service shows.
     */
    private void runStartedService(Class<? extends android.app.IntentService> service) {
        Intent found = null;
        // Drains every started service, keeping the last one of the requested class and dropping
        // the rest.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                found = next;
            }
        }
        assertTrue(service.getSimpleName() + " started", found != null);
        // Clearing toasts here means waitForToast cannot match a toast from before the service
        // ran.
        ShadowToast.reset();
        // The service's intent is handled on the test thread, so its network calls finish before
        // this returns.
        Robolectric.buildIntentService(service, found).create().handleIntent();
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the work the button posted, such as dismissing the dialog and starting the
        // action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card (a child of a list in the view) that shows the text; waits for it to show. */
    private static View card(View root, String text) {
        // A holder is needed because the polling lambda cannot assign a local variable.
        AtomicReference<View> found = new AtomicReference<>();
        AppDriver.waitUntil("a card with " + text, () -> {
            // Each poll searches again, since the list may rebind or fill its rows between polls.
            found.set(find(root, text));
            return found.get() != null;
        });
        return found.get();
    }

    private static View find(View view, String text) {
        // A RecyclerView is searched by whole child first, so the match is the row holding the
        // text and not a text view inside it.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Invisible or gone groups are skipped, so hidden pages and hidden parts of the screen
        // never match.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null lets card() keep waiting until the text shows.
        return null;
    }

    private static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds the row with no view to reuse, so it is a new view bound to that item.
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row).contains(text)) {
                return row;
            }
        }
        // Failing here, rather than returning null, makes a missing row a clear test failure.
        throw new AssertionError("no row with " + text);
    }

    /** The list of the pop-up menu last shown (the support PopupMenu). */
    private static ListView popupList() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = window.getContentView();
        // The menu list is either the window's content itself or the first child of a wrapping
        // group.
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    private static List<String> popupItems() {
        ListView list = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem, so its title is the text shown.
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Reads the drafts as NewStepA's presenter does. */
    private List<Step> drafts() {
        AtomicReference<List<Step>> drafts = new AtomicReference<>();
        // first() takes one list from the repository, the same query NewStepA's presenter uses.
        AppContext.get(app).getAppComponent().getRepository().getDraftStepList()
                .first().subscribe(drafts::set);
        // The list may arrive after subscribe returns, so this waits for it.
        AppDriver.waitUntil("the drafts", () -> drafts.get() != null);
        return drafts.get();
    }

    /** Uploads a file through the app's uploader, as the screens do; returns it as a step photo. */
    private NianPhoto upload(String path, String remote) {
        AppDriver.upload(path, remote);
        // The size is read from the local file and sent as strings.
        int[] size = ImageUtil.calculateBitmapSizeFromPath(path);
        // Drops the folder before the first slash, for example "step/12_sea.png" becomes
        // "12_sea.png".
        return new NianPhoto.Builder().path(remote.substring(remote.indexOf('/') + 1))
                .width(size[0] + "").height(size[1] + "").build();
    }
}
