/*
 * Robolectric tests that drive the dream screens against a live server through RestClient. Each
 * test first builds its state through the API: users, dreams, steps, invites and follows. It then
 * opens a screen with Router or an Intent, taps views and menus, and checks both the views and
 * fresh API reads. newUser leaves the app signed in as the user it creates, and signIn switches to
 * a stored user, so the order of those calls decides who each screen acts for. waitFor advances
 * the main looper one frame per check, and loaded reloads the dream page once so its menu exists
 * before a test clicks it.
 */
package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import so.nian.android.R;
import so.nian.android.component.multi_image_selector.MultiImageSelectorActivity;
import so.nian.android.datareponse.DreamStepCardsResponse;
import so.nian.android.datareponse.DreamsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.DreamsF;
import so.nian.android.main.MainA;
import so.nian.android.mvp.views.activities.NewDreamA;
import so.nian.android.mvp.views.activities.UsersListA;
import so.nian.android.ui.BaseMessageActivity;
import so.nian.android.ui.ImageVPA;
import so.nian.model.Dream;
import so.nian.model.DreamUser;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;
import so.nian.util.URLUtils;
import so.nian.util.UserUtils;
import so.nian.util.Util;
import so.nian.views.activities.DreamInviteA;
import so.nian.views.activities.DreamStepsA;
import so.nian.views.activities.DreamUsersA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dreams: the dream page with its steps, following and liking, creating and editing, completing
 * and deleting, and dreams shared with other users (invite, join, members, kick, quit).
 */
@RunWith(NianTestRunner.class)
public class DreamTest {

    /**
     * Shared by every test in the class and bumped twice per newUser call, so a user's name suffix
     * and email number always differ; the first user gets name suffix 1 and email number 2.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * One frame at roughly 60 frames a second; waitFor moves the main looper's clock by this much
     * before each check of its condition.
     */
    private static final Duration FRAME = Duration.ofMillis(16);

    /**
     * The Robolectric application; Router starts screens from it, and the sign-in helpers read and
     * write its preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A user on the server: uid, shell and the unique name. */
    private static final class User {
        /**
         * uid and shell are the credentials passed to every RestClient call made as this user;
         * name is the unique display name that tests look for in rows and member lists.
         */
        final String uid;
        final String shell;
        final String name;

        User(String uid, String shell, String name) {
            this.uid = uid;
            this.shell = shell;
            this.name = name;
        }
    }

    // ------------------------------------------------------------------ view

    @Test
    public void dreamPageShowsItsStepsPageByPageInEitherOrderAndOpensTheImage() {
        // The owner is the only user created, so the page is viewed as the owner.
        User owner = newUser("游客");
        // The image name "swim.jpg" is not uploaded anywhere; the test only checks the URL built
        // from it when the cover is tapped.
        String id = postDream(owner, "学会游泳", "每天游一千米", "swim.jpg", "0", "0", "游泳");
        // 22 steps make the list longer than one page: the first load shows the header plus 20
        // steps (21 items), and the second adds the last 2 (23 items).
        for (int i = 1; i <= 22; i++) {
            RestClient.api().createStep(id, "第" + i + "天", "7", "[]", owner.uid, owner.shell).toBlocking().first();
        }

        DreamStepsA page = openDream(id, true);
        RecyclerView steps = page.findViewById(R.id.recyclerview);
        // 21 = the header row at position 0 plus the first 20 steps.
        waitFor("the first page of steps", () -> steps.getAdapter().getItemCount() == 21);
        List<String> head = AppDriver.texts(header(page));
        assertTrue(head.toString(), head.containsAll(Arrays.asList("学会游泳", "每天游一千米", "22 进展", "游泳")));
        // The default order is newest first, so the step at position 1, just under the header, is
        // the 22nd.
        assertTrue(AppDriver.texts(row(steps, 1)).contains("第22天"));

        // With the network down, scrolling to the end asks for page two; the request fails, and
        // the neterror toast shows that the failure was reported rather than the list being
        // treated as finished.
        AppDriver.networkDown(() -> {
            steps.scrollBy(0, 100000);
            waitFor("the page lost", () -> page.getString(R.string.neterror).equals(ShadowToast.getTextOfLatestToast()));
        });
        // Scrolling up a little and back to the end triggers the end-of-list load again, now with
        // the network back.
        steps.scrollBy(0, -100);
        steps.scrollBy(0, 100000);
        // 23 = header + all 22 steps, so the failed load did not lose or duplicate a page.
        waitFor("the second page", () -> steps.getAdapter().getItemCount() == 23);

        // Switching the order reloads from page one, so the count drops back to 21 and the oldest
        // step, day 1, comes first.
        clickMenu(page, R.id.menu_dreamstep_order);
        waitFor("the oldest step first", () -> steps.getAdapter().getItemCount() == 21
                && AppDriver.texts(row(steps, 1)).contains("第1天"));

        // Tapping the cover opens ImageVPA with a one-item list holding the 512-wide URL of the
        // cover and a start index of 0.
        page.findViewById(R.id.dreamimage).performClick();
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageVPA.class.getName(), image.getComponent().getClassName());
        assertEquals(Collections.singletonList(URLUtils.getDreamImage512x("swim.jpg")),
                image.getStringArrayListExtra(ImageVPA.KEY_LIST));
        assertEquals(0, image.getIntExtra(ImageVPA.KEY_ITEM, -1));
    }

    @Test
    public void privateAndRemovedDreamsShowTheirOwnEmptyViews() {
        User owner = newUser("主人");
        // isPrivate "1" makes the dream private; the stranger created at the next newUser call is
        // the one who opens it.
        String secret = postDream(owner, "秘密花园", "", "", "1", "0");
        String gone = postDream(owner, "旧梦", "", "", "0", "0");
        // The dream is deleted through the API before anyone opens it, so the page meets a removed
        // dream on its first load.
        RestClient.api().dreamDelete(gone, owner.uid, owner.shell).toBlocking().first();
        // This sign-in makes the passer-by the app's user, so neither page is opened by the owner.
        newUser("路人");

        DreamStepsA page = openDream(secret, false);
        waitFor("the private view", () -> page.findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE);
        assertEquals("你发现了\n一个私密的记本\n里面记着什么？", ((TextView) page.findViewById(R.id.emptymsg)).getText().toString());
        // The step list is hidden while the empty layout shows.
        assertEquals(View.GONE, page.findViewById(R.id.recyclerview).getVisibility());

        DreamStepsA removed = openDream(gone, false);
        waitFor("the removed view", () -> removed.findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE);
        assertEquals("这个记本\n不见了", ((TextView) removed.findViewById(R.id.emptymsg)).getText().toString());
    }

    // ------------------------------------------------------------------ follow and like

    @Test
    public void followingAndLikingADreamShowInItsListsAndCanBeUndone() {
        // The owner posts the dream; the fan, created next, becomes the app's user and is the one
        // who follows and likes.
        User owner = newUser("跑者");
        String id = postDream(owner, "跑完马拉松", "", "", "0", "0");
        User fan = newUser("粉丝");

        DreamStepsA page = openDream(id, false);
        // For a viewer who does not own the dream, the header's txt_update view is the follow
        // toggle.
        TextView follow = header(page).findViewById(R.id.txt_update);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        waitFor("the followed state", () -> "已关注".equals(((TextView) header(page).findViewById(R.id.txt_update)).getText().toString()));
        assertEquals("赞记本", menuItem(page, R.id.menu_dreamstep_like).getTitle().toString());
        clickMenu(page, R.id.menu_dreamstep_like);
        // The menu title flips as soon as the item is clicked, before the server answers; the
        // server state is checked separately by polling.
        assertEquals("取消赞", menuItem(page, R.id.menu_dreamstep_like).getTitle().toString());
        // dream() reads as the fan, so followed and isliked describe the fan's own state for this
        // dream.
        waitFor("the server to keep both", () -> {
            Dream d = dream(fan, id).data.dream;
            return "1".equals(d.followed) && "1".equals(d.isliked);
        });
        // The header's like count reads "1 赞" once the like is stored.
        assertTrue(AppDriver.texts(header(page)).contains("1 赞"));

        // txt_label_people opens the followers list and txt_label_first opens the likers list;
        // both come up in UsersListA.
        header(page).findViewById(R.id.txt_label_people).performClick();
        UsersListA followers = AppDriver.launch(shadowOf(page).getNextStartedActivity());
        waitFor("the follower", () -> AppDriver.texts(followers.findViewById(R.id.fragments)).contains(fan.name));
        header(page).findViewById(R.id.txt_label_first).performClick();
        UsersListA likers = AppDriver.launch(shadowOf(page).getNextStartedActivity());
        waitFor("the liker", () -> AppDriver.texts(likers.findViewById(R.id.fragments)).contains(fan.name));

        // A second tap on the follow toggle and a second like click undo both, and the header
        // returns to "关注" and "0 赞".
        header(page).findViewById(R.id.txt_update).performClick();
        clickMenu(page, R.id.menu_dreamstep_like);
        waitFor("the server to drop both", () -> {
            Dream d = dream(fan, id).data.dream;
            return "0".equals(d.followed) && "0".equals(d.isliked);
        });
        waitFor("the unfollowed state", () -> AppDriver.texts(header(page)).containsAll(Arrays.asList("关注", "0 赞")));
    }

    // ------------------------------------------------------------------ create and edit

    @Test
    public void newDreamWithCoverTagsAndPermissionShowsInMyDreams() throws IOException {
        // The only user, so the home screen and the new-dream form act as this user.
        User me = newUser("新人");
        // The photo goes into the media store before the picker opens, so the picker's grid lists
        // it.
        File photo = putImageInMediaStore("beach.jpg");
        MainA home = AppDriver.launch(new Intent(app, MainA.class));

        clickMenu(home, R.id.menu_main_newdream);
        Intent start = shadowOf(home).getNextStartedActivityForResult().intent;
        NewDreamA form = AppDriver.launch(start);
        ((EditText) form.findViewById(R.id.txt_newdream_title)).setText("  看海  ");
        ((EditText) form.findViewById(R.id.txt_newdream_introduction)).setText("去一次大海");

        form.findViewById(R.id.img_newdream_upload_img).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = AppDriver.launch(pick);
        GridView grid = picker.findViewById(R.id.mis_grid);
        // 2 cells: the photo sits at position 1, and the cell at 0 is something else, which is why
        // position 1 is clicked.
        assertEquals(2, grid.getAdapter().getCount());
        // In this flow the picker finishes right after one pick and returns the file's path in
        // EXTRA_RESULT.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList(photo.getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
        // before and after bracket the hand-back of the pick in whole seconds, because the
        // upload's file name carries the second of the pick; uploaded() tries every second in that
        // range.
        long before = System.currentTimeMillis() / 1000;
        // Robolectric does not deliver activity results by itself; passing the picker's result to
        // the form is what starts the cover upload.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        long after = System.currentTimeMillis() / 1000;
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // Polls the image server until a file with one of the candidate names exists and matches
        // the photo's bytes.
        waitFor("the cover on the image server", () -> uploaded(me, before, after, bytes) != null);
        String cover = uploaded(me, before, after, bytes);
        // The test takes the ok item's action view turning null as the end of the upload, and only
        // presses ok after that.
        waitFor("the upload to end", () -> menuItem(form, R.id.menu_ok).getActionView() == null);

        form.findViewById(R.id.taggroup).performClick();
        // The tag editor is a dialog fragment registered under "dialog_fragment_tags".
        waitFor("the tag dialog", () -> form.getSupportFragmentManager().findFragmentByTag("dialog_fragment_tags") != null);
        Fragment tags = form.getSupportFragmentManager().findFragmentByTag("dialog_fragment_tags");
        ViewGroup group = tags.getView().findViewById(R.id.dialogtagedit);
        // The last child of the tag group is the text field for the next tag.
        EditText input = (EditText) group.getChildAt(group.getChildCount() - 1);
        input.setText("旅行");
        // DONE commits the first tag; the second is left typed in the field, and the dialog's top
        // button still adds it, as the two-tag check below requires.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input.setText("大海");
        tags.getView().findViewById(R.id.dialogtopbtn).performClick();
        waitFor("the tags on the form", () -> AppDriver.texts(form.findViewById(R.id.tagrecycler))
                .containsAll(Arrays.asList("旅行", "大海")));
        ((Spinner) form.findViewById(R.id.spinner_scope)).setSelection(2);

        // The form must close, and its result code must be 56, before the home screen is checked.
        clickMenu(form, R.id.menu_ok);
        waitFor("the form to close", form::isFinishing);
        assertEquals(56, shadowOf(form).getResultCode());

        // The first fragment of MainA is the dream list; it shows the new dream without any result
        // being handed back by hand.
        Fragment dreams = home.getSupportFragmentManager().getFragments().get(0);
        assertEquals(DreamsF.class, dreams.getClass());
        waitFor("the new dream in my dreams", () -> AppDriver.texts(dreams.getView()).contains("看海"));
        // Page "1" of the user's own dreams, read as that user.
        DreamsResponse mine = RestClient.api().dreamsResponse(me.uid, "1", me.uid, me.shell).toBlocking().first();
        assertEquals(1, mine.data.dreams.size());
        Dream saved = dream(me, mine.data.dreams.get(0).id).data.dream;
        // The title was typed with spaces around it and is stored trimmed.
        assertEquals("看海", saved.title);
        assertEquals("去一次大海", saved.content);
        assertEquals(cover, saved.image);
        assertEquals(Arrays.asList("旅行", "大海"), saved.tags);
        // Spinner position 2 is stored as isprivate "0" with permission 1.
        assertEquals("0", saved.isprivate);
        assertEquals(1, saved.permission);
    }

    @Test
    public void aBlankTitleIsRefused() {
        // A title of spaces only is refused with a toast, the form stays open, and nothing reaches
        // the server.
        User me = newUser("空白");
        NewDreamA form = AppDriver.launch(new Intent(app, NewDreamA.class));
        EditText title = form.findViewById(R.id.txt_newdream_title);
        title.setText("   ");
        title.onEditorAction(EditorInfo.IME_ACTION_NEXT); // the keyboard's Next key sends no key event
        ((EditText) form.findViewById(R.id.txt_newdream_introduction)).setText("没有名字");

        clickMenu(form, R.id.menu_ok);

        // The refusal is only a toast; the form stays open, and the dream list is checked for zero
        // dreams.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, RestClient.api().dreamsResponse(me.uid, "1", me.uid, me.shell).toBlocking().first().data.dreams.size());
    }

    @Test
    public void editingADreamFromItsPageChangesItThere() {
        // Editing from the dream page pre-fills the form, and the saved change shows on the page
        // once the form's result is handed back.
        User owner = newUser("作者");
        String id = postDream(owner, "学会游泳", "蛙泳", "", "0", "0", "游泳");

        DreamStepsA page = openDream(id, true);
        clickMenu(page, R.id.menu_dreamstep_edit);
        // The form is started for a result, so its outcome only reaches the page through
        // receiveResult.
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        NewDreamA form = AppDriver.launch(edit);
        EditText title = form.findViewById(R.id.txt_newdream_title);
        assertEquals("学会游泳", title.getText().toString());
        assertEquals("蛙泳", ((EditText) form.findViewById(R.id.txt_newdream_introduction)).getText().toString());
        assertTrue(AppDriver.texts(form.findViewById(R.id.tagrecycler)).contains("游泳"));
        title.setText("学会蝶泳");
        // The lock toggle makes the dream private, which the page shows as the "（私密）" suffix on
        // the title.
        form.findViewById(R.id.dreamlock).performClick();

        clickMenu(form, R.id.menu_ok);
        waitFor("the form to close", form::isFinishing);
        // Robolectric does not deliver results itself; without this hand-back the page would keep
        // showing the old title.
        shadowOf(page).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        waitFor("the new title on the page", () -> AppDriver.texts(header(page)).contains("学会蝶泳（私密）"));
        Dream saved = dream(owner, id).data.dream;
        assertEquals("1", saved.isprivate);
        // The tags were not touched in the form, so the server keeps the single original tag.
        assertEquals(Collections.singletonList("游泳"), saved.tags);
    }

    // ------------------------------------------------------------------ complete, reopen, delete

    @Test
    public void completingReopeningAndDeletingFromTheMenu() {
        // Completing, reopening and deleting a dream from the owner's page menu.
        User owner = newUser("完成者");
        String id = postDream(owner, "读完百本书", "", "", "0", "0");
        DreamStepsA page = openDream(id, true);

        // The finish item's title shows which way it toggles: "完成记本" before completion, "未完成记本"
        // after.
        assertEquals("完成记本", menuItem(page, R.id.menu_dreamstep_finish).getTitle().toString());
        clickMenu(page, R.id.menu_dreamstep_finish);
        // The confetti view is made visible at once, but its particle systems only start on later
        // frames, hence the wait.
        KonfettiView konfetti = page.findViewById(R.id.konfettiView);
        assertEquals(View.VISIBLE, konfetti.getVisibility());
        waitFor("the confetti", () -> !konfetti.getActiveSystems().isEmpty());
        waitFor("the completed dream", () -> AppDriver.texts(header(page)).contains("读完百本书（完成）"));
        // percent "1" is how the server marks the dream complete; reopening sets it back to "0".
        assertEquals("1", dream(owner, id).data.dream.percent);

        assertEquals("未完成记本", menuItem(page, R.id.menu_dreamstep_finish).getTitle().toString());
        clickMenu(page, R.id.menu_dreamstep_finish);
        waitFor("the reopened dream", () -> AppDriver.texts(header(page)).contains("读完百本书"));
        assertEquals("0", dream(owner, id).data.dream.percent);

        // Delete asks for confirmation first; only the positive button goes on to delete.
        clickMenu(page, R.id.menu_dreamstep_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the page to close", page::isFinishing);
        // The page closes with result code 64 after a delete.
        assertEquals(64, shadowOf(page).getResultCode());
        // A deleted dream answers with status "404", and it no longer appears on page 1 of the
        // owner's dreams.
        assertEquals("404", dream(owner, id).status);
        assertEquals(0, RestClient.api().dreamsResponse(owner.uid, "1", owner.uid, owner.shell).toBlocking().first().data.dreams.size());
    }

    // ------------------------------------------------------------------ shared dreams

    @Test
    public void theOwnerInvitesAFriendFromTheListAndAnotherUserFoundBySearch() {
        // friend and other come first so that owner, created last, is the app's user on the invite
        // screen.
        User friend = newUser("朋友");
        User other = newUser("陌生人");
        User owner = newUser("邀请者");
        // The owner follows the friend, which puts the friend, but not the other user, in the
        // invite screen's own list.
        RestClient.api().followUser(friend.uid, owner.uid, owner.shell).toBlocking().first();
        String id = postDream(owner, "一起写书", "", "", "0", "0");

        DreamStepsA page = openDream(id, true);
        clickMenu(page, R.id.menu_dreamstep_invate);
        DreamInviteA invite = AppDriver.launch(shadowOf(page).getNextStartedActivity());
        RecyclerView local = invite.findViewById(R.id.recyclerview);
        // The local list shows exactly the friend's name and the invite label, so no other user is
        // listed.
        waitFor("the friend to invite", () -> AppDriver.texts(local).equals(Arrays.asList(friend.name, "邀请")));
        // Tapping the row's state view sends the invitation; the label turns to "已邀请" and a
        // success toast follows.
        row(local, 0).findViewById(R.id.invitestate).performClick();
        waitFor("the invited state", () -> AppDriver.texts(local).equals(Arrays.asList(friend.name, "已邀请")));
        waitFor("the invitation sent", () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));

        clickMenu(invite, R.id.menu_search);
        // Idling lets the search field open before text is typed into it.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) invite.findViewById(R.id.edittext)).setText(other.name);
        // Search results show in the fragments container as the name, "来自念" and the invite label.
        waitFor("the searched user", () -> AppDriver.texts(invite.findViewById(R.id.fragments))
                .equals(Arrays.asList(other.name, "来自念", "邀请")));
        RecyclerView found = invite.findViewById(R.id.fragments).findViewById(R.id.recyclerview);
        // Clearing the toasts makes the next wait see a new success toast, not the one left from
        // the first invitation.
        ShadowToast.reset();
        row(found, 0).findViewById(R.id.invitestate).performClick();
        waitFor("the invitation sent", () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));

        // joined reads 2 for an invited user who has not answered; the other tests here show 1 for
        // a member and 0 for a non-member.
        assertEquals(2, dream(friend, id).data.dream.joined);
        assertEquals(2, dream(other, id).data.dream.joined);
        // The owner's list of invited users marks the first one as inviting (1).
        assertEquals(1, RestClient.api().dreamInvateUsers(id, "1", owner.uid, owner.shell).toBlocking().first().data.get(0).getInviting());
    }

    @Test
    public void invitedUsersJoinFromTheNotificationOrFromTheDreamsJoinButton() {
        // The invitees come first and the owner last; signIn later switches the app to each
        // invitee.
        User first = newUser("甲");
        User second = newUser("乙");
        User owner = newUser("发起人");
        // Both invitations are sent through the API, so each invitee has a notice waiting.
        String id = dreamWithInvites(owner, "合写日记", first, second);

        // signIn switches the stored credentials without signing up again.
        signIn(first);
        BaseMessageActivity notices = openNotices();
        ListView list = notices.findViewById(R.id.pullableListView);
        View invitation = list.getChildAt(0);
        assertTrue(AppDriver.texts(invitation).contains(owner.name + " 邀请你加入[合写日记]"));
        // The notice's action image accepts the invitation directly; the row then reads "已加入".
        invitation.findViewById(R.id.actionimage).performClick();
        waitFor("the joined state", () -> AppDriver.texts(list.getChildAt(0)).contains("已加入"));
        waitFor("the first member", () -> dream(first, id).data.dream.joined == 1);

        signIn(second);
        BaseMessageActivity secondNotices = openNotices();
        ((ListView) secondNotices.findViewById(R.id.pullableListView)).getChildAt(0).findViewById(R.id.outlayout).performClick();
        // Tapping the notice body opens the dream page, which loaded() waits for and reloads.
        DreamStepsA page = loaded(AppDriver.launch(shadowOf(secondNotices).getNextStartedActivity()));
        TextView join = header(page).findViewById(R.id.invitebtn);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertEquals("加入", join.getText().toString());
        // The join button in the header joins and closes the page, with the toast "已加入".
        join.performClick();
        waitFor("the page to close", page::isFinishing);
        assertEquals("已加入", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dream(second, id).data.dream.joined);
        List<String> members = RestClient.api().dreamUsers(id, "1", owner.uid, owner.shell).toBlocking().first()
                .data.stream().map(DreamUser::getName).collect(Collectors.toList());
        // Members come back with the owner first, then in the order they joined.
        assertEquals(Arrays.asList(owner.name, first.name, second.name), members);
    }

    @Test
    public void theJoinButtonFollowsTheDreamsPermission() {
        User owner = newUser("店主");
        String closed = postDream(owner, "私人计划", "", "", "0", "0");
        String open = postDream(owner, "公开计划", "", "", "0", "2");
        User visitor = newUser("访客");

        // The visitor, created last, is the app's user for both pages.
        DreamStepsA closedPage = openDream(closed, false);
        assertEquals(View.GONE, header(closedPage).findViewById(R.id.invitebtn).getVisibility());

        DreamStepsA openPage = openDream(open, false);
        View join = header(openPage).findViewById(R.id.invitebtn);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        waitFor("the page to close", openPage::isFinishing);
        // The open dream counts the visitor as a member (1); the closed one still does not (0).
        assertEquals(1, dream(visitor, open).data.dream.joined);
        assertEquals(0, dream(visitor, closed).data.dream.joined);
    }

    @Test
    public void theOwnerKicksAMemberAndAMemberQuits() {
        // The two members are created before the owner, so the owner is the app's user when the
        // page opens.
        List<User> joined = Arrays.asList(newUser("被请出"), newUser("离开者"));
        User kicked = joined.get(0);
        User leaving = joined.get(1);
        User owner = newUser("记本主");
        String id = dreamWithInvites(owner, "三人行", kicked, leaving);
        for (User member : joined) {
            // Each member accepts with their own credentials, leaving the owner plus two members.
            RestClient.api().acceptInvite(id, owner.uid, member.uid, member.shell).toBlocking().first();
        }

        DreamStepsA page = openDream(id, true);
        RecyclerView users = header(page).findViewById(R.id.usersrecycler);
        // The header's user row holds the owner and two members at positions 0 to 2; the row at 3
        // holds the button that opens the full member list.
        row(users, 3).findViewById(R.id.usersbtn).performClick();
        DreamUsersA members = AppDriver.launch(shadowOf(page).getNextStartedActivity());
        ListView list = members.findViewById(R.id.pullableListView);
        waitFor("the members", () -> list.getChildCount() == 3);
        // The owner's row shows the owner's name and the role label "记本主".
        assertEquals(Arrays.asList(owner.name, "记本主"), AppDriver.texts(list.getChildAt(0)));
        Toolbar kick = list.getChildAt(1).findViewById(R.id.itemtb);
        assertEquals(kicked.name, AppDriver.texts(list.getChildAt(1)).get(0));
        // Kicking goes through the menu on the row's own toolbar; performIdentifierAction returns
        // true when the item was handled.
        assertTrue(kick.getMenu().performIdentifierAction(R.id.menu_remove, 0));
        waitFor("the member removed", () -> list.getChildCount() == 2);
        assertTrue(AppDriver.texts(list.getChildAt(1)).contains(leaving.name));
        // Reusing a member row's view for the owner row checks that the recycled toolbar does not
        // keep the remove item, since the owner cannot be removed.
        View memberRow = list.getAdapter().getView(1, null, list);
        Toolbar reused = list.getAdapter().getView(0, memberRow, list).findViewById(R.id.itemtb);
        assertNull(reused.getMenu().findItem(R.id.menu_remove));
        // The kicked user is back to joined 0.
        assertEquals(0, dream(kicked, id).data.dream.joined);

        // The leaving member becomes the app's user to quit through the page's menu.
        signIn(leaving);
        DreamStepsA memberPage = openDream(id, false);
        clickMenu(memberPage, R.id.menu_dreamstep_quit);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the page to close", memberPage::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dream(leaving, id).data.dream.joined);
        // After the kick and the quit, only the owner remains in the member list.
        assertEquals(1, RestClient.api().dreamUsers(id, "1", owner.uid, owner.shell).toBlocking().first().data.size());
    }

    // ------------------------------------------------------------------ helpers

    /** Registers a user and signs in as that user. */
    private User newUser(String name) {
        // The counter suffix keeps names unique within a run; the email also carries nanoTime so
        // it stays new across runs against the same server.
        String unique = name + "梦" + COUNT.incrementAndGet();
        String email = "dream" + COUNT.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
        // AppDriver.signUpAndSignIn returns the uid and leaves the app signed in, so the new
        // user's shell can be read from the preferences right after.
        String uid = AppDriver.signUpAndSignIn(unique, email, "secret1");
        // The shell must be read now: the next sign-in replaces the stored value.
        return new User(uid, SPrefsApi.getShell(app), unique);
    }

    private void signIn(User user) {
        // Only the stored uid and shell change; no request is made.
        UserUtils.setShell(app, user.uid, user.shell);
    }

    private static String postDream(User owner, String title, String content, String image, String isPrivate,
                                    String permission, String... tags) {
        // The varargs tags go in a fresh mutable list, and getData() on the reply is taken as the
        // new dream's id.
        return RestClient.api().postDream(isPrivate, title, content, image, new ArrayList<>(Arrays.asList(tags)),
                permission, owner.uid, owner.shell).toBlocking().first().getData();
    }

    /** A dream of the owner's to which the users are invited. */
    private static String dreamWithInvites(User owner, String title, User... invited) {
        // A public dream ("0") with permission "0"; the invitees join only through the invitations
        // sent below.
        String id = postDream(owner, title, "", "", "0", "0");
        for (User user : invited) {
            // Each invite is sent with the owner's credentials and waited on before the next.
            RestClient.api().dreamInvate(user.uid, id, owner.uid, owner.shell).toBlocking().first();
        }
        return id;
    }

    private static DreamStepCardsResponse dream(User viewer, String id) {
        // Reads page "1" of steps in "desc" order as the viewer; the reply carries the dream's
        // fields as that viewer sees them, plus a status such as "404" for a deleted dream.
        return RestClient.api().dreamSteps(id, "1", "desc", viewer.uid, viewer.shell).toBlocking().first();
    }

    private DreamStepsA openDream(String id, boolean mine) {
        // Router starts the page from the application, so the started intent is taken from the
        // application's shadow.
        Router.toDreamSteps(app, id, mine);
        return loaded(AppDriver.launch(shadowOf(app).getNextStartedActivity()));
    }

    /**
     * Waits for the dream page to show the dream. On a device the page's first frame builds its
     * toolbar menu long before the server answers; under Robolectric the answer can come first,
     * and the menu items it shows are then built hidden after it. So once the page shows, it is
     * reloaded as pull-to-refresh does, with the menu in place.
     */
    private static DreamStepsA loaded(DreamStepsA page) {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        // The page's first load has ended once the swipe spinner stops.
        waitFor("the dream", () -> !swipe.isRefreshing());
        // Reloads as pull-to-refresh does, now that the toolbar menu exists, so the menu items
        // shown for this dream are set on items that are in place.
        page.onRefresh();
        waitFor("the dream again", () -> !swipe.isRefreshing()
                && (header(page) != null || page.findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE));
        return page;
    }

    /**
     * Runs the main looper, a frame's time at each turn (layout, animation and delayed messages
     * go on as on a device while the user waits), until the condition holds.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        // The looper advances before each check, so the condition is never tested without giving
        // the app a frame to act.
        AppDriver.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            return condition.getAsBoolean();
        });
    }

    private BaseMessageActivity openNotices() {
        // Opens the message screen with the inform title and type "1", the list that holds
        // invitations.
        Router.toBaseMessageA(app, app.getString(R.string.str_inform), "1");
        BaseMessageActivity notices = AppDriver.launch(shadowOf(app).getNextStartedActivity());
        ListView list = notices.findViewById(R.id.pullableListView);
        // Waits for at least one notice row; the invitation is expected at the top.
        waitFor("the invitation", () -> list.getChildCount() > 0);
        return notices;
    }

    /** The dream header of the page, once the dream has loaded. */
    private static View header(DreamStepsA page) {
        // The header is the list's item at position 0; null until it is laid out.
        RecyclerView list = page.findViewById(R.id.recyclerview);
        return list.getLayoutManager().findViewByPosition(0);
    }

    private static View row(RecyclerView list, int position) {
        // Null when the row is not laid out, for example when scrolled out of view.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static MenuItem menuItem(Activity activity, int id) {
        // Menu items are found on the screen's own Toolbar, not on the activity's options menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Clicks a visible item of the screen's toolbar menu. */
    private static void clickMenu(Activity activity, int id) {
        MenuItem item = menuItem(activity, id);
        // Checking visibility first makes a click on a hidden item fail with its title, since
        // clickMenuItem would run it anyway.
        assertTrue(item.getTitle() + " is shown", item.isVisible());
        shadowOf(activity).clickMenuItem(id);
    }

    private static void clickDialogButton(int which) {
        // The latest dialog is assumed to be the confirmation just opened; it must be showing
        // before its button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
    }

    /** Writes a photo to the device's storage and lists it in the media store, as a camera would. */
    private static File putImageInMediaStore(String name) throws IOException {
        // The content resolver is that of the Robolectric application, so the picker in the same
        // test reads the same store.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Stored under the DCIM folder, where camera photos go.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // The DATA column holds the file path the store assigned; the test then writes the image
        // to that path itself.
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            file = new File(row.getString(0));
        }
        // The parent folders of the assigned path may not exist yet.
        file.getParentFile().mkdirs();
        // A 64x48 solid blue image, compressed to JPEG at quality 90; uploaded() compares its
        // exact bytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The cover NewDreamA uploaded: it names it uid_seconds.jpg at the moment of the pick, so one
     * of the seconds between before and after; null while the image server does not hold it.
     */
    private static String uploaded(User user, long before, long after, byte[] expected) {
        // before and after are whole seconds; with before 1000 and after 1001 it tries
        // uid_1000.jpg, then uid_1001.jpg.
        for (long t = before; t <= after; t++) {
            String name = user.uid + "_" + t + ".jpg";
            byte[] got = get(Util.imageUrl(name, Util.ImageType.Dream));
            if (got != null) {
                // The first name found must hold the picked photo byte for byte, or the test fails
                // here.
                assertArrayEquals(expected, got);
                return name;
            }
        }
        return null;
    }

    private static byte[] get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 counts as the file not being there yet, so uploaded()
            // returns null and waitFor polls again.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        } catch (IOException e) {
            // A connection error fails the test instead of being taken as a file that is not there
            // yet.
            throw new AssertionError(e);
        }
    }
}
