/*
 * Tests the notification and chat screens against the server through the app's RestClient, with
 * two users signed up per test. Helper calls act as the other user with its own uid and shell,
 * while the user signed in last owns the device and the screens. Notification tests seed comments,
 * likes, follows and invitations, then open MessageA's three rows (replies, likes, news) and
 * follow each one into its list. Chat tests start QueryService from the intent MainA sends and
 * drive ChatA from a profile or a notice. They check both the rows on screen and what the other
 * side polls from the chat host. Results arrive asynchronously, so checks go through
 * AppDriver.waitUntil.
 */
package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import retrofit.Callback;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.datareponse.MsgConnectResponse;
import so.nian.android.datareponse.MsgPullResponse;
import so.nian.android.main.ChatA;
import so.nian.android.main.MainA;
import so.nian.android.main.MessageA;
import so.nian.android.main.StepDetailA;
import so.nian.android.model.MsgSendResponse;
import so.nian.android.model.NotifyResponse;
import so.nian.android.ui.BaseMessageActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.service.QueryService;
import so.nian.service.UploadService;
import so.nian.util.Const;
import so.nian.util.Router;
import so.nian.util.UserUtils;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.answer;

/**
 * Notifications with their unread counts, and chat between two users. The other user acts
 * through the app's own calls with its uid and shell; the signed-in user's screens receive.
 */
@RunWith(NianTestRunner.class)
public class MessageTest {

    /**
     * The counter is shared by every test in the JVM, so names never repeat: user("friend") gives
     * "friendm1", and the next user("me") gives "mem2".
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The chat service a test started, stopped after the test. */
    private ServiceController<QueryService> chatService;

    /** A user of its own, signed in (the last one signed in is the device's user); {uid, shell, name}. */
    private String[] user(String name) {
        String unique = name + "m" + COUNTER.incrementAndGet();
        String uid = AppDriver.signUpAndSignIn(unique, unique + "@message.example", "secret1");
        // The shell is read right after this sign-in, so it belongs to this user. The array keeps
        // it even after a later user() call replaces the device's shell.
        return new String[]{uid, SPrefsApi.getShell(app), unique};
    }

    /** A public dream with one step by the user; {dream id, step id}. */
    private String[] step(String[] author, String title, String text) {
        // getData of the postDream response is the new dream's id. createStep returns no step id,
        // so the id is read back from the first page of steps sorted "desc"; with a single step,
        // get(0) is it.
        String dream = RestClient.api().postDream("0", title, "", "", new ArrayList<>(), "2", author[0], author[1])
                .toBlocking().first().getData();
        RestClient.api().createStep(dream, text, "7", "", author[0], author[1]).toBlocking().first();
        String step = RestClient.api().dreamSteps(dream, "1", "desc", author[0], author[1]).toBlocking().first()
                .data.steps.get(0).sid;
        return new String[]{dream, step};
    }

    private void comment(String[] who, String[] step, String text) {
        // The arguments are the step id, the text and the dream id, acting as the user in who.
        RestClient.api().stepComment(step[1], text, step[0], "0", who[0], who[1]).toBlocking().first();
    }

    private NotifyResponse unread(String[] who) {
        return RestClient.api().notify(who[0], who[1]).toBlocking().first();
    }

    /** The three notification rows of the message screen, once their counts have loaded. */
    private RecyclerView openMessages() {
        // Waiting for three laid-out rows makes badge() and openList() safe to index, but the
        // counts may still be loading.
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
        // Clicking the row's layout starts an activity from MessageA, which is the rows' context,
        // and AppDriver.follow launches that started activity.
        rows.getChildAt(row).findViewById(R.id.layout).performClick();
        return AppDriver.follow((Activity) rows.getContext());
    }

    private static ListView items(BaseMessageActivity list) {
        return list.findViewById(R.id.pullableListView);
    }

    private static void waitForItems(BaseMessageActivity list, int count) {
        ListView items = items(list);
        // The test requires both the full count and at least one laid-out child, so that itemText
        // and itemView have a row view to read.
        AppDriver.waitUntil(count + " notifications",
                () -> items.getAdapter().getCount() == count && items.getChildCount() > 0);
    }

    private static String itemText(BaseMessageActivity list, int position) {
        ListView items = items(list);
        // ListView keeps children only for visible rows, so the child index is the adapter
        // position minus the first visible position; position 20 with 15 first visible is child 5.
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
        // Signing up "me" after the other user makes "me" the device's user, while step() and the
        // other calls still act as whoever they are given.
        String[] me = user("me");
        String[] mine = step(me, "每天跑步", "跑了三公里");
        // This sets up two replies (a comment on my step and an @mention on theirs), two likes
        // (step and dream) and one follow, which give the expected badges 2, 2 and 1.
        comment(other, mine, "真厉害");
        comment(other, theirs, "@" + me[2] + " 来看看");
        RestClient.api().like(mine[1], other[0], other[1]).toBlocking().first();
        RestClient.api().dreamLike(mine[0], other[0], other[1]).toBlocking().first();
        RestClient.api().followUser(me[0], other[0], other[1]).toBlocking().first();

        RecyclerView rows = openMessages();
        // All three badges load together, so the test waits on the first and reads the other two
        // straight after.
        AppDriver.waitUntil("the unread counts", () -> "2".equals(badge(rows, 0)));
        assertEquals("2", badge(rows, 1));
        assertEquals("1", badge(rows, 2));
        // A selected badge marks unread messages, and the app's "messages read" flag stays false
        // while any badge is non-zero.
        assertTrue(rows.getChildAt(0).findViewById(R.id.count).isSelected());
        assertFalse(SPrefsApi.isMsgRead(app));

        BaseMessageActivity replies = openList(rows, 0);
        waitForItems(replies, 2);
        // The list is newest first, so the mention made after the comment is at position 0.
        assertEquals(other[2] + " 提到了你：@" + me[2] + " 来看看", itemText(replies, 0));
        assertEquals(other[2] + " 回应了你：真厉害", itemText(replies, 1));
        int unreadColour = app.getResources().getColor(R.color.Background);
        // The older row still uses the unread background, because the items are shown as unread
        // when the list first loads.
        assertEquals(unreadColour, ((ColorDrawable) itemView(replies, 1, R.id.layout).getBackground()).getColor());

        // Opening the replies list clears only that category on the server and on the
        // still-running message screen. Likes stay at 2.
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
        // The item body opens the step with its step and dream ids, and the avatar opens the
        // sender's profile. getNextStartedActivity consumes each intent, so every click is read on
        // its own.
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
        // The row's mark changes first, and the server side is checked separately: seen by me, the
        // other user's profile must report is_followed "1".
        AppDriver.waitUntil("the followed mark", () -> "已关注".equals(
                ((TextView) itemView(news, 0, R.id.actionstr)).getText().toString()));
        AppDriver.waitUntil("the follow on the server", () -> "1".equals(RestClient.api()
                .userResponse(other[0], me[0], me[1]).toBlocking().first().data.user.is_followed));
    }

    @Test
    public void anInvitationCanBeAcceptedFromItsNotice() {
        String[] owner = user("owner");
        String[] me = user("guest");
        String dream = RestClient.api().postDream("0", "一起背单词", "", "", new ArrayList<>(), "2",
                owner[0], owner[1]).toBlocking().first().getData();
        // Here the owner invites me into the owner's dream, which shows up in my news list.
        RestClient.api().dreamInvate(me[0], dream, owner[0], owner[1]).toBlocking().first();

        BaseMessageActivity news = openList(openMessages(), 2);
        waitForItems(news, 1);
        assertEquals(owner[2] + " 邀请你加入[一起背单词]", itemText(news, 0));
        itemView(news, 0, R.id.outlayout).performClick();
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(dream, page.getStringExtra("id"));
        // An invitation opens the dream with come4 set to the int 1 and the owner's uid, unlike
        // the notice intent's string come4.
        assertEquals(1, page.getIntExtra("come4", 0));
        assertEquals(owner[0], page.getStringExtra(DreamStepsA.KEY_DRREAM_CUID));

        itemView(news, 0, R.id.actionimage).performClick();
        AppDriver.waitUntil("the joined mark", () -> "已加入".equals(
                ((TextView) itemView(news, 0, R.id.actionstr)).getText().toString()));
        // The member list is read page "1" at a time with the owner's credentials, and the test
        // retries until the join reaches the server.
        AppDriver.waitUntil("me among the dream's members", () -> RestClient.api()
                .dreamUsers(dream, "1", owner[0], owner[1]).toBlocking().first().data.stream()
                .anyMatch(u -> me[0].equals(u.getUid())));
    }

    @Test
    public void aLongListLoadsItsNextPageAtTheBottom() {
        String[] other = user("fan");
        String[] me = user("star");
        String[] mine = step(me, "练字", "写了一页");
        // There are 25 comments, one more page than the first 20 rows the list loads.
        for (int i = 1; i <= 25; i++) {
            comment(other, mine, "第" + i + "条");
        }

        BaseMessageActivity replies = openList(openMessages(), 0);
        waitForItems(replies, 20);
        // Selecting row 19 scrolls to the bottom, which makes the list request the next page of
        // the remaining 5.
        items(replies).setSelection(19);
        waitForItems(replies, 25);
        // Position 24 is the oldest comment because the list is newest first. The row view is
        // built straight from the adapter because row 24 may not be laid out.
        assertEquals(other[2] + " 回应了你：第1条", ((TextView) items(replies).getAdapter()
                .getView(24, null, items(replies)).findViewById(R.id.txt_nick)).getText().toString());
    }

    @Test
    public void withoutNotificationsTheCountsAreZeroAndTheListsSayEmpty() {
        user("quiet");
        RecyclerView rows = openMessages();
        // With every count at zero, the message screen sets the read flag once the counts have
        // loaded.
        AppDriver.waitUntil("the messages marked read", () -> SPrefsApi.isMsgRead(app));
        assertEquals("0", badge(rows, 0));
        assertFalse(rows.getChildAt(0).findViewById(R.id.count).isSelected());

        BaseMessageActivity likes = openList(rows, 1);
        View empty = likes.findViewById(R.id.emptylayout);
        AppDriver.waitUntil("the empty note", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("还没有人赞过你...", ((TextView) likes.findViewById(R.id.emptymsg)).getText().toString());
    }

    // ------------------------------------------------------------------ chat

    /** The other user sends a chat message from its side. */
    private void send(String[] from, String[] to, String content, String type) {
        // answer blocks until the callback delivers a response. The text tests pass type "1".
        MsgSendResponse sent = answer("the message sent", cb -> RestClient.apiExpired()
                .msgSendResponse(to[0], from[0], from[1], content, type, "", cb));
        assertEquals("1", sent.success);
    }

    /** The other user connects to the chat host from its side; returns its session id. */
    private String enter(String[] who) {
        // The other user opens its own session with the chat host, and status "0" is what a
        // successful connect returns here.
        MsgConnectResponse connected = answer("the chat session", cb -> RestClient.apiMsg()
                .msgConnectResponse(who[0], who[1], "1000", cb));
        assertEquals("0", connected.status);
        return connected.sid;
    }

    private List<MsgPullResponse.Msg> poll(String[] who, String sid) {
        // The lambda's parameter type fixes the callback type for answer. The call returns the
        // messages queued for this session.
        return answer("the poll", (Callback<MsgPullResponse> cb) -> RestClient.apiMsg()
                .msgPullResponse(who[0], sid, cb)).msg.msg;
    }

    /**
     * Starts the home screen, which starts the chat service, and runs that service with the intent
     * it was started with until it has a chat session.
     */
    private void startChatService() {
        AppDriver.launch(new Intent(app, MainA.class));
        Intent started;
        // MainA may start other services first, so started services are taken off the queue until
        // QueryService's intent comes up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!QueryService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services itself, so the service is built with the same
        // intent and given onCreate and onStartCommand with flags 0 and startId 1.
        chatService = Robolectric.buildService(QueryService.class, started).create().startCommand(0, 1);
        // An empty stored session id means the service has not connected yet.
        AppDriver.waitUntil("the chat session", () -> !SharedPreferencesApi.getMsgSid(app).isEmpty());
    }

    @After
    public void stopChatService() {
        // Only the tests that start a chat service set this field, and destroying the service
        // stops its work from running on into the next test.
        if (chatService != null) {
            chatService.destroy();
        }
    }

    /** Opens the other user's profile and taps its message button. */
    private ChatA chatFromProfile(String[] other) {
        // Router starts the profile from the application context, so the intent is read from the
        // application's shadow.
        Router.toPersonA(app, other[0]);
        PersonalActivity profile = AppDriver.launch(shadowOf(app).getNextStartedActivity());
        TextView name = profile.findViewById(R.id.txt_nick);
        // The test waits until the profile shows the user's name, so the message button acts on
        // loaded data.
        AppDriver.waitUntil("the profile", () -> other[2].equals(name.getText().toString()));
        profile.findViewById(R.id.txt_message).performClick();
        return loaded(AppDriver.follow(profile));
    }

    /** Waits until the chat has loaded what the device keeps of the conversation. */
    private static ChatA loaded(ChatA chat) {
        Fragment chatF = chat.getSupportFragmentManager().findFragmentByTag("chatf");
        // The chat fragment tagged "chatf" loads the stored conversation through loaders, and the
        // chat counts as loaded once none are running.
        AppDriver.waitUntil("the chat loaded", () -> !chatF.getLoaderManager().hasRunningLoaders());
        return chat;
    }

    /**
     * The chat's rows, newest first: "> text" for the user's own, "< text" for the other's,
     * "> [图片]" / "< [图片]" for images.
     */
    private static List<String> rows(ChatA chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows that are not laid out have no holder. A "?" keeps waitForRows from matching
            // until every row is shown.
            if (holder == null) {
                rows.add("?");
                continue;
            }
            // Only the user's own rows have a sendstate view, and image rows have no content text
            // view.
            String side = holder.itemView.findViewById(R.id.sendstate) != null ? "> " : "< ";
            TextView content = holder.itemView.findViewById(R.id.content);
            rows.add(side + (content == null ? "[图片]" : content.getText().toString()));
        }
        return rows;
    }

    private static void waitForRows(ChatA chat, String... expected) {
        List<String> want = Arrays.asList(expected);
        AppDriver.waitUntil("the chat rows " + want, () -> rows(chat).equals(want));
    }

    /** The sending mark of the newest row: shown while it goes out, hidden once sent. */
    private static boolean sent(ChatA chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // This returns false until the newest row is laid out, then true once its sending mark is
        // hidden.
        return holder != null && holder.itemView.findViewById(R.id.sendstate).getVisibility() != View.VISIBLE;
    }

    private static void type(ChatA chat, String text) {
        ((EditText) chat.findViewById(R.id.msg)).setText(text);
        chat.findViewById(R.id.msgcommit).performClick();
    }

    /** The chat notice of the sender's messages, once it is posted. */
    private Notification noticeFrom(String[] sender) {
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        // Chat notices use the sender's uid as their id, so the uid must parse as an int.
        int id = Integer.parseInt(sender[0]);
        AppDriver.waitUntil("the chat notice", () -> shadowOf(notices).getNotification(id) != null);
        return shadowOf(notices).getNotification(id);
    }

    private boolean broadcast(String action) {
        // The test checks every broadcast sent so far in the test, not only the latest.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void theChatServiceConnectsOnceABriefNetworkLossIsOver() {
        user("offline");
        // The service starts while the network is down and gets one second of wall-clock time to
        // fail its connect. Afterwards no session id has been stored, and the same service must
        // connect on its own once the network is back.
        AppDriver.networkDown(() -> {
            chatService = Robolectric.buildService(QueryService.class).create().startCommand(0, 1);
            long lost = System.currentTimeMillis() + 1000;
            AppDriver.waitUntil("the connect to fail", () -> System.currentTimeMillis() > lost);
        });
        assertTrue(SharedPreferencesApi.getMsgSid(app).isEmpty());
        AppDriver.waitUntil("the chat session", () -> !SharedPreferencesApi.getMsgSid(app).isEmpty());
    }

    @Test
    public void aTextMessageGoesOutAndTheAnswerArrivesInTheOpenChat() {
        String[] other = user("pen");
        String[] me = user("pal");
        // The other user connects before the message is sent, so its session can poll for it.
        String otherSid = enter(other);
        startChatService();
        ChatA chat = chatFromProfile(other);
        assertEquals(other[0], chat.getIntent().getStringExtra("uid"));
        assertEquals(other[2], chat.getIntent().getStringExtra("name"));

        type(chat, "你好");
        waitForRows(chat, "> 你好");
        AppDriver.waitUntil("the message sent", () -> sent(chat));
        // The input box is cleared once the message has gone out.
        assertEquals("", ((TextView) chat.findViewById(R.id.msg)).getText().toString());
        List<MsgPullResponse.Msg> received = poll(other, otherSid);
        assertEquals(1, received.size());
        assertEquals("你好", received.get(0).msg);
        assertEquals(me[0], received.get(0).from);
        assertEquals(me[2], received.get(0).fromname);

        send(other, me, "收到", "1");
        // The answer appears on top in the open chat, and the broadcasts go out, but no
        // notification is posted because the chat is open.
        waitForRows(chat, "< 收到", "> 你好");
        assertTrue(broadcast(Const.ACTION_CHAT_NEWMSG));
        assertTrue(broadcast(Const.ACTION_MSG_UPDATE));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void aMessageToAClosedChatIsNotifiedAndTheNoticeOpensTheChatWithItsHistory() {
        String[] other = user("caller");
        String[] me = user("callee");
        startChatService();
        send(other, me, "在吗？", "1");
        // With no chat open, a notification replaces the in-chat broadcast: ACTION_MSG_UPDATE is
        // sent but ACTION_CHAT_NEWMSG is not.
        Notification notice = noticeFrom(other);
        assertEquals(other[2], shadowOf(notice).getContentTitle().toString());
        assertEquals("在吗？", shadowOf(notice).getContentText().toString());
        assertTrue(broadcast(Const.ACTION_MSG_UPDATE));
        assertFalse(broadcast(Const.ACTION_CHAT_NEWMSG));

        // The notice's saved intent is what tapping it would start, and it is marked with come4
        // "notify".
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("notify", open.getStringExtra("come4"));
        ChatA chat = loaded(AppDriver.launch(open));
        waitForRows(chat, "< 在吗？");
        type(chat, "在的");
        waitForRows(chat, "> 在的", "< 在吗？");
        AppDriver.waitUntil("the answer sent", () -> sent(chat));
        // The other user connects only now, and its first poll still yields the answer.
        assertEquals("在的", poll(other, enter(other)).get(0).msg);
    }

    @Test
    public void aReopenedChatShowsItsHistoryAndGoesOn() {
        String[] other = user("old");
        String[] me = user("friend");
        // No chat service runs in this test, so the messages go out without it, and the reopened
        // chat reads its history from the device.
        ChatA first = chatFromProfile(other);
        type(first, "第一句");
        AppDriver.waitUntil("the first message sent", () -> sent(first));
        first.finish();

        ChatA again = chatFromProfile(other);
        waitForRows(again, "> 第一句");
        type(again, "第二句");
        waitForRows(again, "> 第二句", "> 第一句");
        AppDriver.waitUntil("the second message sent", () -> sent(again));
        String sid = enter(other);
        List<MsgPullResponse.Msg> received = poll(other, sid);
        // Polling returns the messages oldest first, the opposite of the on-screen order.
        assertEquals(2, received.size());
        assertEquals("第二句", received.get(1).msg);
    }

    @Test
    public void anImageMessageIsUploadedAndShowsOnBothSides() throws Exception {
        String[] other = user("viewer");
        String[] me = user("painter");
        // The embedded PNG bytes are written to a cache file so that the gallery result can point
        // at it by file URI.
        File picture = new File(app.getCacheDir(), "sketch.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAABQAAAAKCAIAAAA7N+mxAAAAFUlEQVR4nGNocFAgGzGMah7VTAgBANiSrwH6BVG1AAAAAElFTkSuQmCC"));
        ChatA chat = chatFromProfile(other);

        chat.findViewById(R.id.picture).performClick();
        // The picture button opens a popup whose photo item asks for content for a result, and the
        // test answers that request with the file's URI.
        AppDriver.clickPopupItem(R.id.menu_newstep_photo);
        IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitForRows(chat, "> [图片]");
        // The image row stays unsent until UploadService runs, so the test builds that service
        // from the intent the chat started.
        assertFalse(sent(chat));
        Intent upload = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        AppDriver.waitUntil("the image sent", () -> sent(chat));

        // the other user's side, on this device: the chat service brings the image in
        UserUtils.setShell(app, other[0], other[1]);
        startChatService();
        Notification notice = noticeFrom(me);
        assertEquals("[图片]", shadowOf(notice).getContentText().toString());
        ChatA theirs = AppDriver.launch(shadowOf(notice.contentIntent).getSavedIntent());
        waitForRows(theirs, "< [图片]");
        ImageView image = chat.<RecyclerView>findViewById(R.id.recyclerview)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        ImageView shown = theirs.<RecyclerView>findViewById(R.id.recyclerview)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        // Both drawables load asynchronously, the sender's from the local file and the receiver's
        // after the download.
        AppDriver.waitUntil("the image on both sides",
                () -> image.getDrawable() != null && shown.getDrawable() != null);
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        String[] other = user("silent");
        user("talker");
        ChatA chat = chatFromProfile(other);
        Button commit = chat.findViewById(R.id.msgcommit);
        // The send button is disabled while the input is empty.
        assertFalse(commit.isEnabled());

        // Content made only of whitespace shows the note, adds no row and sends nothing, so the
        // other user's new session polls an empty list.
        type(chat, "   ");
        AppDriver.waitUntil("the empty-content note",
                () -> AppDriver.texts(chat.getWindow().getDecorView()).contains("内容不能是空的..."));
        assertEquals(0, chat.<RecyclerView>findViewById(R.id.recyclerview).getAdapter().getItemCount());
        assertTrue(poll(other, enter(other)).isEmpty());
    }
}
