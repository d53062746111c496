package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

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
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A step's comments: reading them from a step card, writing, mentioning, stickers, deleting. */
@RunWith(NianTestRunner.class)
public class CommentTest {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A new user, signed in (the last one signed in is the app's user); returns {uid, shell, name}. */
    private String[] user(String name) {
        String unique = name + COUNTER.incrementAndGet();
        String uid = AppDriver.signUpAndSignIn(unique, unique + "@comment.example", "secret1");
        return new String[]{uid, SPrefsApi.getShell(app), unique};
    }

    /** A public dream with one step by the user; returns {dream id, step id}. */
    private static String[] step(String[] author, String text) {
        String dream = RestClient.api().postDream("0", "每天读书", "", "", new ArrayList<>(), "2", author[0], author[1])
                .toBlocking().first().getData();
        RestClient.api().createStep(dream, text, "7", "", author[0], author[1]).toBlocking().first();
        String step = RestClient.api().dreamSteps(dream, "1", "desc", author[0], author[1]).toBlocking().first()
                .data.steps.get(0).sid;
        return new String[]{dream, step};
    }

    private static void comment(String[] who, String[] step, String text) {
        RestClient.api().stepComment(step[1], text, step[0], "0", who[0], who[1]).toBlocking().first();
    }

    /** The step's first page of comments as the server has them. */
    private static List<Comment> serverComments(String[] who, String[] step) {
        return RestClient.api().stepdetail(step[1], "1", "asc", who[0], who[1]).toBlocking().first().data.comments;
    }

    private static List<NianNotification> replies(String[] who) {
        return RestClient.api().notify("reply", "1", who[0], who[1]).toBlocking().first().data.items;
    }

    /** Waits as AppDriver.waitUntil does, with the main looper's clock going on meanwhile (delayed posts run). */
    static void waitFor(String what, BooleanSupplier condition) {
        AppDriver.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Opens the dream page and taps the step card's comment count, as a reader does. */
    private StepDetailA openFromCard(String dream) {
        Router.toDreamSteps(app, dream, false);
        DreamStepsA page = AppDriver.launch(shadowOf(app).getNextStartedActivity());
        RecyclerView cards = page.findViewById(R.id.recyclerview);
        waitFor("the step card", () -> cards.findViewById(R.id.comments) != null);
        cards.findViewById(R.id.comments).performClick();
        StepDetailA detail = AppDriver.follow(page);
        waitFor("the step", () -> detail.step != null && !AppDriver.texts(detail.findViewById(R.id.recyclerview)).isEmpty());
        return detail;
    }

    private static List<String> texts(StepDetailA detail) {
        return AppDriver.texts(detail.findViewById(R.id.recyclerview));
    }

    private static String[] contents(List<Comment> comments) {
        return comments.stream().map(Comment::getContent).toArray(String[]::new);
    }

    @Test
    public void aStepCardOpensTheStepWithItsCommentsPageByPage() {
        String[] author = user("author");
        String[] step = step(author, "读完了第一章");
        for (int i = 1; i <= 25; i++) {
            comment(author, step, "第" + i + "条");
        }
        user("reader");

        StepDetailA detail = openFromCard(step[0]);

        waitFor("the first page of comments", () -> detail.comments.size() == 20);
        assertTrue(texts(detail).containsAll(List.of("读完了第一章", author[2], "第1条", "第2条")));
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        waitFor("the second page on scrolling down", () -> {
            list.scrollBy(0, list.getHeight());
            return detail.comments.size() == 25;
        });
        assertEquals("第25条", detail.comments.get(24).getContent());
        list.scrollToPosition(25);
        waitFor("the last comment on screen", () -> texts(detail).contains("第25条"));
    }

    @Test
    public void aCommentWithAMentionPickedAmongFriendsReachesTheAuthorAndTheMentioned() {
        String[] author = user("author");
        String[] step = step(author, "今天跑了五公里");
        String[] friend = user("friend");
        String[] reader = user("reader");
        RestClient.api().followUser(friend[0], reader[0], reader[1]).toBlocking().first();
        StepDetailA detail = openFromCard(step[0]);
        EditText edit = detail.findViewById(R.id.process_comment);

        edit.append("@");
        MentionA mention = pickerFor(detail);
        RecyclerView friends = mention.findViewById(R.id.recyclerview);
        waitFor("the friends to mention", () -> AppDriver.texts(friends).contains(friend[2]));
        friends.getChildAt(0).performClick();
        returnPick(detail, mention);
        assertEquals("@" + friend[2] + " ", edit.getText().toString());
        edit.append("一起来跑");
        detail.findViewById(R.id.msgcommit).performClick();

        String text = "@" + friend[2] + " 一起来跑";
        assertEquals("", edit.getText().toString());
        waitFor("the comment on screen", () -> texts(detail).contains(text));
        List<Comment> onServer = serverComments(reader, step);
        assertEquals(1, onServer.size());
        assertEquals(text, onServer.get(0).getContent());
        assertEquals(reader[0], onServer.get(0).getUid());
        waitFor("the server's comment id", () -> onServer.get(0).getId().equals(detail.comments.get(0).getId()));
        NianNotification toAuthor = replies(author).get(0);
        assertEquals(0, toAuthor.getType());
        assertEquals(text, toAuthor.getContent());
        assertEquals(reader[2], toAuthor.getCname());
        assertEquals(1, replies(friend).get(0).getType());
    }

    @Test
    public void searchingInThePickerMentionsSomeoneNotFollowed() {
        String[] author = user("author");
        String[] step = step(author, "画了一张画");
        String[] stranger = user("painter");
        user("reader");
        StepDetailA detail = openFromCard(step[0]);
        EditText edit = detail.findViewById(R.id.process_comment);

        edit.append("好看@");
        MentionA mention = pickerFor(detail);
        shadowOf(mention).clickMenuItem(R.id.menu_search);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) mention.findViewById(R.id.edittext)).setText(stranger[2]);
        RecyclerView found = mention.findViewById(R.id.recyclerview);
        waitFor("the search result", () -> AppDriver.texts(found).containsAll(List.of("来自念", stranger[2])));
        found.getChildAt(0).performClick();
        returnPick(detail, mention);

        assertEquals("好看@" + stranger[2] + " ", edit.getText().toString());
    }

    private static MentionA pickerFor(StepDetailA detail) {
        ShadowActivity shadow = shadowOf(detail);
        waitFor("the mention picker", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
        assertEquals(MentionA.class.getName(), request.intent.getComponent().getClassName());
        return AppDriver.launch(shadow.getNextStartedActivityForResult().intent);
    }

    /** Hands the picker's result back to the screen that asked for it. */
    private static void returnPick(StepDetailA detail, MentionA mention) {
        assertTrue(mention.isFinishing());
        shadowOf(detail).receiveResult(new Intent(detail, MentionA.class),
                shadowOf(mention).getResultCode(), shadowOf(mention).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        String[] author = user("author");
        String[] step = step(author, "早起");
        String[] reader = user("reader");
        StepDetailA detail = openFromCard(step[0]);
        View send = detail.findViewById(R.id.msgcommit);

        assertFalse(send.isEnabled());
        send.performClick();
        ((EditText) detail.findViewById(R.id.process_comment)).setText("");
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(detail.comments.isEmpty());
        assertTrue(serverComments(reader, step).isEmpty());
        assertTrue(replies(author).isEmpty());
    }

    @Test
    public void aStickerOfAnOwnedPackIsSentAsAStickerComment() {
        String[] author = user("author");
        String[] step = step(author, "周末去爬山");
        String[] reader = user("reader");
        // The sticker packs as the store screen keeps them for the user: the free one is owned.
        CoinStoreEmojiListA store = AppDriver.launch(new Intent(app, CoinStoreEmojiListA.class));
        waitFor("the sticker packs", () -> !app.getSharedPreferences("ksp_" + reader[0], 0)
                .getString("emojilist", "").isEmpty());
        store.finish();
        StepDetailA detail = openFromCard(step[0]);

        detail.findViewById(R.id.emoji).performClick();
        View panel = detail.findViewById(R.id.emojilayout);
        waitFor("the sticker panel", () -> panel.getVisibility() == View.VISIBLE);
        ViewPager packs = detail.findViewById(R.id.viewpager);
        assertEquals(3, packs.getAdapter().getCount());
        RecyclerView owned = stickerGrid(packs, 0);
        waitFor("the stickers", () -> owned.getChildCount() == 8);
        assertEquals(View.GONE, ((View) owned.getParent().getParent()).findViewById(R.id.nothaslayout).getVisibility());
        owned.getChildAt(2).findViewById(R.id.outlayout).performClick();

        assertEquals(1, detail.comments.size());
        assertEquals("dots-3", detail.comments.get(0).getContent());
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        list.scrollToPosition(1);
        waitFor("the sticker row", () -> list.findViewById(R.id.image) != null);
        List<Comment> onServer = serverComments(reader, step);
        assertEquals("dots-3", onServer.get(0).getContent());
        assertEquals(1, onServer.get(0).getType());
        assertEquals("dots-3", replies(author).get(0).getContent());
    }

    @Test
    public void aPackNotOwnedOffersItsStorePageInsteadOfSending() {
        String[] author = user("author");
        String[] step = step(author, "学会了一首歌");
        String[] reader = user("reader");
        CoinStoreEmojiListA store = AppDriver.launch(new Intent(app, CoinStoreEmojiListA.class));
        waitFor("the sticker packs", () -> !app.getSharedPreferences("ksp_" + reader[0], 0)
                .getString("emojilist", "").isEmpty());
        store.finish();
        StepDetailA detail = openFromCard(step[0]);
        detail.findViewById(R.id.emoji).performClick();
        ViewPager packs = detail.findViewById(R.id.viewpager);
        waitFor("the sticker panel", () -> detail.findViewById(R.id.emojilayout).getVisibility() == View.VISIBLE);

        packs.setCurrentItem(1);
        RecyclerView notOwned = stickerGrid(packs, 1);
        View offer = ((View) notOwned.getParent().getParent()).findViewById(R.id.nothaslayout);
        waitFor("the offer", () -> offer.getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.texts(offer).contains("发芽"));
        offer.findViewById(R.id.nothasbtn).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CoinStoreEmojiDetailA.class.getName(), next.getComponent().getClassName());
        assertTrue(detail.comments.isEmpty());
        assertTrue(serverComments(reader, step).isEmpty());
    }

    /** The grid of the sticker pack on the given page of the panel. */
    private static RecyclerView stickerGrid(ViewPager packs, int page) {
        List<RecyclerView> grids = new ArrayList<>();
        waitFor("the pack pages", () -> {
            grids.clear();
            for (int i = 0; i < packs.getChildCount(); i++) {
                grids.add(packs.getChildAt(i).findViewById(R.id.recyclerview));
            }
            return grids.size() == packs.getAdapter().getCount();
        });
        return grids.get(page);
    }

    @Test
    public void onlyTheWritersOwnCommentsCanBeDeleted() {
        String[] author = user("author");
        String[] step = step(author, "种下一棵树");
        comment(author, step, "谢谢大家");
        String[] reader = user("reader");
        comment(reader, step, "加油");
        StepDetailA detail = openFromCard(step[0]);
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        waitFor("the comments", () -> texts(detail).containsAll(List.of("谢谢大家", "加油")));

        list.getChildAt(1).findViewById(R.id.outlayout).performClick();
        assertFalse(AppDriver.popupTexts().contains("删除"));
        AppDriver.dismissPopups();
        list.getChildAt(2).findViewById(R.id.outlayout).performClick();
        AppDriver.clickPopupItem("删除");

        waitFor("the comment to go", () -> detail.comments.size() == 1);
        waitFor("the row to go", () -> !texts(detail).contains("加油"));
        assertEquals(List.of("谢谢大家"), List.of(contents(serverComments(reader, step))));
    }
}
