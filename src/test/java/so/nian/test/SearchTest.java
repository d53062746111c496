/*
 * Drives the app's search screen end to end under Robolectric. Each test first builds its users,
 * dreams, steps and topics through the app's own REST client, then reaches SearchA from home, from
 * a followed tag or from a dream's tag chip. It types a keyword and waits for rows to appear in
 * the lists of the four tabs. Accounts are made in order, and the last one made stays signed in,
 * so it is the viewer of every screen launched after it. Outcomes are checked on screen, through
 * the intents each click starts, and on the server through the same API.
 */
package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.MainA;
import so.nian.android.main.MyFocusA;
import so.nian.android.main.SearchA;
import so.nian.android.main.SearchDreamF;
import so.nian.android.main.SearchStepF;
import so.nian.android.main.SearchTagF;
import so.nian.android.main.SearchUserF;
import so.nian.android.main.TopicReplyA;
import so.nian.android.ui.PersonalActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;
import so.nian.views.activities.DreamStepsA;
import so.nian.views.fragments.BaseRefreshF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.waitForRow;

/** Search: dreams, users, steps and tagged topics, each on its tab of SearchA. */
@RunWith(NianTestRunner.class)
public class SearchTest {

    /**
     * Static, so it is shared by every test in the class and never reset; only keyword() changes
     * it, so each call in a run gets a new suffix.
     */
    private static int counter;

    private final Application app = RuntimeEnvironment.getApplication();

    // ------------------------------------------------------------ data through the app's calls

    /** A keyword no other test's data contains ("kite1z" is not in "kite11z"). */
    private static String keyword(String base) {
        // For example, the first call keyword("kite") returns "kite1z". Without the trailing "z",
        // "kite1" would match the later "kite11" too.
        return base + (++counter) + "z";
    }

    /** Registers a user and signs them in (the last one stays signed in); returns {uid, shell, name}. */
    private String[] account(String name) {
        String uid = AppDriver.signUpAndSignIn(name, name + "@search.example", "secret1");
        // The shell is read from preferences after sign-in, so it belongs to this user only
        // because the sign-in on the line above has just stored it.
        return new String[]{uid, SPrefsApi.getShell(app), name};
    }

    /** An account that has bought the forum key; new accounts get the coins for it from the server's option. */
    private String[] author(String name) {
        // The property is set to 10 only while this account is made. The finally block restores
        // the old value, or clears it if there was none, even when sign-up or the exchange throws,
        // so accounts made later get the default.
        String before = System.getProperty("nian.coins");
        System.setProperty("nian.coins", "10");
        try {
            String[] user = account(name);
            // The tests post topics only as accounts made here, after this exchange.
            RestClient.api().passportExchange(user[0], user[1]).toBlocking().first();
            return user;
        } finally {
            if (before == null) {
                System.clearProperty("nian.coins");
            } else {
                System.setProperty("nian.coins", before);
            }
        }
    }

    private String dream(String[] user, String title, String... tags) {
        ArrayList<String> list = new ArrayList<>(List.of(tags));
        // Returns the new dream's id, which the tests compare with the "id" extra of the
        // DreamStepsA intent. With no tags, an empty list is sent.
        return RestClient.api().postDream("0", title, "", "", list, "2", user[0], user[1]).toBlocking().first().getData();
    }

    private void step(String[] user, String dream, String content) {
        RestClient.api().createStep(dream, content, "7", "", user[0], user[1]).toBlocking().first();
    }

    private String topic(String[] user, String title, String tag) {
        ArrayList<String> tags = new ArrayList<>(List.of(tag));
        // Returns the new topic's id, checked later against TopicReplyA's "id" extra.
        return RestClient.api().postTopic(title, "问问大家", tags, "question", null, user[0], user[1])
                .toBlocking().first().getData();
    }

    private List<String> followedTags(String[] user) {
        List<String> tags = new ArrayList<>();
        // Only page "1" of the followed tags is read.
        RestClient.api().tagsFollow(user[0], "1", user[0], user[1]).toBlocking().first().data.forEach(t -> tags.add(t.tag));
        return tags;
    }

    /** "1" when the viewer follows the user, as the user's profile reports it. */
    private String followed(String[] viewer, String uid) {
        // The tests compare this with "1" for following and "0" for not following.
        return RestClient.api().userResponse(uid, viewer[0], viewer[1]).toBlocking().first().data.user.is_followed;
    }

    // ------------------------------------------------------------ screen helpers

    private SearchA searchFromHome() {
        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        shadowOf(home).clickMenuItem(R.id.menu_main_search);
        // follow() returns the activity that home started from the search menu item.
        return AppDriver.follow(home);
    }

    /**
     * Types the keyword into the toolbar field and presses the keyboard's search key, once the
     * pages have answered the loads they start on opening (a user's typing takes that long).
     */
    private static void search(SearchA search, String keyword) {
        // Pages that are not BaseRefreshF are ignored, and an empty fragment list passes at once.
        // Waiting here means the rows checked afterwards come from the keyword's search.
        AppDriver.waitUntil("the pages' first loads", () -> search.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof BaseRefreshF && ((BaseRefreshF) f).isDataloading()));
        EditText field = search.findViewById(R.id.edittext);
        field.setText(keyword);
        // Sends the search action the keyboard's search key would send. The tests call this helper
        // before each check of the search result lists.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static <T extends Fragment> T page(SearchA search, Class<T> type) {
        // Returns the first fragment of the type. If the page is not attached yet, the test fails
        // at once rather than waiting.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T extends Fragment> RecyclerView list(SearchA search, Class<T> type) {
        return page(search, type).getView().findViewById(R.id.recyclerview);
    }

    /** The screen the activity started last is the given one, with the extra. */
    private static void assertOpened(Activity from, Class<? extends Activity> screen, String extra, String value) {
        // Robolectric removes the intent it returns from the queue, so two calls in a row check
        // two starts in the order they were made.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getStringExtra(extra));
    }

    private static MenuItem tagFollowItem(SearchA search) {
        // Read from the toolbar's menu each time, so the waits see the item's current title and
        // visibility.
        return ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_tag_follow);
    }

    private static int tab(SearchA search) {
        return ((ViewPager) search.findViewById(R.id.pager)).getCurrentItem();
    }

    // ------------------------------------------------------------ 1. search from home

    @Test
    public void searchFromHomeShowsDreamsUsersStepsAndTaggedTopics() {
        String k = keyword("kite");
        String[] writer = author(k + "flyer");
        String dream = dream(writer, "放飞" + k);
        step(writer, dream, "今天放了" + k);
        String topic = topic(writer, "哪里放风筝好", k);
        // Made last, so the searcher, not the writer, is the signed-in viewer.
        account(keyword("searcher"));

        SearchA search = searchFromHome();
        // The screen opens on tab 0, the dreams list.
        assertEquals(0, tab(search));
        search(search, k);

        // The writer's name holds k, so the users tab matches it as well. The topic is found on
        // the tags tab through its tag k, not its title.
        View dreamRow = waitForRow(list(search, SearchDreamF.class), "放飞" + k);
        waitForRow(list(search, SearchUserF.class), writer[2]);
        waitForRow(list(search, SearchStepF.class), "今天放了" + k);
        View topicRow = waitForRow(list(search, SearchTagF.class), "哪里放风筝好");

        dreamRow.performClick();
        assertOpened(search, DreamStepsA.class, "id", dream);
        topicRow.performClick();
        assertOpened(search, TopicReplyA.class, "id", topic);
    }

    // ------------------------------------------------------------ 2. users: follow from the list

    @Test
    public void followAndUnfollowAUserFromTheResults() {
        String k = keyword("owl");
        String[] other = account(k + "night");
        String[] me = account(keyword("watcher"));
        SearchA search = searchFromHome();
        search(search, k);

        View row = waitForRow(list(search, SearchUserF.class), other[2]);
        TextView button = row.findViewById(R.id.txt_follow);
        assertEquals("关注", button.getText().toString());
        // The label switches at once on click; the server is polled separately, since its answer
        // can come later.
        button.performClick();
        assertEquals("已关注", button.getText().toString());
        AppDriver.waitUntil("the follow on the server", () -> "1".equals(followed(me, other[0])));

        button.performClick();
        assertEquals("关注", button.getText().toString());
        AppDriver.waitUntil("the unfollow on the server", () -> "0".equals(followed(me, other[0])));

        row.performClick();
        assertOpened(search, PersonalActivity.class, "uid", other[0]);
    }

    // ------------------------------------------------------------ 3. from a tag

    @Test
    public void aFollowedTagOpensItsTopicsAndTheMenuUnfollowsAndFollowsIt() {
        String tag = keyword("moss");
        String[] writer = author(keyword("gardener"));
        topic(writer, "苔藓怎么养", tag);
        String[] me = account(keyword("reader"));
        // The tag is followed through the API, so MyFocusA lists it when it opens.
        RestClient.api().topicTagFollow(tag, "follow", me[0], me[1]).toBlocking().first();

        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        shadowOf(home).clickMenuItem(R.id.menu_main_myfocus);
        MyFocusA focus = AppDriver.follow(home);
        ((ViewPager) focus.findViewById(R.id.pager)).setCurrentItem(2, false);
        // TagsF asks for its first page half a second after it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The delay has passed, so the followed tag's row can now load.
        View tagRow = waitForRow((ListView) focus.findViewById(R.id.pullableListView), tag);
        tagRow.findViewById(R.id.outlayout).performClick();
        SearchA search = AppDriver.follow(focus);
        // Opening from a tag lands on tab 2, the topics list, with the tag already in the search
        // field.
        assertEquals(2, tab(search));
        assertEquals(tag, ((EditText) search.findViewById(R.id.edittext)).getText().toString());

        waitForRow(list(search, SearchTagF.class), "苔藓怎么养");
        // A list that fits the screen asks for its next page at once; that answer also reports the state.
        SearchTagF topics = page(search, SearchTagF.class);
        // Waiting for the last page keeps a late page answer from changing the menu item after the
        // clicks below.
        AppDriver.waitUntil("the last page", () -> topics.isDatanomore() && !topics.isDataloading());
        AppDriver.waitUntil("the follow item", () -> tagFollowItem(search).isVisible());
        assertEquals("已关注", tagFollowItem(search).getTitle().toString());

        shadowOf(search).clickMenuItem(R.id.menu_tag_follow);
        AppDriver.waitUntil("the item unfollowed", () -> "关注".equals(tagFollowItem(search).getTitle().toString()));
        // The toast names the tag after a newline and "#".
        assertEquals("已取消关注标签\n #" + tag, ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil("the unfollow on the server", () -> !followedTags(me).contains(tag));

        shadowOf(search).clickMenuItem(R.id.menu_tag_follow);
        AppDriver.waitUntil("the item followed", () -> "已关注".equals(tagFollowItem(search).getTitle().toString()));
        AppDriver.waitUntil("the follow on the server", () -> followedTags(me).contains(tag));

        // The item belongs to the tags tab alone.
        ((ViewPager) search.findViewById(R.id.pager)).setCurrentItem(0, false);
        AppDriver.waitUntil("the item hidden", () -> !tagFollowItem(search).isVisible());
    }

    /**
     * The second dream has no tag, so exactly one row proves the search matched by tag, not by
     * owner.
     */
    @Test
    public void aDreamsTagOpensTheDreamSearchForIt() {
        String tag = keyword("tea");
        String[] owner = account(keyword("brewer"));
        String dream = dream(owner, "每天一壶茶", tag);
        dream(owner, "别的记本");
        account(keyword("guest"));

        Router.toDreamSteps(app, dream, false);
        // Router starts DreamStepsA from the application context; Robolectric queues that intent,
        // which is launched here.
        DreamStepsA steps = AppDriver.launch(shadowOf(app).getNextStartedActivity());
        AppDriver.waitUntil("the tag chip", () -> AppDriver.texts(steps.getWindow().getDecorView()).contains(tag));
        View chip = chip(steps.getWindow().getDecorView(), tag);
        assertNotNull(chip);
        chip.performClick();
        SearchA search = AppDriver.follow(steps);

        assertEquals(0, tab(search));
        RecyclerView dreams = list(search, SearchDreamF.class);
        waitForRow(dreams, "每天一壶茶");
        assertEquals(1, dreams.getAdapter().getItemCount());
    }

    /**
     * A depth-first search in child order that returns the first TextView with id tag and the
     * given text, or null when none matches. A view with that id that is not a TextView would
     * throw ClassCastException.
     */
    private static View chip(View view, String tag) {
        if (view.getId() == R.id.tag && ((TextView) view).getText().toString().equals(tag)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = chip(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------ 4. paging, no match, no keyword

    @Test
    public void eachListLoadsItsNextPage() {
        String k = keyword("pine");
        // With the 20 walkers below, 21 user names hold k, just as there are 21 dreams, steps and
        // topics.
        String[] writer = author(k + "ranger");
        for (int i = 1; i < 21; i++) {
            account(k + "walker" + i);
        }
        for (int i = 0; i < 21; i++) {
            String dream = dream(writer, k + "林" + i);
            step(writer, dream, k + "步" + i);
            topic(writer, "松树" + i, k);
        }
        account(keyword("visitor"));
        SearchA search = searchFromHome();
        search(search, k);

        for (Class<? extends Fragment> type : List.of(SearchDreamF.class, SearchUserF.class, SearchStepF.class, SearchTagF.class)) {
            RecyclerView list = list(search, type);
            // The check uses at least 20, because a list that fits the screen may already have
            // asked for its next page, so the count can be 21 here.
            AppDriver.waitUntil("the first page of " + type.getSimpleName(), () -> list.getAdapter().getItemCount() >= 20);
            // Shows position 19, the twentieth row, which asks for the next page; that page holds
            // the one item left, so the count ends at exactly 21.
            list.scrollToPosition(19);
            AppDriver.waitUntil("the second page of " + type.getSimpleName(), () -> list.getAdapter().getItemCount() == 21);
        }
    }

    @Test
    public void aKeywordWithoutMatchesShowsEachListsEmptyViewAndAnEmptyOneSearchesNothing() {
        account(keyword("seeker"));
        SearchA search = searchFromHome();

        // A blank keyword sends no searchupdate broadcast, and the dreams list stays empty.
        search(search, "  ");
        // All four tab pages are attached before their lists are read.
        AppDriver.waitUntil("the pages", () -> search.getSupportFragmentManager().getFragments().size() == 4);
        assertEquals(List.of(), keywordsSent());
        assertEquals(0, list(search, SearchDreamF.class).getAdapter().getItemCount());

        String k = keyword("nothing");
        search(search, k);
        // Exactly one broadcast so far, carrying the new keyword.
        assertEquals(List.of(k), keywordsSent());
        // When nothing matches, each list shows its message as a row, so waitForRow finds it like
        // a result.
        waitForRow(list(search, SearchDreamF.class), "还没有记本有这个标签！\n如果你想搜索带有关键字的进展\n可以试试旁边的进展！");
        waitForRow(list(search, SearchUserF.class), "没有人叫这个名字...\n所以你只搜到了这只鬼");
        waitForRow(list(search, SearchStepF.class), "没有一个进展里有这个关键字！");
        waitForRow(list(search, SearchTagF.class), "还没有这个标签的话题...");
    }

    /** The keywords of the searchupdate broadcasts sent so far. */
    private List<String> keywordsSent() {
        List<String> keywords = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts with this action count. One without a "keyword" extra adds null to
            // the list.
            if ("nian.so.android.broadcastreceiver.searchupdate".equals(intent.getAction())) {
                keywords.add(intent.getStringExtra("keyword"));
            }
        }
        return keywords;
    }
}
