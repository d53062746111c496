/*
 * Robolectric tests of the forum screens against a live server through RestClient. Users are
 * String arrays {uid, shell, name}: user() signs one up and in with a chosen coin count, and
 * keyHolder also buys the forum key. The last user signed up is the app's user, so the order of
 * those calls decides who the screens act for. Topics, answers and comments are made through the
 * API, then screens are opened, tapped and read, with AppDriver.waitWithClock advancing time until
 * a condition holds. started and startedForResult drain the activity's queue of started intents,
 * dropping those that do not match, so each call uses up what it skips.
 */
package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import so.nian.android.R;
import so.nian.android.component.TagGroup;
import so.nian.android.datareponse.TopicReplyCommentResponse;
import so.nian.android.datareponse.TopicsResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.CoinA;
import so.nian.android.main.DreamChooseDialogF;
import so.nian.android.main.DreamTagsDialogF;
import so.nian.android.main.ForumA;
import so.nian.android.main.MainA;
import so.nian.android.main.MentionA;
import so.nian.android.main.MyFocusA;
import so.nian.android.main.MyTopicA;
import so.nian.android.main.PassportA;
import so.nian.android.main.SearchA;
import so.nian.android.main.SearchTagF;
import so.nian.android.main.SharesA;
import so.nian.android.main.TagsF;
import so.nian.android.main.TopicF;
import so.nian.android.main.TopicReplyA;
import so.nian.android.main.TopicReplyDetailA;
import so.nian.android.main.TopicReplyDetailF;
import so.nian.android.main.TopicReplyF;
import so.nian.android.main.TopicReplySingleF;
import so.nian.android.main.TopicSingleF;
import so.nian.android.model.NianNotification;
import so.nian.model.local.SPrefsApi;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.ImageUploader;
import so.nian.util.TimeUtils;
import so.nian.util.URLUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.tap;
import static so.nian.test.AppDriver.text;
import static so.nian.test.AppDriver.waitWithClock;

/**
 * The forum: the topic list on the home screen, a topic with its answers, an answer with its
 * comments, writing and editing, votes, deleting, the posting key, my topics and tags.
 */
@RunWith(NianTestRunner.class)
public class ForumTest {

    /**
     * Shared by all tests and only increased, so together with the nanoTime part every name from
     * unique() is new.
     */
    private static int counter;

    /**
     * A phone is used by touch: no view takes the focus by itself, and so no focused card pulls
     * its list back to it on the next layout.
     */
    @Before
    public void touchMode() {
        // Runs before each test.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * A topic list of 21 shows a first page of 20 under a header row, then loads the rest; the
     * followed tab lists only topics with a followed tag.
     */
    @Test
    public void topicPageListsAllAndFollowedTopicsWithVotesTimesAndMorePages() {
        // 20 plain topics plus the tagged one make 21, one more than the first page holds.
        String[] author = keyHolder("author");
        for (int i = 1; i <= 20; i++) {
            topic(author, "话题" + i, "正文" + i);
        }
        String tag = unique("读书");
        // The content holds an image token and a dream token, which the list shows as "<图片>" and
        // "<记本>".
        String tagged = topic(author, "读书的话题", "看 <image:a1.jpg w:10 h:10> 和 <dream:7>", tag);
        String[] fan = user("fan", 0);
        // The fan's up vote and answer give the row its counts of 1 vote and 1 answer.
        RestClient.api().voteUp(tagged, fan[0], fan[1]).toBlocking().first();
        answer(fan, tagged, "一个回应");
        String[] me = user("reader", 0);
        // The reader follows the tag, so the followed tab shows only the tagged topic.
        RestClient.api().topicTagFollow(tag, "follow", me[0], me[1]).toBlocking().first();

        TopicF topics = openTopics();
        RecyclerView list = list(topics);
        // 21 = the header row plus the first 20 topics, newest first, so the tagged topic is at
        // position 1.
        waitWithClock("the first page of topics", () -> list.getAdapter().getItemCount() == 21);

        TopicsResponse.Topic server = RestClient.api().topic(tagged, me[0], me[1]).toBlocking().first().data;
        // The time text depends on the clock, so it is computed before and after the row is bound,
        // and the row may match either.
        String before = TimeUtils.getTimeStr(server.created_at);
        // Rebinding the row makes it show the vote and reply counts already on the server.
        list.getAdapter().notifyItemChanged(1);
        View row = row(list, 1).itemView;
        assertEquals("读书的话题", text(row, R.id.title));
        assertEquals("看 <图片> 和 <记本>", text(row, R.id.content));
        assertEquals("1", text(row, R.id.up));
        assertEquals(tag, text(row, R.id.tags));
        assertEquals(" · 1 回应 · ", text(row, R.id.reply));
        assertTrue(Arrays.asList(before, TimeUtils.getTimeStr(server.created_at)).contains(text(row, R.id.time)));

        // Bringing row 20 into view scrolls to the end and triggers the next page.
        row(list, 20);
        waitWithClock("the second page", () -> list.getAdapter().getItemCount() > 21);
        // Position 21 holds the oldest topic, the first one posted.
        assertEquals("话题1", text(row(list, 21).itemView, R.id.title));

        tap(topics.getView().findViewById(R.id.tab02));
        // 2 = the header plus the one topic with a followed tag.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("读书的话题", text(row(list, 1).itemView, R.id.title));
    }

    @Test
    public void topicScreenShowsTheTopicItsDreamCardAndImageAndHotAndNewAnswers() {
        String[] author = keyHolder("writer");
        // Pictures are uploaded to "bbs/" and dream covers to "dream/", so the drawables can load.
        String picture = upload("bbs/", 40, 20);
        String dream = dream(author, "每天读书", upload("dream/", 30, 30));
        String id = topic(author, "有什么好书", "推荐 <dream:" + dream + ">\n\n<image:" + picture + " w:40 h:20>\n\n谢谢", "读书");
        String[] a = user("first", 0);
        String older = answer(a, id, "老的回应");
        String[] b = user("second", 0);
        String newer = answer(b, id, "新的回应");
        // The older answer gets two votes and the newer none, so the two orders list them
        // differently.
        RestClient.api().voteUp(older, a[0], a[1]).toBlocking().first();
        RestClient.api().voteUp(older, b[0], b[1]).toBlocking().first();
        // The visitor signs in last, so the screen is viewed by a third user.
        user("visitor", 0);

        TopicF topics = openTopics();
        RecyclerView list = list(topics);
        awaitFirst(list, "有什么好书");
        tap(row(list, 1).itemView.findViewById(R.id.cardview_parent));
        TopicReplyA screen = AppDriver.follow(topics.getActivity());
        TopicReplyF f = fragment(screen, TopicReplyF.class);
        RecyclerView answers = list(f);
        // 4 = topic head, the tab row and the two answers.
        waitWithClock("the answers", () -> answers.getAdapter().getItemCount() == 4);

        View head = row(answers, 0).itemView;
        assertEquals("有什么好书", text(head, R.id.title));
        assertEquals("· 2 回应 · ", text(head, R.id.reply));
        waitWithClock("the dream card and the picture", () -> {
            ImageSpan[] spans = spans(row(answers, 0).itemView);
            // Both image spans need non-zero bounds, which shows that the drawables have loaded
            // rather than only their placeholders.
            return spans.length == 2 && spans[0].getDrawable().getBounds().width() > 0
                    && spans[1].getDrawable().getBounds().width() > 0;
        });
        // The default tab lists the older answer, with 2 votes, first.
        assertEquals("老的回应", text(row(answers, 2).itemView, R.id.content));
        assertEquals("2", text(row(answers, 2).itemView, R.id.up));
        assertEquals("新的回应", text(row(answers, 3).itemView, R.id.content));

        ((TabLayout) row(answers, 1).itemView.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 puts the newer answer first.
        assertEquals("新的回应", text(row(answers, 2).itemView, R.id.content));
        assertEquals("老的回应", text(row(answers, 3).itemView, R.id.content));
    }

    @Test
    public void aTopicIsSharedThroughTheShareSheet() {
        String[] author = keyHolder("sharer");
        String id = topic(author, "分享的话题", "看 <dream:3> 吧");
        user("reader", 0);
        TopicReplyA screen = topicScreen(id, author[0]);
        TopicReplyF f = fragment(screen, TopicReplyF.class);
        waitWithClock("the topic", () -> AppDriver.texts(f.getView()).contains("分享的话题"));

        // sharing first asks for the storage, where the card's picture is saved
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The app uses request code 101 for this storage request.
        assertEquals(101, shadowOf(screen).getLastRequestedPermission().requestCode);
        // One result per requested permission; all denied shows the "没有给权限" toast.
        screen.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有给权限", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        screen.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent share = started(screen, SharesA.class);
        // The title is wrapped as "「…」- 来自念", and in the description the dream token becomes
        // "[记本]".
        assertEquals("「分享的话题」- 来自念", share.getStringExtra("title"));
        assertEquals(URLUtils.getTopicShare(id), share.getStringExtra("url"));
        assertEquals("看 [记本] 吧", share.getStringExtra("desc"));

        SharesA sheet = AppDriver.launch(share);
        // shares_more opens the system chooser; the send intent inside it carries the share URL as
        // its text, and the sheet finishes.
        tap(sheet.findViewById(R.id.shares_more));
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URLUtils.getTopicShare(id), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void anAnswerShowsItsCommentsAndTakesACommentWithAMention() {
        String[] author = keyHolder("asker");
        String id = topic(author, "问题", "问题正文");
        String[] answerer = user("answerer", 0);
        String answer = answer(answerer, id, "回答正文");
        String[] friend = user("friend", 0);
        String friendName = name(friend);
        comment(friend, answer, "第一条评论");
        String[] pal = user("pal", 0);
        String[] me = user("commenter", 0);
        // The commenter follows only the pal, so the mention picker lists exactly one person.
        RestClient.api().followUser(pal[0], me[0], me[1]).toBlocking().first();

        TopicReplyA topic = topicScreen(id, author[0]);
        RecyclerView answers = list(fragment(topic, TopicReplyF.class));
        // 3 = topic head, tab row and the one answer.
        waitWithClock("the answer", () -> answers.getAdapter().getItemCount() == 3);
        TopicReplyDetailF f = openAnswer(topic, answers, 2);
        TopicReplyDetailA detail = (TopicReplyDetailA) f.getActivity();
        RecyclerView comments = list(f);
        // 3 = the answer, the row with its reply count, and the friend's comment.
        waitWithClock("the comment", () -> comments.getAdapter().getItemCount() == 3);
        assertEquals("回答正文", text(row(comments, 0).itemView, R.id.content));
        assertEquals("1 回应", text(row(comments, 1).itemView, R.id.reply));
        assertEquals(friendName, text(row(comments, 2).itemView, R.id.username));
        assertEquals("第一条评论", text(row(comments, 2).itemView, R.id.content));
        assertEquals("问题", ((TextView) detail.findViewById(R.id.appbar_title)).getText().toString());

        // answering the friend's comment mentions them
        tap(row(comments, 2).itemView.findViewById(R.id.outlayout));
        // The comment's popup offers "回应@" plus the name, which pre-fills the field with the
        // mention.
        AppDriver.clickPopupItem("回应@" + friendName);
        EditText edit = (EditText) f.getView().findViewById(R.id.process_comment);
        assertEquals("@" + friendName + " ", edit.getText().toString());
        // a typed "@" opens the picker of the people one follows
        mentionTyped(detail, edit, "写得好 @");
        // The expected text: the pre-filled mention, the typed words, and the picked pal with a
        // trailing space.
        String said = "@" + friendName + " 写得好 @" + name(pal) + " ";
        assertEquals(said, edit.getText().toString());
        tap(f.getView().findViewById(R.id.msgcommit));
        // Sending notifies both mentioned users; mentioned() polls their reply notices for this
        // exact text.
        waitWithClock("the mention notices", () -> mentioned(friend, said) && mentioned(pal, said));
        // The field is cleared after a send.
        assertEquals("", edit.getText().toString());
        List<TopicReplyCommentResponse.TopicReplyComment> stored =
                RestClient.api().topicReplyComments(answer, "1", me[0], me[1]).toBlocking().first().data;
        // The new comment is second on the answer's first page, after the friend's.
        assertEquals(said, stored.get(1).content);

        // the screen reloads its comments after sending, with no pull by hand
        waitWithClock("the new comment", () -> comments.getAdapter().getItemCount() == 4);
        assertEquals(said, text(row(comments, 3).itemView, R.id.content));
    }

    @Test
    public void aNewTopicIsWrittenWithTagsAPictureAndADreamCard() {
        String[] me = keyHolder("poster");
        // as PassportA leaves it once the key is bought
        SharedPreferencesApi.setPassport(app(), "1");
        // The dream gives the card chooser exactly one entry.
        String dream = dream(me, "学画画", upload("dream/", 30, 30));
        TopicF topics = openTopics();
        MainA home = (MainA) topics.getActivity();
        tap(topics.getView().findViewById(R.id.newtopic));
        Intent write = started(home, ForumA.class);
        // come4 tells ForumA its mode: 1 for a new topic here, 2 for an answer, and 3 and 4 for
        // editing a topic and an answer.
        assertEquals(1, write.getIntExtra("come4", -1));
        ForumA forum = AppDriver.launch(write);

        ((EditText) forum.findViewById(R.id.title)).setText("我的新话题");
        EditText body = (EditText) forum.findViewById(R.id.edit);
        body.setText("先写几句");
        // The cursor is set at the end, so the picture and card tokens are inserted after the
        // typed text.
        body.setSelection(body.length());

        tap(forum.findViewById(R.id.taggroup));
        DreamTagsDialogF tags = (DreamTagsDialogF) dialogFragment(forum, "dialog_fragment_tags");
        TagGroup group = (TagGroup) tags.getDialog().findViewById(R.id.dialogtagedit);
        // The last child of the tag group is the field for the next tag.
        EditText tag = (EditText) group.getChildAt(group.getChildCount() - 1);
        tag.setText("读书");
        // DONE commits the first tag; the second is left in the field and committed by the
        // dialog's top button.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tag.setText("画画");
        tap(tags.getDialog().findViewById(R.id.dialogtopbtn));
        RecyclerView chosen = (RecyclerView) forum.findViewById(R.id.tagrecycler);
        assertEquals(2, chosen.getAdapter().getItemCount());
        // With tags chosen, the tag hint is hidden.
        assertEquals(View.GONE, forum.findViewById(R.id.taghint).getVisibility());

        tap(forum.findViewById(R.id.img));
        AppDriver.clickPopupItem("从相册选择");
        // The gallery pick is a GET_CONTENT intent started for a result; other queued starts are
        // skipped.
        Intent gallery = startedForResult(forum, Intent.ACTION_GET_CONTENT);
        File picture = png(60, 40);
        // The picked picture comes back as a file URI.
        shadowOf(forum).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The inserted token carries the picture's size, here " w:60 h:40>".
        waitWithClock("the picture in the text", () -> body.getText().toString().contains(" w:60 h:40>"));
        // Cuts out the image token, from "<image:" to its first ">".
        String token = body.getText().toString().substring(body.getText().toString().indexOf("<image:"));
        token = token.substring(0, token.indexOf('>') + 1);
        // The uploaded name starts with the user's uid.
        assertTrue(token.startsWith("<image:" + me[0] + "_"));

        tap(forum.findViewById(R.id.dream));
        DreamChooseDialogF chooser = (DreamChooseDialogF) dialogFragment(forum, "dialog_fragment");
        ListView dreams = (ListView) chooser.getDialog().findViewById(R.id.dreamlist);
        // Exactly one dream to choose, the one made above.
        waitWithClock("the dreams to pick", () -> dreams.getAdapter().getCount() == 1);
        assertEquals("学画画", text(dreams.getAdapter().getView(0, null, dreams), R.id.title));
        dreams.performItemClick(dreams.getAdapter().getView(0, null, dreams), 0, 0);
        waitWithClock("the dream card in the text", () -> body.getText().toString().contains("<dream:" + dream + ">"));

        // send() waits until the server accepts and the form closes.
        send(forum);
        // ForumA opens the new topic's screen, and its id extra is used to read the topic back.
        Intent opened = started(forum, TopicReplyA.class);
        TopicsResponse.Topic posted = RestClient.api().topic(opened.getStringExtra("id"), me[0], me[1])
                .toBlocking().first().data;
        assertEquals("我的新话题", posted.title);
        // The saved text is the typed text with the image token right after it, then a blank line
        // and the dream token.
        assertEquals("先写几句" + token + "\n\n<dream:" + dream + ">", posted.content);
        assertEquals(Arrays.asList("读书", "画画"), posted.tags);

        // Handing ForumA's result back to home is what refreshes the topic list.
        shadowOf(home).receiveResult(write, shadowOf(forum).getResultCode(), shadowOf(forum).getResultIntent());
        RecyclerView list = list(topics);
        awaitFirst(list, "我的新话题");
        assertEquals("先写几句<图片>\n\n<记本>", text(row(list, 1).itemView, R.id.content));

        TopicReplyA shown = AppDriver.launch(opened);
        RecyclerView head = list(fragment(shown, TopicReplyF.class));
        waitWithClock("the picture and the card", () -> {
            // Until the adapter has a row, the check counts no spans.
            ImageSpan[] spans = head.getAdapter().getItemCount() > 0 ? spans(row(head, 0).itemView) : new ImageSpan[0];
            return spans.length == 2 && spans[0].getDrawable().getBounds().width() > 0
                    && spans[1].getDrawable().getBounds().width() > 0;
        });
    }

    @Test
    public void anAnswerIsWrittenWithAMention() {
        String[] author = keyHolder("questioner");
        String id = topic(author, "等回答的话题", "正文");
        String[] pal = user("buddy", 0);
        String[] me = user("helper", 0);
        RestClient.api().followUser(pal[0], me[0], me[1]).toBlocking().first();
        TopicReplyA screen = topicScreen(id, author[0]);
        TopicReplyF f = fragment(screen, TopicReplyF.class);
        RecyclerView answers = list(f);
        // 2 = topic head and the tab row, with no answers yet.
        waitWithClock("the topic", () -> answers.getAdapter().getItemCount() == 2);

        tap(f.getView().findViewById(R.id.fab));
        Intent write = started(screen, ForumA.class);
        // The fab opens ForumA in answer mode, 2.
        assertEquals(2, write.getIntExtra("come4", -1));
        ForumA forum = AppDriver.launch(write);
        EditText body = (EditText) forum.findViewById(R.id.edit);
        mentionTyped(forum, body, "好问题 @");
        assertEquals("好问题 @" + name(pal) + " ", body.getText().toString());

        send(forum);
        String said = "好问题 @" + name(pal);
        // The mention notice is already there when send() returns.
        assertTrue(mentioned(pal, said));
        shadowOf(screen).receiveResult(write, shadowOf(forum).getResultCode(), shadowOf(forum).getResultIntent());
        // 3 = topic head, tab row and the new answer.
        waitWithClock("the new answer", () -> answers.getAdapter().getItemCount() == 3);
        assertEquals(said, text(row(answers, 2).itemView, R.id.content));
        // The topic, with its count, comes back in its own answer, apart from the answers list.
        waitWithClock("the topic's answer count", () -> "· 1 回应 · ".equals(text(row(answers, 0).itemView, R.id.reply)));
    }

    @Test
    public void aTopicWithoutTitleOrTextAndAnEmptyAnswerAreRefused() {
        String[] me = keyHolder("careless");
        String other = topic(keyHolder("host"), "别人的话题", "正文");
        SharedPreferencesApi.setPassport(app(), "1");
        // Mode 1 with id "0" opens a form for a new topic.
        ForumA forum = AppDriver.launch(new Intent(app(), ForumA.class).putExtra("come4", 1).putExtra("id", "0"));
        EditText title = (EditText) forum.findViewById(R.id.title);
        EditText body = (EditText) forum.findViewById(R.id.edit);
        body.setText("只有正文");
        shadowOf(forum).clickMenuItem(R.id.menu_ok);
        assertEquals("写一个标题吧！", ShadowToast.getTextOfLatestToast());
        // A missing title moves the focus to the title field.
        assertTrue(title.hasFocus());
        title.setText("只有标题");
        // A body of spaces only counts as empty.
        body.setText("  ");
        shadowOf(forum).clickMenuItem(R.id.menu_ok);
        assertEquals("正文不能是空的...", ShadowToast.getTextOfLatestToast());
        assertFalse(forum.isFinishing());

        // In answer mode (2) the title field is hidden.
        ForumA reply = AppDriver.launch(new Intent(app(), ForumA.class).putExtra("come4", 2).putExtra("id", other));
        assertEquals(View.GONE, reply.findViewById(R.id.title).getVisibility());
        shadowOf(reply).clickMenuItem(R.id.menu_ok);
        assertEquals("正文不能是空的...", ShadowToast.getTextOfLatestToast());
        // A second of idle time lets any send that had started reach the server before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(RestClient.api().myTopic(me[0], "topic", "1", me[0], me[1]).toBlocking().first().data.isEmpty());
        // No answer reached the other user's topic.
        assertTrue(RestClient.api().topicReplyNew(other, "1", me[0], me[1]).toBlocking().first().data.isEmpty());
    }

    @Test
    public void aTopicAndAnAnswerAreEditedAndTheOpenScreensShowTheChange() {
        String[] me = keyHolder("editor");
        String id = topic(me, "旧标题", "旧正文", "读书");
        String mine = answer(me, id, "旧回应");
        TopicReplyA screen = topicScreen(id, me[0]);
        TopicReplyF f = fragment(screen, TopicReplyF.class);
        RecyclerView list = list(f);
        waitWithClock("the topic", () -> list.getAdapter().getItemCount() == 3);

        // Mode 3 is the topic edit, opened from the topic screen's menu.
        ForumA forum = editFrom(screen, 3);
        EditText title = (EditText) forum.findViewById(R.id.title);
        assertEquals("旧标题", title.getText().toString());
        // The old body is filled in after the form opens, so it is waited for.
        waitWithClock("the old text", () -> "旧正文".equals(text(forum.getWindow().getDecorView(), R.id.edit)));
        assertEquals(1, ((RecyclerView) forum.findViewById(R.id.tagrecycler)).getAdapter().getItemCount());
        title.setText("新标题");
        send(forum);
        // Handing the result back to the topic screen is what shows the new title.
        shadowOf(screen).receiveResult(forum.getIntent(), shadowOf(forum).getResultCode(), shadowOf(forum).getResultIntent());
        waitWithClock("the new title", () -> "新标题".equals(text(row(list, 0).itemView, R.id.title)));
        TopicsResponse.Topic saved = RestClient.api().topic(id, me[0], me[1]).toBlocking().first().data;
        // Only the title changed; the body and tags are saved as they were.
        assertEquals("旧正文", saved.content);
        assertEquals(Arrays.asList("读书"), saved.tags);

        TopicReplyDetailF answerScreen = openAnswer(screen, list, 2);
        RecyclerView answer = list(answerScreen);
        waitWithClock("the answer", () -> answer.getAdapter().getItemCount() == 2);
        // Mode 4 is the answer edit, opened from the answer's screen.
        ForumA answerForum = editFrom(answerScreen.getActivity(), 4);
        EditText answerBody = (EditText) answerForum.findViewById(R.id.edit);
        waitWithClock("the old answer", () -> "旧回应".equals(answerBody.getText().toString()));
        answerBody.setText("新回应");
        send(answerForum);
        // The answer screen shows the new text without any result being handed back by hand.
        waitWithClock("the answer screen to show it", () -> "新回应".equals(text(row(answer, 0).itemView, R.id.content)));
        // An answer can be read back by its id through the topic endpoint.
        assertEquals("新回应", RestClient.api().topic(mine, me[0], me[1]).toBlocking().first().data.content);
    }

    @Test
    public void votesOnTopicsAndAnswersChangeTheCountsAndCanBeTakenBack() {
        String[] author = keyHolder("voted");
        String id = topic(author, "投票的话题", "正文");
        String answer = answer(author, id, "投票的回应");
        String[] me = user("voter", 0);

        TopicF topics = openTopics();
        RecyclerView list = list(topics);
        awaitFirst(list, "投票的话题");
        // The count and the selected state change on the tap itself; the server is polled for the
        // like.
        tap(row(list, 1).itemView.findViewById(R.id.up));
        View row = row(list, 1).itemView;
        assertEquals("1", text(row, R.id.up));
        assertTrue(row.findViewById(R.id.up).isSelected());
        waitWithClock("the up vote", () -> "1".equals(RestClient.api().topic(id, me[0], me[1]).toBlocking().first().data.like_count));

        // A second tap on up takes the vote back.
        tap(row.findViewById(R.id.up));
        assertEquals("0", text(row(list, 1).itemView, R.id.up));
        waitWithClock("the vote taken back", () -> "0".equals(RestClient.api().topic(id, me[0], me[1]).toBlocking().first().data.like_count));
        tap(row(list, 1).itemView.findViewById(R.id.down));
        row = row(list, 1).itemView;
        // The shown count is likes minus dislikes: 0 - 1 = -1.
        assertEquals("-1", text(row, R.id.up));
        assertTrue(row.findViewById(R.id.down).isSelected());
        waitWithClock("the down vote", () -> {
            TopicsResponse.Topic t = RestClient.api().topic(id, me[0], me[1]).toBlocking().first().data;
            return t.vote == -1 && "1".equals(t.dislike_count);
        });

        tap(row.findViewById(R.id.cardview_parent));
        TopicReplyA screen = AppDriver.follow(topics.getActivity());
        RecyclerView answers = list(fragment(screen, TopicReplyF.class));
        waitWithClock("the answer", () -> answers.getAdapter().getItemCount() == 3);
        // The topic screen shows the user's down vote, carried over from the list.
        assertTrue(row(answers, 0).itemView.findViewById(R.id.down).isSelected());
        tap(row(answers, 2).itemView.findViewById(R.id.down));
        // Up after down replaces the vote: likes 1, dislikes 0.
        tap(row(answers, 2).itemView.findViewById(R.id.up));
        assertEquals("1", text(row(answers, 2).itemView, R.id.up));
        waitWithClock("the answer's vote turned up", () -> {
            TopicsResponse.Topic t = RestClient.api().topic(answer, me[0], me[1]).toBlocking().first().data;
            return t.vote == 1 && "1".equals(t.like_count) && "0".equals(t.dislike_count);
        });
    }

    @Test
    public void oneDeletesOnesOwnCommentAnswerAndTopic() {
        String[] me = keyHolder("cleaner");
        String id = topic(me, "要删的话题", "正文");
        String answer = answer(me, id, "要删的回应");
        comment(me, answer, "要删的评论");
        TopicF topics = openTopics();
        MainA home = (MainA) topics.getActivity();
        RecyclerView list = list(topics);
        awaitFirst(list, "要删的话题");
        tap(row(list, 1).itemView.findViewById(R.id.cardview_parent));
        TopicReplyA screen = AppDriver.follow(home);
        RecyclerView answers = list(fragment(screen, TopicReplyF.class));
        waitWithClock("my answer", () -> answers.getAdapter().getItemCount() == 3);

        TopicReplyDetailF f = openAnswer(screen, answers, 2);
        RecyclerView comments = list(f);
        waitWithClock("my comment", () -> comments.getAdapter().getItemCount() == 3);
        tap(row(comments, 2).itemView.findViewById(R.id.outlayout));
        AppDriver.clickPopupItem("删除");
        confirm();
        // The comment is first waited out on the server, then the list is refreshed so it reloads
        // without it.
        waitWithClock("the comment to be deleted", () -> RestClient.api().topicReplyComments(answer, "1", me[0], me[1])
                .toBlocking().first().data.isEmpty());
        f.onRefresh();
        waitWithClock("the comment gone", () -> !AppDriver.texts(f.getView()).contains("要删的评论"));

        // An answer's delete is in its "more" popup.
        tap(row(answers, 2).itemView.findViewById(R.id.more));
        AppDriver.clickPopupItem("删除");
        confirm();
        // 2 = topic head and tab row, with the answer gone.
        waitWithClock("the answer gone", () -> answers.getAdapter().getItemCount() == 2);
        assertEquals("删除回应成功", ShadowToast.getTextOfLatestToast());
        // A deleted answer reads back with status "404".
        assertEquals("404", RestClient.api().topic(answer, me[0], me[1]).toBlocking().first().status);

        shadowOf(screen).clickMenuItem(R.id.menu_topic_delete);
        confirm();
        waitWithClock("the topic screen to close", screen::isFinishing);
        assertEquals("删除话题成功", ShadowToast.getTextOfLatestToast());
        // The home list no longer has the deleted topic at position 1.
        waitWithClock("the topic list without it", () -> !"要删的话题".equals(text(row(list, 1).itemView, R.id.title)));
        // Page "1" of all topics no longer lists it.
        assertTrue(RestClient.api().topicAll("1", me[0], me[1]).toBlocking().first().data.stream()
                .noneMatch(t -> id.equals(t.id)));
    }

    @Test
    public void withoutAKeyTheTopicButtonBuysOneWithCoins() {
        String[] me = user("buyer", 15);
        TopicF topics = openTopics();
        PassportA passport = AppDriver.launch(askForKey(topics, 15, PassportA.class));
        assertEquals("要以 10 念币购买一把\n广场钥匙吗？", text(passport.getWindow().getDecorView(), R.id.petmsg));
        tap(passport.findViewById(R.id.pet_btn_yes));
        waitWithClock("the key", () -> passport.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        assertEquals("你获得了一把个广场钥匙\n请尽量让自己的话题对他人有帮助", text(passport.getWindow().getDecorView(), R.id.petmsg2));
        // 15 - 10 = 5, both on the server and in the count kept on the phone.
        assertEquals("5", RestClient.api().userResponse(me[0], me[0], me[1]).toBlocking().first().data.user.coin);
        assertEquals(5, SPrefsApi.getCoin(app()));

        // The second button opens ForumA for a new topic and closes the key screen.
        tap(passport.findViewById(R.id.pet_btn_yes2));
        assertEquals(1, started(passport, ForumA.class).getIntExtra("come4", -1));
        assertTrue(passport.isFinishing());
        // With the key held, the topic button goes straight to the form.
        tap(topics.getView().findViewById(R.id.newtopic));
        assertEquals(1, started(topics.getActivity(), ForumA.class).getIntExtra("come4", -1));
    }

    @Test
    public void tooFewCoinsForTheKeyShowTheCoinNotice() {
        String[] me = user("poor", 0);
        TopicF topics = openTopics();
        Intent notice = askForKey(topics, 3, CoinA.class);
        // The coin notice is opened with come4 "passport".
        assertEquals("passport", notice.getStringExtra("come4"));
        CoinA coin = AppDriver.launch(notice);
        assertEquals("念币不足", text(coin.getWindow().getDecorView(), R.id.coin_dialog_title));
        assertEquals("钥匙需要 10 念币，\n 但是你当前只有 3 念币...", text(coin.getWindow().getDecorView(), R.id.coin_msg));

        // the count kept on the phone says enough, the server does not: no key is sold
        PassportA passport = AppDriver.launch(askForKey(topics, 12, PassportA.class));
        tap(passport.findViewById(R.id.pet_btn_yes));
        waitWithClock("the refusal", passport::isFinishing);
        // The refusal closes PassportA with update false, so no key is stored and the phone's
        // count stays 12.
        assertFalse(shadowOf(passport).getResultIntent().getBooleanExtra("update", true));
        assertEquals("", SharedPreferencesApi.getPassport(app()));
        assertEquals(12, SPrefsApi.getCoin(app()));
        // Posting without a key is refused by the server with error "2".
        assertEquals("2", RestClient.api().postTopic("标题", "正文", new ArrayList<>(), "question", null, me[0], me[1])
                .toBlocking().first().getError());
    }

    @Test
    public void myTopicsAndMyAnswersAreListedApart() {
        String[] other = keyHolder("other");
        String theirs = topic(other, "别人的问题", "正文");
        String[] me = keyHolder("mine");
        topic(me, "我的问题", "我的 <image:b2.png w:4 h:4> 正文");
        answer(me, theirs, "我的回答");
        MainA home = launchHome();
        shadowOf(home).clickMenuItem(R.id.menu_main_mytopic);
        MyTopicA mine = AppDriver.follow(home);
        TopicSingleF topicsTab = fragment(mine, TopicSingleF.class);
        RecyclerView topics = list(topicsTab);
        // Exactly one row, of view type 1.
        waitWithClock("my topic", () -> topics.getAdapter().getItemCount() == 1 && topics.getAdapter().getItemViewType(0) == 1);
        assertEquals("我的问题", text(row(topics, 0).itemView, R.id.title));
        // In the list the image token shows as "<图片>".
        assertEquals("我的 <图片> 正文", text(row(topics, 0).itemView, R.id.content));

        ((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
        TopicReplySingleF answersTab = fragment(mine, TopicReplySingleF.class);
        RecyclerView answers = list(answersTab);
        waitWithClock("my answer", () -> answers.getAdapter().getItemCount() == 1);
        assertEquals("我的回答", text(row(answers, 0).itemView, R.id.content));
        // The answer's row carries the title of the topic it answers.
        assertEquals("别人的问题", text(row(answers, 0).itemView, R.id.title));
        tap(row(answers, 0).itemView.findViewById(R.id.cardview_parent));
        Intent detail = started(mine, TopicReplyDetailA.class);
        assertEquals(theirs, detail.getStringExtra("question_id"));
        // The answer's detail screen opens in mode 4 with the answered topic's id.
        assertEquals(4, detail.getIntExtra("come4", -1));

        row(answers, 0).itemView.findViewById(R.id.cardview_parent).performLongClick();
        // A long press shows the edit and delete popup; it is dismissed before the "more" button
        // opens the same choices.
        assertEquals(Arrays.asList("编辑", "删除"), AppDriver.popupTexts());
        AppDriver.dismissPopups();
        tap(row(answers, 0).itemView.findViewById(R.id.more));
        AppDriver.clickPopupItem("删除");
        confirm();
        // After the delete the tab shows its empty message.
        waitWithClock("the tab without answers", () -> AppDriver.texts(answers).contains("你还没有发起过回应..."));
    }

    @Test
    public void followedTagsAreListedUnfollowedAndSearched() {
        String books = unique("读书");
        String films = unique("电影");
        String[] author = keyHolder("tagger");
        topic(author, "读书一", "正文", books);
        topic(author, "读书二", "正文", books);
        topic(author, "看电影", "正文", films);
        String[] me = user("follower", 0);
        // Both tags are followed through the API before the screen opens.
        RestClient.api().topicTagFollow(books, "follow", me[0], me[1]).toBlocking().first();
        RestClient.api().topicTagFollow(films, "follow", me[0], me[1]).toBlocking().first();
        MainA home = launchHome();
        shadowOf(home).clickMenuItem(R.id.menu_main_myfocus);
        MyFocusA focus = AppDriver.follow(home);
        ((ViewPager) focus.findViewById(R.id.pager)).setCurrentItem(2);
        TagsF tagsTab = fragment(focus, TagsF.class);
        ListView tags = (ListView) tagsTab.getView().findViewById(R.id.pullableListView);
        // Two rows, with the films tag second.
        waitWithClock("my tags", () -> tags.getChildCount() == 2);
        View film = tags.getChildAt(1);
        assertEquals(films, text(film, R.id.txt_nick));
        assertEquals("已关注", text(film, R.id.txt_follow));
        tap(film.findViewById(R.id.txt_follow));
        // The label flips at once; the server is polled for the unfollow.
        assertEquals("关注", text(film, R.id.txt_follow));
        waitWithClock("the tag unfollowed", () -> RestClient.api().tagsFollow(me[0], "1", me[0], me[1]).toBlocking().first()
                .data.size() == 1);

        tap(tags.getChildAt(0).findViewById(R.id.outlayout));
        Intent search = started(focus, SearchA.class);
        // Tapping a tag opens search on tab 2 with the tag as keyword.
        assertEquals(2, search.getIntExtra("tab", -1));
        assertEquals(books, search.getStringExtra("keyword"));
        SearchA searchA = AppDriver.launch(search);
        RecyclerView found = list(fragment(searchA, SearchTagF.class));
        waitWithClock("the tag's topics", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
        // The tag's topics come newest first.
        assertEquals("读书二", text(row(found, 0).itemView, R.id.title));
        assertEquals("读书一", text(row(found, 1).itemView, R.id.title));
        MenuItem follow = ((Toolbar) searchA.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_tag_follow);
        // The follow item only shows its state once the page has loaded it.
        waitWithClock("the follow state", () -> follow.isVisible() && "已关注".equals(follow.getTitle().toString()));
        shadowOf(searchA).clickMenuItem(R.id.menu_tag_follow);
        waitWithClock("the tag unfollowed too", () -> RestClient.api().tagsFollow(me[0], "1", me[0], me[1]).toBlocking().first()
                .data.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Types the text, which ends in "@", at the end of the field; picks the one person the user
     * follows in the MentionA that opens, and hands its answer back to the screen.
     */
    private static void mentionTyped(Activity screen, EditText field, String typed) {
        // The field gets focus and the cursor goes to its end, so the text is added at the end.
        field.requestFocus();
        field.setSelection(field.length());
        // Appending the text that ends in "@" is what starts MentionA.
        field.getText().append(typed);
        Intent mention = started(screen, MentionA.class);
        MentionA picker = AppDriver.launch(mention);
        RecyclerView people = (RecyclerView) picker.findViewById(R.id.recyclerview);
        // Exactly one person, the one the user follows.
        waitWithClock("the people to mention", () -> people.getAdapter().getItemCount() == 1);
        tap(row(people, 0).itemView);
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the screen, which inserts the name and a space.
        shadowOf(screen).receiveResult(mention, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Whether the user has the notice of a mention in the text. */
    private static boolean mentioned(String[] who, String text) {
        // Only page "1" of the user's reply notices is searched.
        for (NianNotification n : RestClient.api().notify("reply", "1", who[0], who[1]).toBlocking().first().data.items) {
            // A mention notice is type 1 and must hold exactly the sent text.
            if (n.getType() == 1 && text.equals(n.getContent())) {
                return true;
            }
        }
        return false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String unique(String name) {
        // A counter plus the last five digits of nanoTime: a third call whose nanoTime ends in
        // 04217 gives name + "3x4217".
        return name + (++counter) + "x" + (System.nanoTime() % 100000);
    }

    /** Signs a new user up and in (the last one signed in is the app's user); returns {uid, shell}. */
    private static String[] user(String name, int coins) {
        // The property holds the coin count only while this sign-up runs; finally clears it even
        // when the sign-up throws.
        System.setProperty("nian.coins", String.valueOf(coins));
        try {
            String n = unique(name);
            String uid = AppDriver.signUpAndSignIn(n, n + "@example.com", "secret1");
            // Index 0 is the uid, 1 the shell read right after sign-in, and 2 the unique name.
            return new String[]{uid, SPrefsApi.getShell(app()), n};
        } finally {
            System.clearProperty("nian.coins");
        }
    }

    private static String name(String[] who) {
        return who[2];
    }

    /** A user who bought the forum key with the 10 coins an account starts with here. */
    private static String[] keyHolder(String name) {
        String[] who = user(name, 10);
        // Error "0" means the key was bought.
        assertEquals("0", RestClient.api().passportExchange(who[0], who[1]).toBlocking().first().getError());
        return who;
    }

    private static String topic(String[] who, String title, String content, String... tags) {
        // A topic is posted as type "question" with no parent; getData() gives its id.
        return RestClient.api().postTopic(title, content, new ArrayList<>(Arrays.asList(tags)), "question", null,
                who[0], who[1]).toBlocking().first().getData();
    }

    private static String answer(String[] who, String question, String content) {
        // An answer is posted as type "answer" under its question's id, with no title or tags.
        return RestClient.api().postTopic(null, content, null, "answer", question, who[0], who[1])
                .toBlocking().first().getData();
    }

    private static String comment(String[] who, String answer, String content) {
        return RestClient.api().comment(answer, content, who[0], who[1]).toBlocking().first().getData();
    }

    /** A dream of the signed-in user with the uploaded picture; returns its id. */
    private static String dream(String[] who, String title, String image) {
        // The id is not taken from this reply; it is found by title among the user's dreams, so
        // titles must be unique per user.
        RestClient.api().postDream("0", title, "", image, new ArrayList<>(), "2", who[0], who[1]).toBlocking().first();
        for (so.nian.android.datareponse.DreamsStepsResponse.Dream d
                : RestClient.api().dreamsSteps(who[0], who[0], who[1]).toBlocking().first().data) {
            if (title.equals(d.title)) {
                return d.id;
            }
        }
        // Fails when no dream has the title.
        throw new AssertionError("no dream " + title);
    }

    /** Writes a PNG of the size into the app's files. */
    private static File png(int width, int height) {
        // The file name comes from unique(), so pictures never overwrite each other; a new
        // BufferedImage is all black.
        File file = new File(app().getFilesDir(), unique("pic") + ".png");
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Uploads a new picture for the signed-in user with the app's uploader; returns its file name. */
    private static String upload(String folder, int width, int height) {
        File file = png(width, height);
        AtomicBoolean done = new AtomicBoolean();
        // The upload name is the folder plus the file name, which is what gets returned.
        new ImageUploader().upload(app(), file.getPath(), folder + file.getName(), new ImageUploader.OnUploading() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResult(boolean isSuccess) {
                // A failed upload fails the test.
                assertTrue(isSuccess);
                done.set(true);
            }

            @Override
            public void OnProgress(int percent) {
            }
        });
        waitWithClock("the upload", done::get);
        return file.getName();
    }

    /** Waits until the topic list's first topic (after the header row) has the title. */
    private static void awaitFirst(RecyclerView list, String title) {
        // A row of view type 4 at position 1 does not count, so the wait goes on until a topic row
        // with the title is there.
        waitWithClock("the topic " + title, () -> list.getAdapter().getItemCount() > 1
                && list.getAdapter().getItemViewType(1) != 4 && title.equals(text(row(list, 1).itemView, R.id.title)));
    }

    /**
     * With the coins the app keeps for its user, taps the topic page's "发帖" without a key and
     * answers the offer to buy one with "去买一把！"; returns the screen this starts.
     */
    private static Intent askForKey(TopicF topics, int coins, Class<? extends Activity> next) {
        // Only the count kept on the phone is set; the server's count stays as the user was
        // created.
        SPrefsApi.setCoin(app(), coins);
        tap(topics.getView().findViewById(R.id.newtopic));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer dialog must mention the 10-coin price before its positive button is tapped.
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("10 念币购买钥匙"));
        tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        return started(topics.getActivity(), next);
    }

    /** Taps "编辑" in the screen's menu and opens the ForumA it starts, in the mode given. */
    private static ForumA editFrom(Activity screen, int come4) {
        // The edit item is in the screen's menu; the mode of the started ForumA is checked against
        // come4.
        shadowOf(screen).clickMenuItem(R.id.menu_topic_edit);
        Intent edit = started(screen, ForumA.class);
        assertEquals(come4, edit.getIntExtra("come4", -1));
        return AppDriver.launch(edit);
    }

    /** Taps ForumA's send item and waits until the screen closes on the server's answer. */
    private static void send(ForumA forum) {
        shadowOf(forum).clickMenuItem(R.id.menu_ok);
        // The form closes only once the server has answered.
        waitWithClock("ForumA to send and close", forum::isFinishing);
    }

    /** The topic screen, opened as ForumA and the other screens open it. */
    private static TopicReplyA topicScreen(String id, String userId) {
        // The extras are the topic's id and its author's uid.
        return AppDriver.launch(new Intent(app(), TopicReplyA.class).putExtra("id", id).putExtra("user_id", userId));
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
    }

    /** Taps the answer in the topic screen's list and opens the answer's screen it starts. */
    private static TopicReplyDetailF openAnswer(TopicReplyA screen, RecyclerView answers, int position) {
        // Tapping an answer's card opens its detail screen, and its fragment is returned.
        tap(row(answers, position).itemView.findViewById(R.id.cardview_parent));
        return fragment(AppDriver.follow(screen), TopicReplyDetailF.class);
    }

    private static MainA launchHome() {
        return AppDriver.launch(new Intent(app(), MainA.class));
    }

    /** The home screen, on its fourth page: the topics. */
    private static TopicF openTopics() {
        // Page index 3 of the home pager holds the topics.
        MainA home = launchHome();
        ((ViewPager) home.findViewById(R.id.main_pager)).setCurrentItem(3);
        return fragment(home, TopicF.class);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Idling lets pending fragment transactions finish before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Brings the row into view and returns its holder. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The scroll itself does no layout; the holder only exists after a later frame.
        list.scrollToPosition(position);
        // the layout that follows the scroll (or a row's change) waits for a later frame
        AppDriver.waitWithClock("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The dialog fragment the activity shows under the tag, once its view is up. */
    private static Fragment dialogFragment(FragmentActivity activity, String tag) {
        // Idling lets the dialog fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f;
    }

    /** Answers the confirmation dialog on screen with its positive button. */
    private static void confirm() {
        // Idling lets the dialog show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.positiveButtonOfTheDialog();
    }

    /** The next intent the activity started for a result with the action. */
    private static Intent startedForResult(Activity from, String action) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Each non-matching intent is taken off the queue and dropped.
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        throw new AssertionError("no " + action);
    }

    /** The next screen the activity started, past the system's permission requests. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent;
        // Intents without a component, and screens of other types, are dropped on the way.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
    }

    private static ImageSpan[] spans(View head) {
        CharSequence text = ((TextView) head.findViewById(R.id.content)).getText();
        // Plain text without spans gives an empty array.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class) : new ImageSpan[0];
    }
}
