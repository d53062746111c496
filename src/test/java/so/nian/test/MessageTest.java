package so.nian.test;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.MessageA;
import so.nian.android.main.StepDetailA;
import so.nian.android.model.NotifyResponse;
import so.nian.android.ui.BaseMessageActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications with their unread counts, and chat between two users. The other user acts
 * through the app's own calls with its uid and shell; the signed-in user's screens receive.
 */
@RunWith(NianTestRunner.class)
public class MessageTest {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A user of its own, signed in (the last one signed in is the device's user); {uid, shell, name}. */
    private String[] user(String name) {
        String unique = name + COUNTER.incrementAndGet();
        String uid = AppDriver.signUpAndSignIn(unique, unique + "@message.example", "secret1");
        return new String[]{uid, SPrefsApi.getShell(app), unique};
    }

    /** A public dream with one step by the user; {dream id, step id}. */
    private String[] step(String[] author, String title, String text) {
        String dream = RestClient.api().postDream("0", title, "", "", new ArrayList<>(), "2", author[0], author[1])
                .toBlocking().first().getData();
        RestClient.api().createStep(dream, text, "7", "", author[0], author[1]).toBlocking().first();
        String step = RestClient.api().dreamSteps(dream, "1", "desc", author[0], author[1]).toBlocking().first()
                .data.steps.get(0).sid;
        return new String[]{dream, step};
    }

    private void comment(String[] who, String[] step, String text) {
        RestClient.api().stepComment(step[1], text, step[0], "0", who[0], who[1]).toBlocking().first();
    }

    private NotifyResponse unread(String[] who) {
        return RestClient.api().notify(who[0], who[1]).toBlocking().first();
    }

    /** The three notification rows of the message screen, once their counts have loaded. */
    private RecyclerView openMessages() {
        MessageA messages = AppDriver.launch(new Intent(app, MessageA.class));
        RecyclerView rows = messages.findViewById(R.id.recyclerview);
        AppDriver.waitUntil("the notification rows", () -> rows.getChildCount() >= 3);
        return rows;
    }

    private static String badge(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.count)).getText().toString();
    }

    /** Taps a notification row and opens the list it starts. */
    private BaseMessageActivity openList(RecyclerView rows, int row) {
        rows.getChildAt(row).findViewById(R.id.layout).performClick();
        return AppDriver.follow((android.app.Activity) rows.getContext());
    }

    private static ListView items(BaseMessageActivity list) {
        return list.findViewById(R.id.pullableListView);
    }

    private static void waitForItems(BaseMessageActivity list, int count) {
        ListView items = items(list);
        AppDriver.waitUntil(count + " notifications",
                () -> items.getAdapter().getCount() == count && items.getChildCount() > 0);
    }

    private static String itemText(BaseMessageActivity list, int position) {
        ListView items = items(list);
        View row = items.getChildAt(position - items.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.txt_nick)).getText().toString();
    }

    private static View itemView(BaseMessageActivity list, int position, int id) {
        ListView items = items(list);
        return items.getChildAt(position - items.getFirstVisiblePosition()).findViewById(id);
    }

    @Test
    public void anotherUsersActionsShowAsUnreadCountsAndInTheirLists() {
        String[] other = user("friend");
        String[] theirs = step(other, "一起跑步", "今天五公里");
        String[] me = user("me");
        String[] mine = step(me, "每天跑步", "跑了三公里");
        comment(other, mine, "真厉害");
        comment(other, theirs, "@" + me[2] + " 来看看");
        RestClient.api().like(mine[1], other[0], other[1]).toBlocking().first();
        RestClient.api().dreamLike(mine[0], other[0], other[1]).toBlocking().first();
        RestClient.api().followUser(me[0], other[0], other[1]).toBlocking().first();

        RecyclerView rows = openMessages();
        AppDriver.waitUntil("the unread counts", () -> "2".equals(badge(rows, 0)));
        assertEquals("2", badge(rows, 1));
        assertEquals("1", badge(rows, 2));
        assertTrue(rows.getChildAt(0).findViewById(R.id.count).isSelected());
        assertFalse(SPrefsApi.isMsgRead(app));

        BaseMessageActivity replies = openList(rows, 0);
        waitForItems(replies, 2);
        assertEquals(other[2] + " 提到了你：@" + me[2] + " 来看看", itemText(replies, 0));
        assertEquals(other[2] + " 回应了你：真厉害", itemText(replies, 1));
        int unreadColour = app.getResources().getColor(R.color.Background);
        assertEquals(unreadColour, ((ColorDrawable) itemView(replies, 1, R.id.layout).getBackground()).getColor());

        AppDriver.waitUntil("the reply badge cleared", () -> "0".equals(badge(rows, 0)));
        assertFalse(rows.getChildAt(0).findViewById(R.id.count).isSelected());
        assertEquals("0", unread(me).getNotice_reply());
        assertEquals("2", unread(me).getNotice_like());

        BaseMessageActivity likes = openList(rows, 1);
        waitForItems(likes, 2);
        assertEquals(other[2] + " 赞了你的记本：[每天跑步]", itemText(likes, 0));
        assertEquals(other[2] + " 赞了你的进展：跑了三公里", itemText(likes, 1));
        BaseMessageActivity news = openList(rows, 2);
        waitForItems(news, 1);
        assertEquals(other[2] + " 关注了你", itemText(news, 0));
    }

    @Test
    public void eachNotificationOpensWhatItIsAbout() {
        String[] other = user("reader");
        String[] me = user("writer");
        String[] mine = step(me, "学画画", "画了一只猫");
        comment(other, mine, "好可爱");
        RestClient.api().dreamLike(mine[0], other[0], other[1]).toBlocking().first();
        RestClient.api().followUser(me[0], other[0], other[1]).toBlocking().first();
        RecyclerView rows = openMessages();

        BaseMessageActivity replies = openList(rows, 0);
        waitForItems(replies, 1);
        itemView(replies, 0, R.id.outlayout).performClick();
        Intent step = shadowOf(replies).getNextStartedActivity();
        assertEquals(StepDetailA.class.getName(), step.getComponent().getClassName());
        assertEquals(mine[1], step.getStringExtra("sid"));
        assertEquals(mine[0], step.getStringExtra("dream"));
        itemView(replies, 0, R.id.img_headview).performClick();
        Intent profile = shadowOf(replies).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other[0], profile.getStringExtra("uid"));

        BaseMessageActivity likes = openList(rows, 1);
        waitForItems(likes, 1);
        itemView(likes, 0, R.id.outlayout).performClick();
        Intent dream = shadowOf(likes).getNextStartedActivity();
        assertEquals(DreamStepsA.class.getName(), dream.getComponent().getClassName());
        assertEquals(mine[0], dream.getStringExtra("id"));

        BaseMessageActivity news = openList(rows, 2);
        waitForItems(news, 1);
        itemView(news, 0, R.id.outlayout).performClick();
        assertEquals(other[0], shadowOf(news).getNextStartedActivity().getStringExtra("uid"));
        // following back from the notice
        itemView(news, 0, R.id.actionimage).performClick();
        AppDriver.waitUntil("the followed mark", () -> "已关注".equals(
                ((TextView) itemView(news, 0, R.id.actionstr)).getText().toString()));
        AppDriver.waitUntil("the follow on the server", () -> "1".equals(RestClient.api()
                .userResponse(other[0], me[0], me[1]).toBlocking().first().data.user.is_followed));
    }

    @Test
    public void anInvitationCanBeAcceptedFromItsNotice() {
        String[] owner = user("owner");
        String[] me = user("guest");
        String dream = RestClient.api().postDream("0", "一起背单词", "", "", new ArrayList<>(), "2", owner[0], owner[1])
                .toBlocking().first().getData();
        RestClient.api().dreamInvate(me[0], dream, owner[0], owner[1]).toBlocking().first();

        BaseMessageActivity news = openList(openMessages(), 2);
        waitForItems(news, 1);
        assertEquals(owner[2] + " 邀请你加入[一起背单词]", itemText(news, 0));
        itemView(news, 0, R.id.outlayout).performClick();
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(dream, page.getStringExtra("id"));
        assertEquals(1, page.getIntExtra("come4", 0));
        assertEquals(owner[0], page.getStringExtra(DreamStepsA.KEY_DRREAM_CUID));

        itemView(news, 0, R.id.actionimage).performClick();
        AppDriver.waitUntil("the joined mark", () -> "已加入".equals(
                ((TextView) itemView(news, 0, R.id.actionstr)).getText().toString()));
        AppDriver.waitUntil("me among the dream's members", () -> RestClient.api()
                .dreamUsers(dream, "1", owner[0], owner[1]).toBlocking().first().data.stream()
                .anyMatch(u -> me[0].equals(u.getUid())));
    }

    @Test
    public void aLongListLoadsItsNextPageAtTheBottom() {
        String[] other = user("fan");
        String[] me = user("star");
        String[] mine = step(me, "练字", "写了一页");
        for (int i = 1; i <= 25; i++) {
            comment(other, mine, "第" + i + "条");
        }

        BaseMessageActivity replies = openList(openMessages(), 0);
        waitForItems(replies, 20);
        items(replies).setSelection(19);
        waitForItems(replies, 25);
        assertEquals(other[2] + " 回应了你：第1条", ((TextView) items(replies).getAdapter()
                .getView(24, null, items(replies)).findViewById(R.id.txt_nick)).getText().toString());
    }

    @Test
    public void withoutNotificationsTheCountsAreZeroAndTheListsSayEmpty() {
        user("quiet");
        RecyclerView rows = openMessages();
        AppDriver.waitUntil("the messages marked read", () -> SPrefsApi.isMsgRead(app));
        assertEquals("0", badge(rows, 0));
        assertFalse(rows.getChildAt(0).findViewById(R.id.count).isSelected());

        BaseMessageActivity likes = openList(rows, 1);
        View empty = likes.findViewById(R.id.emptylayout);
        AppDriver.waitUntil("the empty note", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("还没有人赞过你...", ((TextView) likes.findViewById(R.id.emptymsg)).getText().toString());
    }
}
