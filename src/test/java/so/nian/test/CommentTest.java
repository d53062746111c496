/*
 * Robolectric tests of a step's comment screen, driven as a user would through the shared helpers:
 * each test creates users and a step on the server, opens the step from its card on the dream
 * page, then acts on the screen's views. Results are checked in three places: the screen's own
 * comment list, the comments the server stores, and the reply notifications it sends. Mention
 * picking and the sticker store run as separate activities. Their launches are read from the
 * screen's shadow, and the picker's result is handed back by hand. Sticker packs a user keeps are
 * read from that user's shared preferences.
 */
package so.nian.test;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.MentionA;
import so.nian.android.main.StepDetailA;
import so.nian.android.model.Comment;
import so.nian.android.model.NianNotification;
import so.nian.android.mvp.views.activities.CoinStoreEmojiDetailA;
import so.nian.android.mvp.views.activities.CoinStoreEmojiListA;
import so.nian.android.mvp.views.fragments.EmojiListF;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A step's comments: reading them from a step card, writing, mentioning, stickers, deleting. */
@RunWith(NianTestRunner.class)
public class CommentTest {

    /**
     * Used to launch the sticker store and to read and write the per-user preferences where
     * sticker packs are kept.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Blocking call for the user's "reply" notifications. It passes the same first two user fields
     * that the other server calls take, and returns the items of the first page.
     */
    private static List<NianNotification> replies(String[] who) {
        return RestClient.api().notify("reply", "1", who[0], who[1]).toBlocking().first().data.items;
    }

    /** Opens the dream page and taps the step card's comment count, as a reader does. */
    private static StepDetailA openFromCard(String dream) {
        // The wait at the end only passes once the step has loaded and the list shows text, so
        // callers can assert on rows straight away.
        DreamStepsA page = StepData.dreamPage(dream);
        StepData.card(page, R.id.comments).performClick();
        StepDetailA detail = AppDriver.follow(page);
        AppDriver.waitWithClock("the step", () -> detail.step != null && !AppDriver.texts(detail.findViewById(R.id.recyclerview)).isEmpty());
        return detail;
    }

    private static List<String> texts(StepDetailA detail) {
        return AppDriver.texts(detail.findViewById(R.id.recyclerview));
    }

    @Test
    public void aStepCardOpensTheStepWithItsCommentsPageByPage() {
        // Twenty-five comments fill more than one page: the first load is expected to bring 20,
        // and the remaining 5 come from a second fetch.
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "读完了第一章");
        for (int i = 1; i <= 25; i++) {
            StepData.comment(author, step, "第" + i + "条");
        }
        StepData.user("reader");

        StepDetailA detail = openFromCard(step[0]);

        AppDriver.waitWithClock("the first page of comments", () -> detail.comments.size() == 20);
        assertTrue(texts(detail).containsAll(List.of("读完了第一章", author[2], "第1条", "第2条")));
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        // The scroll runs each time the condition is checked, so repeated checks keep pulling the
        // list down until the second page arrives and the count reaches 20 + 5 = 25.
        AppDriver.waitWithClock("the second page on scrolling down", () -> {
            list.scrollBy(0, list.getHeight());
            return detail.comments.size() == 25;
        });
        // Index 24 holding the 25th comment shows the list keeps comments in the order they were
        // written.
        assertEquals("第25条", detail.comments.get(24).getContent());
        // Row 0 of the list is the step itself, so the 25th comment sits at row 25.
        list.scrollToPosition(25);
        AppDriver.waitWithClock("the last comment on screen", () -> texts(detail).contains("第25条"));
    }

    @Test
    public void aCommentWithAMentionPickedAmongFriendsReachesTheAuthorAndTheMentioned() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "今天跑了五公里");
        String[] friend = StepData.user("friend");
        String[] reader = StepData.user("reader");
        // The reader follows the friend, so the friend appears in the picker's list without a
        // search.
        RestClient.api().followUser(friend[0], reader[0], reader[1]).toBlocking().first();
        StepDetailA detail = openFromCard(step[0]);
        EditText edit = detail.findViewById(R.id.process_comment);

        // Typing "@" is what makes the screen start the mention picker for a result.
        edit.append("@");
        MentionA mention = pickerFor(detail);
        RecyclerView friends = mention.findViewById(R.id.recyclerview);
        AppDriver.waitWithClock("the friends to mention", () -> AppDriver.texts(friends).contains(friend[2]));
        // The friend is the only user the reader follows, so the first row is the friend.
        friends.getChildAt(0).performClick();
        returnPick(detail, mention);
        // The picked name is inserted after the typed "@", followed by a space, so the text can go
        // on at once.
        assertEquals("@" + friend[2] + " ", edit.getText().toString());
        edit.append("一起来跑");
        detail.findViewById(R.id.msgcommit).performClick();

        String text = "@" + friend[2] + " 一起来跑";
        // The field is cleared as soon as the comment is sent, before the server answers.
        assertEquals("", edit.getText().toString());
        AppDriver.waitWithClock("the comment on screen", () -> texts(detail).contains(text));
        List<Comment> onServer = StepData.comments(reader, step);
        assertEquals(1, onServer.size());
        assertEquals(text, onServer.get(0).getContent());
        assertEquals(reader[0], onServer.get(0).getUid());
        // Waits until the first comment in the screen's list carries the id the server stored, so
        // that list entry matches the server's record rather than only what was typed.
        AppDriver.waitWithClock("the server's comment id", () -> onServer.get(0).getId().equals(detail.comments.get(0).getId()));
        // Two notifications come from one comment: type 0 goes to the step's author, with the
        // comment text and the writer's name, and type 1 goes to the mentioned friend.
        NianNotification toAuthor = replies(author).get(0);
        assertEquals(0, toAuthor.getType());
        assertEquals(text, toAuthor.getContent());
        assertEquals(reader[2], toAuthor.getCname());
        assertEquals(1, replies(friend).get(0).getType());
    }

    @Test
    public void searchingInThePickerMentionsSomeoneNotFollowed() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "画了一张画");
        String[] stranger = StepData.user("painter");
        StepData.user("reader");
        StepDetailA detail = openFromCard(step[0]);
        EditText edit = detail.findViewById(R.id.process_comment);

        edit.append("好看@");
        MentionA mention = pickerFor(detail);
        // Idling the main looper lets the search menu item finish opening the search field before
        // text is typed into it.
        shadowOf(mention).clickMenuItem(R.id.menu_search);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) mention.findViewById(R.id.edittext)).setText(stranger[2]);
        RecyclerView found = mention.findViewById(R.id.recyclerview);
        // The painter is not followed by the reader, so the name only appears through the search.
        AppDriver.waitWithClock("the search result", () -> AppDriver.texts(found).containsAll(List.of("来自念", stranger[2])));
        found.getChildAt(0).performClick();
        returnPick(detail, mention);

        assertEquals("好看@" + stranger[2] + " ", edit.getText().toString());
    }

    private static MentionA pickerFor(StepDetailA detail) {
        ShadowActivity shadow = shadowOf(detail);
        // The peek only looks at the pending launch. The later get takes it off the queue, so a
        // second call would wait for a new launch rather than reuse this one.
        AppDriver.waitWithClock("the mention picker", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
        assertEquals(MentionA.class.getName(), request.intent.getComponent().getClassName());
        return AppDriver.launch(shadow.getNextStartedActivityForResult().intent);
    }

    /** Hands the picker's result back to the screen that asked for it. */
    private static void returnPick(StepDetailA detail, MentionA mention) {
        // Clicking a row must already have finished the picker. Its result code and intent are
        // then delivered to the step screen, and idling lets the screen put the name into the
        // field before callers assert.
        assertTrue(mention.isFinishing());
        shadowOf(detail).receiveResult(mention.getIntent(), shadowOf(mention).getResultCode(),
                shadowOf(mention).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "早起");
        String[] reader = StepData.user("reader");
        StepDetailA detail = openFromCard(step[0]);
        View send = detail.findViewById(R.id.msgcommit);

        EditText edit = detail.findViewById(R.id.process_comment);

        // The send button follows the field's contents: disabled while empty, enabled once there
        // is text, and disabled again when it is cleared.
        assertFalse(send.isEnabled());
        edit.append("早");
        assertTrue(send.isEnabled());
        edit.setText("");
        assertFalse(send.isEnabled());
        // Clicking the disabled button anyway checks that nothing is sent. The list stays empty,
        // the server stores nothing, and the author gets no reply.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(detail.comments.isEmpty());
        assertTrue(StepData.comments(reader, step).isEmpty());
        assertTrue(replies(author).isEmpty());
    }

    @Test
    public void aCommentTheNetworkLosesIsTakenBackOutOfTheList() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "读了一首诗");
        StepData.comment(author, step, "第一条");
        StepData.user("reader");
        StepDetailA detail = openFromCard(step[0]);
        AppDriver.waitWithClock("the comment", () -> texts(detail).contains("第一条"));
        EditText edit = detail.findViewById(R.id.process_comment);
        View send = detail.findViewById(R.id.msgcommit);

        // The comment is sent while the network is down, and the block waits for the error toast.
        // Afterwards only the earlier comment is left, the failed one's row is gone, and the
        // button can be clicked again.
        AppDriver.networkDown(() -> {
            edit.append("没有发出");
            send.performClick();
            AppDriver.waitForToast("网络有问题，等等再试吧\u2026");
        });

        assertEquals(1, detail.comments.size());
        assertFalse(texts(detail).contains("没有发出"));
        assertTrue(send.isClickable());
    }

    @Test
    public void aStickerOfAnOwnedPackIsSentAsAStickerComment() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "周末去爬山");
        String[] reader = StepData.user("reader");
        StepDetailA detail = stickerPanel(reader, step);

        // The panel shows three pack pages. Page 0 is a pack the reader owns, and page 1 is one
        // the reader does not own.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        View owned = pack(detail, 0);
        RecyclerView stickers = owned.findViewById(R.id.recyclerview);
        // The owned pack shows 8 stickers, and its "not owned" layout stays hidden.
        AppDriver.waitWithClock("the stickers", () -> stickers.getChildCount() == 8);
        assertEquals(View.GONE, owned.findViewById(R.id.nothaslayout).getVisibility());
        // Child 2 is the third sticker, and its content is sent as "dots-3". The comment is in the
        // list at once, with no wait.
        stickers.getChildAt(2).findViewById(R.id.outlayout).performClick();

        assertEquals(1, detail.comments.size());
        assertEquals("dots-3", detail.comments.get(0).getContent());
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        // Row 1 is the first comment after the step. Its image view appearing shows the sticker is
        // drawn as a picture, not as text.
        list.scrollToPosition(1);
        AppDriver.waitWithClock("the sticker row", () -> list.findViewById(R.id.image) != null);
        List<Comment> onServer = StepData.comments(reader, step);
        assertEquals("dots-3", onServer.get(0).getContent());
        // On the server a sticker comment has type 1, and the author's reply notification carries
        // the sticker content.
        assertEquals(1, onServer.get(0).getType());
        assertEquals("dots-3", replies(author).get(0).getContent());
    }

    @Test
    public void aPackNotOwnedAndTheStickerSettingsOfferTheStoreInsteadOfSending() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "学会了一首歌");
        String[] reader = StepData.user("reader");
        StepDetailA detail = stickerPanel(reader, step);

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        // For a pack the reader does not own, the page shows an offer instead of stickers. Its
        // button opens the pack's store detail and sends nothing.
        View offer = pack(detail, 1).findViewById(R.id.nothaslayout);
        AppDriver.waitWithClock("the offer", () -> offer.getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.texts(offer).contains("发芽"));
        offer.findViewById(R.id.nothasbtn).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CoinStoreEmojiDetailA.class.getName(), next.getComponent().getClassName());
        assertTrue(detail.comments.isEmpty());
        assertTrue(StepData.comments(reader, step).isEmpty());

        // While packs are kept, the settings button opens the store's pack list.
        detail.findViewById(R.id.emojisetting).performClick();
        assertEquals(CoinStoreEmojiListA.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // With no pack kept, the settings open nothing.
        app.getSharedPreferences("ksp_" + reader[0], 0).edit().putString("emojilist", "{\"data\":[]}").commit();
        // A fresh screen is opened so it reads the emptied pack list just written.
        StepDetailA noPacks = openFromCard(step[0]);
        noPacks.findViewById(R.id.emoji).performClick();
        noPacks.findViewById(R.id.emojisetting).performClick();
        assertNull(shadowOf(noPacks).getNextStartedActivity());
    }

    /**
     * The step's screen with the sticker panel open, after the user has been in the sticker store
     * (which keeps the packs for the user; the free one is owned).
     */
    private StepDetailA stickerPanel(String[] reader, String[] step) {
        // Opening the store fills the reader's "emojilist" preference. Waiting until it is
        // non-empty makes sure the step screen finds the packs kept when it opens.
        CoinStoreEmojiListA store = AppDriver.launch(new Intent(app, CoinStoreEmojiListA.class));
        AppDriver.waitWithClock("the sticker packs", () -> !app.getSharedPreferences("ksp_" + reader[0], 0)
                .getString("emojilist", "").isEmpty());
        store.finish();
        StepDetailA detail = openFromCard(step[0]);
        detail.findViewById(R.id.emoji).performClick();
        // The emoji button only shows the panel; the wait covers its layout becoming visible.
        AppDriver.waitWithClock("the sticker panel", () -> detail.findViewById(R.id.emojilayout).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The panel's page of the pack at the position. */
    private static View pack(StepDetailA detail, int position) {
        // A one-element array lets the lambda hand the view out. Each check scans the fragments
        // for the sticker list whose "position" argument matches, and the check passes once that
        // fragment has a view.
        View[] page = new View[1];
        AppDriver.waitWithClock("the pack's page", () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof EmojiListF && f.getArguments().getInt("position") == position) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void onlyTheWritersOwnCommentsCanBeDeleted() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "种下一棵树");
        StepData.comment(author, step, "谢谢大家");
        String[] reader = StepData.user("reader");
        StepData.comment(reader, step, "加油");
        StepDetailA detail = openFromCard(step[0]);
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        AppDriver.waitWithClock("the comments", () -> texts(detail).containsAll(List.of("谢谢大家", "加油")));

        // Row 1 is the author's comment, and its popup has no delete item for the reader. Row 2 is
        // the reader's own comment, which can be deleted.
        list.getChildAt(1).findViewById(R.id.outlayout).performClick();
        assertFalse(AppDriver.popupTexts().contains("删除"));
        AppDriver.dismissPopups();
        list.getChildAt(2).findViewById(R.id.outlayout).performClick();
        AppDriver.clickPopupItem("删除");

        // The screen's data and the visible rows are waited on separately, since the row can still
        // show after the list entry is removed.
        AppDriver.waitWithClock("the comment to go", () -> detail.comments.size() == 1);
        AppDriver.waitWithClock("the row to go", () -> !texts(detail).contains("加油"));
        // Only the author's comment is left on the server.
        List<Comment> left = StepData.comments(reader, step);
        assertEquals(1, left.size());
        assertEquals("谢谢大家", left.get(0).getContent());
    }
}
