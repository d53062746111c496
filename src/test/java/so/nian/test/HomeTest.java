/*
 * Drives the app's home screens under Robolectric against the server RestClient talks to. Each
 * test makes fresh accounts, dreams, steps, likes and follows through blocking RestClient calls,
 * then launches MainA or a screen it starts. It waits until the lists show the expected rows, then
 * checks the views and what the server or the DBDreamManager cache holds. The helpers work as a
 * set: me signs an account in and reads its shell from SPrefsApi, other only signs one up, and
 * page, list, row and texts reach a fragment's RecyclerView and read its rows. Navigation is
 * checked through the next started Intent, and time moves only when the main looper is idled.
 */
package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import so.nian.android.R;
import so.nian.android.datareponse.DiscoverSmallResponse;
import so.nian.android.datareponse.DreamsResponse;
import so.nian.android.datareponse.SignUpResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.db.DBDreamManager;
import so.nian.android.main.DiscoverF;
import so.nian.android.main.DreamListA;
import so.nian.android.main.DreamListF;
import so.nian.android.main.DreamsF;
import so.nian.android.main.FollowF;
import so.nian.android.main.MainA;
import so.nian.android.main.MyFocusA;
import so.nian.android.main.MyLikesF;
import so.nian.android.main.StepDetailA;
import so.nian.android.main.StepShareCardA;
import so.nian.android.ui.ImageVPA;
import so.nian.android.ui.LikedActivity;
import so.nian.android.ui.PersonalActivity;
import so.nian.model.ImageDream;
import so.nian.model.local.SPrefsApi;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home pages: my dreams (MainA page 0), the follow feed (page 1), discover (page 2), the
 * dreams I follow and like and the steps I like (MyFocusA, DreamListA), and the tab re-tap.
 */
@RunWith(NianTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application, used as the context for intents, SPrefsApi and DBDreamManager;
     * JUnit makes a new instance, and so a new field, for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A user on the server: the signed-in one (me) or another one, whose session is not stored. */
    private static final class Account {
        /**
         * Server user id, sent both as the target and as the acting user in RestClient calls.
         */
        String uid;
        /**
         * Session token sent with every call made as this account; for me it is read back from
         * SPrefsApi after sign-in, for others it is taken from the sign-up answer.
         */
        String shell;
        /**
         * The unique name, also used to build the sign-up email, and looked for on cards that show
         * the author or the liker.
         */
        String name;
    }

    /**
     * Appends the nanosecond clock in base 36 so names and emails differ between calls and between
     * runs; for example "dreamer" with a clock of 1295 gives "dreamerzz".
     */
    private static String unique(String base) {
        return base + Long.toString(System.nanoTime(), 36);
    }

    /**
     * Signs up and signs in through AppDriver, so the app holds this session; the shell can be
     * read from SPrefsApi only after sign-in has stored it, so the two steps keep this order.
     */
    private Account me(String base) {
        Account a = new Account();
        a.name = unique(base);
        a.uid = AppDriver.signUpAndSignIn(a.name, a.name + "@example.com", "secret1");
        a.shell = SPrefsApi.getShell(app);
        return a;
    }

    /**
     * Signs up without signing in, so the app's stored session stays with me; uid and shell come
     * from the sign-up answer and serve only direct RestClient calls.
     */
    private static Account other(String base) {
        Account a = new Account();
        a.name = unique(base);
        SignUpResponse answer = AppDriver.signUp(a.name, a.name + "@example.com", "secret1");
        a.uid = answer.data.uid;
        a.shell = answer.data.shell;
        return a;
    }

    /**
     * Blocks until the server answers and returns the new dream's id from getData; tests compare
     * that id with intent extras and with the DBDreamManager cache.
     */
    private static String dream(Account who, String title) {
        return RestClient.api().postDream("0", title, "", "", new ArrayList<>(), "2", who.uid, who.shell)
                .toBlocking().first().getData();
    }

    /** Posts a text step, or an image step when images (the JSON the app sends) is given. */
    private static void step(Account who, String dream, String content, String images) {
        // A null images picks the text-step arguments, "7" and an empty JSON array; otherwise "3"
        // goes with the given JSON. The call blocks, so the step exists before any screen loads.
        RestClient.api().createStep(dream, content, images == null ? "7" : "3", images == null ? "[]" : images,
                who.uid, who.shell).toBlocking().first();
    }

    private static String newestStepOf(Account who) {
        // Takes the first step of the account's page 1 as the newest, so it must be called right
        // after step and before that account posts again.
        return RestClient.api().userSteps(who.uid, "1", who.uid, who.shell).toBlocking().first().data.steps.get(0).sid;
    }

    private MainA home() {
        // Each call launches a new MainA, so a test finishes the earlier one when state stored by
        // it matters.
        return AppDriver.launch(new Intent(app, MainA.class));
    }

    /**
     * Home as on any start after the first: with the open flag set, My dreams asks the server
     * once, so nothing refills the list after its dreams show.
     */
    private MainA homeOnALaterStart() {
        // Set before the launch, so the new home already sees the flag when My dreams first loads.
        SPrefsApi.setOpenV28(app, true);
        return home();
    }

    private static TabLayout tabs(Activity home) {
        // Selecting an index switches the page; selecting the tab already shown is the re-tap that
        // reTapScrollsToTop relies on.
        return (TabLayout) home.findViewById(R.id.tablayout);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(FragmentActivity host, Class<T> type) {
        // Searches only the fragments the host's support manager already holds, so the page must
        // be attached; if none is of the class, the AssertionError names the missing class.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment f) {
        // Each page used here keeps its list under the same recyclerview id; getView is non-null
        // only once the fragment's view exists.
        return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
    }

    /** The texts of the list's rows on screen, top to bottom. */
    private static List<String> texts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Reads only the children currently laid out, so rows off screen are missing; callers
        // scroll first when they need a later row.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.addAll(AppDriver.texts(rv.getChildAt(i)));
        }
        return out;
    }

    private static View row(RecyclerView rv, int position) {
        // Works only for a bound position; a position off screen gives a null holder and a
        // NullPointerException, so callers wait or scroll first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int firstVisible(RecyclerView rv) {
        // Assumes a LinearLayoutManager; the re-tap check expects 0 here.
        return ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** Shows the row at the position, then scrolls on by dy, as a finger does. */
    private static void scrollTo(RecyclerView rv, int position, int dy) {
        rv.scrollToPosition(position);
        // The idle lets the jump lay out before the extra scroll is applied; the callers then wait
        // for the next page to arrive.
        idleFor(100);
        rv.scrollBy(0, dy);
    }

    /** A second tap on the shown tab brings its page back to the top. */
    private static void reTapScrollsToTop(MainA home, int tab, RecyclerView rv) {
        // Selecting the tab already shown is the re-tap; the 2000 ms idle leaves time for the
        // scroll back to finish before the first visible row is read.
        tabs(home).getTabAt(tab).select();
        idleFor(2000);
        assertEquals(0, firstVisible(rv));
    }

    private static List<String> ids(List<DreamsResponse.Data.Dream> dreams) {
        // Keeps the given order, so comparing two id lists checks both content and order.
        List<String> out = new ArrayList<>();
        for (DreamsResponse.Data.Dream d : dreams) out.add(d.id);
        return out;
    }

    private static void idleFor(long ms) {
        // Runs the main looper's queued and delayed work up to the given time; posted runnables
        // and animations advance only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen the activity started last, which must be the given one. */
    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts and never read the same one twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("a screen was started", next != null);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void touch(RecyclerView rv, long down, int action, float x, float y) {
        // Every event of one gesture shares the down time, while the event time is the current
        // uptime; the last argument is the meta state.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Long-presses a cell, drags it a little past the next cell on its right and lets go, as a
     * finger does.
     */
    private static void dragRight(RecyclerView rv, int from) {
        View a = row(rv, from);
        // The press starts at the cell's centre and the target lies 1.25 cell widths to the right:
        // for a 300-pixel cell at left 0 the finger goes from x 150 to x 525, past the next cell's
        // centre at 450.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        float tx = x + a.getWidth() * 1.25f, ty = y;
        long down = SystemClock.uptimeMillis();
        touch(rv, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding still for a second lets the long-press fire before any move.
        idleFor(1000);
        // Ten equal steps of a tenth of the distance, 37.5 pixels each in the example above, with
        // 50 ms between them, so the cell moves step by step instead of jumping.
        for (int i = 1; i <= 10; i++) {
            touch(rv, down, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y + (ty - y) * i / 10);
            idleFor(50);
        }
        touch(rv, down, MotionEvent.ACTION_UP, tx, ty);
        // The last idle lets the drop settle before the caller reads the list or the cache.
        idleFor(1000);
    }

    // ------------------------------------------------------------------ my dreams (page 0)

    @Test
    public void myDreamsShowOwnAndJoinedDreamsAreCachedAndOpen() {
        Account me = me("dreamer");
        Account friend = other("friend");
        String own = dream(me, "晨跑");
        String shared = dream(friend, "合写小说");
        RestClient.api().acceptInvite(shared, "a", me.uid, me.shell).toBlocking().first();

        MainA home = home();
        RecyclerView rv = list(page(home, DreamsF.class));
        // Both rows must show before the cache is read.
        AppDriver.waitUntil("both dreams on the first page",
                () -> texts(rv).contains("晨跑") && texts(rv).contains("合写小说"));
        // The shown list is what DBDreamManager keeps for the next start.
        List<String> cached = ids(new DBDreamManager(app, me.uid).queryAll());
        assertEquals(2, cached.size());
        // Matching text positions with cache positions holds only while each row yields a single
        // text, which the title-only list checks below also assume.
        assertEquals(texts(rv).indexOf("晨跑"), cached.indexOf(own));
        assertEquals(texts(rv).indexOf("合写小说"), cached.indexOf(shared));

        row(rv, cached.indexOf(shared)).performClick();
        Intent open = started(home, DreamStepsA.class);
        assertEquals(shared, open.getStringExtra("id"));
        // The default false makes the check fail if the extra is missing.
        assertTrue(open.getBooleanExtra(DreamStepsA.KEY_DRREAM_IS_MINE, false));
    }

    @Test
    public void draggedOrderStaysAcrossStartsAndRefreshes() {
        Account me = me("sorter");
        String first = dream(me, "一号");
        String second = dream(me, "二号");
        String third = dream(me, "三号");
        // The later-start home asks the server once, so no reload can reorder the list after the
        // drag.
        MainA home = homeOnALaterStart();
        RecyclerView rv = list(page(home, DreamsF.class));
        AppDriver.waitUntil("three dreams, newest first", () -> texts(rv).equals(List.of("三号", "二号", "一号")));

        // Dragging the first cell past the second swaps them: newest first 三号, 二号, 一号 becomes 二号,
        // 三号, 一号.
        dragRight(rv, 0);

        assertEquals(List.of("二号", "三号", "一号"), texts(rv));
        // The dragged order is already in the cache, not only on screen.
        assertEquals(List.of(second, third, first), ids(new DBDreamManager(app, me.uid).queryAll()));

        // The next start shows the stored order; a dream made elsewhere comes in on a refresh,
        // after the stored ones.
        home.finish();
        // Made after the finish, so only a refresh can bring it in.
        String fourth = dream(me, "四号");
        MainA again = home();
        DreamsF dreams = page(again, DreamsF.class);
        RecyclerView rv2 = list(dreams);
        AppDriver.waitUntil("the stored order", () -> texts(rv2).equals(List.of("二号", "三号", "一号")));
        // Calls the refresh handler directly, as a pull to refresh would.
        dreams.onRefresh();
        AppDriver.waitUntil("the new dream after the stored ones",
                () -> texts(rv2).equals(List.of("二号", "三号", "一号", "四号")));
        // The cache keeps the dragged order and appends the new dream at its end.
        assertEquals(List.of(second, third, first, fourth), ids(new DBDreamManager(app, me.uid).queryAll()));
    }

    @Test
    public void deletingADreamFromItsPageLeavesTheOtherTwoInTheirOrder() {
        Account me = me("pruner");
        // The first dream's id is not kept; only the two that remain are checked by id.
        dream(me, "甲");
        String second = dream(me, "乙");
        String third = dream(me, "丙");
        MainA home = homeOnALaterStart();
        RecyclerView rv = list(page(home, DreamsF.class));
        AppDriver.waitUntil("three dreams, newest first", () -> texts(rv).equals(List.of("丙", "乙", "甲")));
        dragRight(rv, 0);
        assertEquals(List.of("乙", "丙", "甲"), texts(rv));

        // After the drag, position 2 holds 甲, the first dream made, which is the one deleted here.
        row(rv, 2).performClick();
        DreamStepsA gone = AppDriver.launch(started(home, DreamStepsA.class));
        // The delete runs on the DreamStepsA launched from the click's intent, and the dialog's
        // positive button confirms it.
        shadowOf(gone).clickMenuItem(R.id.menu_dreamstep_delete);
        AppDriver.positiveButtonOfTheDialog();
        AppDriver.waitUntil("the page to close", gone::isFinishing);

        // The home list loses the row while keeping the dragged order; newest first would put 丙
        // before 乙.
        AppDriver.waitWithClock("the other two in the dragged order", () -> texts(rv).equals(List.of("乙", "丙")));
        assertEquals(List.of(second, third), ids(new DBDreamManager(app, me.uid).queryAll()));
    }

    @Test
    public void allOfMoreThanTwentyDreamsShowAndScrollingMovesTheFabAndTabReTapScrollsBackToTheTop() {
        Account me = me("many");
        // Twenty-three dreams, more than twenty, check that every dream is loaded.
        for (int i = 1; i <= 23; i++) dream(me, "记本" + i);
        MainA home = home();
        RecyclerView rv = list(page(home, DreamsF.class));
        FloatingActionButton fab = (FloatingActionButton) home.findViewById(R.id.fabinmain);
        AppDriver.waitUntil("all the dreams", () -> rv.getAdapter().getItemCount() == 23);
        idleFor(100);

        // Scrolling down by 600 pixels should slide the FAB off with a positive translation and
        // move the first visible row past 0.
        rv.scrollBy(0, 600);
        idleFor(500);
        assertTrue("the FAB slid away", fab.getTranslationY() > 0);
        assertTrue(firstVisible(rv) > 0);

        // The way back up, here by a second tap on the tab, brings the FAB back.
        reTapScrollsToTop(home, 0, rv);
        // Back at the top, the FAB's translation returns to zero, within 0.01.
        assertEquals(0f, fab.getTranslationY(), 0.01f);
    }

    // ------------------------------------------------------------------ follow feed (page 1)

    @Test
    public void followFeedShowsFolloweesStepsNewestFirstAndLoadsMore() {
        Account me = me("reader");
        Account writer = other("writer");
        String wd = dream(writer, "写作记本");
        // Twenty-two steps fill a page of 20 and leave 2 for the second page.
        for (int i = 1; i <= 22; i++) step(writer, wd, "第" + i + "篇", null);
        Account stranger = other("stranger");
        step(stranger, dream(stranger, "陌生人的记本"), "陌生人的进展", null);
        RestClient.api().followUser(writer.uid, me.uid, me.shell).toBlocking().first();

        MainA home = home();
        tabs(home).getTabAt(1).select();
        FollowF follow = page(home, FollowF.class);
        RecyclerView rv = list(follow);
        AppDriver.waitUntil("the newest step", () -> texts(rv).contains("第22篇"));
        assertTrue(texts(rv).contains(writer.name));
        assertTrue(texts(rv).contains("写作记本"));
        // A header row, then the first page of 20.
        assertEquals(21, rv.getAdapter().getItemCount());

        // The second page brings the last two of the 22; the stranger's step is not in the feed.
        scrollTo(rv, 20, 10);
        // The header plus all 22 steps makes 23 rows once the second page has come in.
        AppDriver.waitUntil("the second page", () -> rv.getAdapter().getItemCount() == 23);
        rv.scrollToPosition(22);
        idleFor(100);
        // The first step posted is the oldest and shows last.
        assertTrue(texts(rv).contains("第1篇"));

        reTapScrollsToTop(home, 1, rv);
    }

    @Test
    public void likedTabShowsWhatFolloweesLiked() {
        Account me = me("watcher");
        Account friend = other("liker");
        Account author = other("author");
        String ad = dream(author, "作者的记本");
        step(author, ad, "好文章", null);
        RestClient.api().like(newestStepOf(author), friend.uid, friend.shell).toBlocking().first();
        RestClient.api().dreamLike(ad, friend.uid, friend.shell).toBlocking().first();
        RestClient.api().followUser(friend.uid, me.uid, me.shell).toBlocking().first();

        MainA home = home();
        tabs(home).getTabAt(1).select();
        FollowF follow = page(home, FollowF.class);
        RecyclerView rv = list(follow);
        // tab02 switches the feed to its liked list.
        follow.getView().findViewById(R.id.tab02).performClick();
        AppDriver.waitUntil("the liked step and dream",
                () -> rv.getAdapter().getItemCount() == 3 && texts(rv).contains("好文章"));
        // The two cards may come in either order, so the step row is found by its text and the
        // dream row is the other one: step at 1 gives dream at 3 - 1 = 2.
        int stepRow = AppDriver.texts(row(rv, 1)).contains("好文章") ? 1 : 2;
        int dreamRow = 3 - stepRow;
        // The liked dream is drawn as a dream card, without text or buttons.
        List<String> dreamCard = AppDriver.texts(row(rv, dreamRow));
        assertTrue(dreamCard.contains(friend.name));
        assertTrue(dreamCard.contains("赞了「作者的记本」"));
        assertFalse(dreamCard.contains("好文章"));
        List<String> stepCard = AppDriver.texts(row(rv, stepRow));
        assertTrue(stepCard.contains(friend.name));
        assertTrue(stepCard.contains("赞了「作者的记本」"));

        // The name leads to the one who liked it, the card to the dream.
        row(rv, stepRow).findViewById(R.id.name).performClick();
        Intent person = started(home, PersonalActivity.class);
        assertEquals(friend.uid, person.getStringExtra("uid"));
        row(rv, dreamRow).findViewById(R.id.cardview_parent).performClick();
        Intent open = started(home, DreamStepsA.class);
        assertEquals(ad, open.getStringExtra("id"));
    }

    @Test
    public void stepCardActionsGoWhereTheCardSendsThem() {
        Account me = me("actor");
        Account writer = other("poster");
        String wd = dream(writer, "摄影记本");
        // Two images of the same size; the viewer must receive both paths.
        step(writer, wd, "今天的照片",
                "[{\"path\":\"poster_1.jpg\",\"width\":\"400\",\"height\":\"300\"},"
                        + "{\"path\":\"poster_2.jpg\",\"width\":\"400\",\"height\":\"300\"}]");
        String sid = newestStepOf(writer);
        RestClient.api().followUser(writer.uid, me.uid, me.shell).toBlocking().first();

        MainA home = home();
        tabs(home).getTabAt(1).select();
        RecyclerView rv = list(page(home, FollowF.class));
        AppDriver.waitUntil("the step", () -> texts(rv).contains("今天的照片"));
        // Row 0 is the header, so the only step sits at 1.
        View card = row(rv, 1);

        // Like: the count shows at once and the server has it.
        card.findViewById(R.id.like).performClick();
        // Read as me, the liked flag of the writer's newest step turns "1" once the like reaches
        // the server.
        AppDriver.waitUntil("the like on the server", () -> "1".equals(RestClient.api()
                .userSteps(writer.uid, "1", me.uid, me.shell).toBlocking().first().data.steps.get(0).liked));
        // The row is looked up again, since the list may bind a new view after the like.
        card = row(rv, 1);
        assertTrue(card.findViewById(R.id.like).isSelected());
        assertTrue(AppDriver.texts(card).contains("赞 1"));

        card.findViewById(R.id.comments).performClick();
        Intent comments = started(home, StepDetailA.class);
        assertEquals(sid, comments.getStringExtra("sid"));

        card.findViewById(R.id.likes).performClick();
        Intent likers = started(home, LikedActivity.class);
        assertEquals(sid, likers.getStringExtra("sid"));

        // The tap on g1 must start ImageVPA with both paths and with start item 1.
        card.findViewById(R.id.g1).performClick();
        Intent images = started(home, ImageVPA.class);
        assertEquals(2, images.getStringArrayListExtra(ImageVPA.KEY_LIST).size());
        assertTrue(images.getStringArrayListExtra(ImageVPA.KEY_LIST).get(1).contains("poster_2.jpg"));
        assertEquals(1, images.getIntExtra(ImageVPA.KEY_ITEM, -1));

        card.findViewById(R.id.cardview_parent).performClick();
        Intent open = started(home, DreamStepsA.class);
        assertEquals(wd, open.getStringExtra("id"));
        // The default true makes the check fail if the extra is missing.
        assertFalse(open.getBooleanExtra(DreamStepsA.KEY_DRREAM_IS_MINE, true));

        card.findViewById(R.id.head).performClick();
        Intent person = started(home, PersonalActivity.class);
        assertEquals(writer.uid, person.getStringExtra("uid"));

        // The pop-up menu: copy, report, share.
        card.findViewById(R.id.more).performClick();
        // Each choice closes the pop-up, so the menu is opened again before each item.
        AppDriver.clickPopupItem("复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts exactly the step's text on the clipboard.
        assertEquals("今天的照片", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        card.findViewById(R.id.more).performClick();
        AppDriver.clickPopupItem("举报");
        assertEquals("举报好了！", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.more).performClick();
        AppDriver.clickPopupItem("分享");
        Intent share = started(home, StepShareCardA.class);
        // Share passes the flag and the step's text to the share card.
        assertTrue(share.getBooleanExtra("share", false));
        assertEquals("今天的照片", share.getStringExtra("content"));

        // Unlike takes it back on the server.
        row(rv, 1).findViewById(R.id.like).performClick();
        // A second tap on like is the unlike, and the flag read back turns "0".
        AppDriver.waitUntil("the like gone from the server", () -> "0".equals(RestClient.api()
                .userSteps(writer.uid, "1", me.uid, me.shell).toBlocking().first().data.steps.get(0).liked));
    }

    @Test
    public void emptyFeedOfSomeoneWhoFollowsNobodyLeadsToDiscover() {
        // Only signs in; the account follows nobody.
        me("loner");
        // The home stores the follow count on its first start; the feed reads it when it opens.
        MainA first = home();
        // The follow count is stored as the string "0"; the first home must store it before it
        // finishes, or the second home's feed would find no count to read.
        AppDriver.waitUntil("the follow count stored", () -> "0".equals(SPrefsApi.getFollows(app)));
        first.finish();

        MainA home = home();
        tabs(home).getTabAt(1).select();
        RecyclerView rv = list(page(home, FollowF.class));
        idleFor(100);
        // Row 0 is the header, so the empty state is the row after it.
        View empty = row(rv, 1);
        assertTrue(AppDriver.texts(empty).get(0).startsWith("这是进展页面！"));
        empty.findViewById(R.id.list_null_outlayout).performClick();
        // A tap on the empty state moves the pager to page 2, discover.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.main_pager)).getCurrentItem());
    }

    // ------------------------------------------------------------------ discover (page 2)

    private static List<String> titles(List<DiscoverSmallResponse.Data.Recommend> rows) {
        List<String> out = new ArrayList<>();
        for (DiscoverSmallResponse.Data.Recommend r : rows) out.add(r.title);
        return out;
    }

    /** The titles a horizontal header row shows, and that they start the expected list. */
    private static void assertRowStartsWith(List<String> expected, RecyclerView row) {
        List<String> shown = texts(row);
        // The adapter must hold the whole expected list while only the cells on screen are
        // compared, as its leading part: 10 expected with 3 shown compares the first 3.
        assertEquals(expected.size(), row.getAdapter().getItemCount());
        // With no shown titles the prefix check would pass on nothing, so at least one is
        // required.
        assertFalse(shown.isEmpty());
        assertEquals(expected.subList(0, shown.size()), shown);
    }

    @Test
    public void moreOnTheTopRowsOpensRecommendedAndNewestDreams() {
        Account me = me("browser");
        Account maker = other("creator");
        String latest = dream(maker, "最新的记本");
        // The step makes this dream the most recently updated, so it heads the newest list.
        step(maker, latest, "第一步", null);

        MainA home = home();
        tabs(home).getTabAt(2).select();
        RecyclerView rv = list(page(home, DiscoverF.class));
        // A bound position 1 means both header rows exist.
        AppDriver.waitUntil("the top rows", () -> rv.findViewHolderForAdapterPosition(1) != null);

        row(rv, 1).findViewById(R.id.newest).performClick();
        Intent newestIntent = started(home, DreamListA.class);
        // The two more buttons start DreamListA differing in come4: "1" for newest, "0" for
        // recommended.
        assertEquals("1", newestIntent.getStringExtra("come4"));
        DreamListA newest = AppDriver.launch(newestIntent);
        RecyclerView newestList = list(page(newest, DreamListF.class));
        AppDriver.waitUntil("the newest dreams", () -> !texts(newestList).isEmpty());
        assertEquals("最新的记本", texts(newestList).get(0));
        row(newestList, 0).performClick();
        Intent open = started(newest, DreamStepsA.class);
        assertEquals(latest, open.getStringExtra("id"));

        row(rv, 0).findViewById(R.id.recommend).performClick();
        Intent recommendIntent = started(home, DreamListA.class);
        assertEquals("0", recommendIntent.getStringExtra("come4"));
        DreamListA recommended = AppDriver.launch(recommendIntent);
        RecyclerView recommendList = list(page(recommended, DreamListF.class));
        // The expected list is page 1 fetched straight from the server, the same page the list
        // loads first.
        List<ImageDream> expected = RestClient.api().recommendDream("1", me.uid, me.shell).toBlocking().first().getData();
        AppDriver.waitUntil("the recommended dreams", () -> recommendList.getAdapter().getItemCount() == expected.size());
        assertEquals(expected.get(0).title, texts(recommendList).get(0));
    }

    @Test
    public void discoverShowsTheTopRowsAndTheRankingPageByPage() {
        Account me = me("explorer");
        Account maker = other("maker");
        // More public dreams than one page of the ranking.
        for (int i = 1; i <= 21; i++) dream(maker, "公开记本" + i);
        // Updated last, so it heads the newest items.
        String fresh = dream(maker, "刚更新的记本");
        step(maker, fresh, "新进展", null);

        MainA home = home();
        tabs(home).getTabAt(2).select();
        RecyclerView rv = list(page(home, DiscoverF.class));
        // Two header rows plus a first ranking page of 20 make 22.
        AppDriver.waitUntil("the two top rows and a page of the ranking", () -> rv.getAdapter().getItemCount() == 22);
        idleFor(100);
        // The header rows are checked against a fresh server answer, since this test does not set
        // the recommended list.
        DiscoverSmallResponse top = RestClient.api().discoverSmall(me.uid, me.shell).toBlocking().first();
        assertEquals("刚更新的记本", top.data.newest.items.get(0).title);
        assertRowStartsWith(titles(top.data.recommend),
                (RecyclerView) row(rv, 0).findViewById(R.id.recyclerview_recommend));
        // The newest row shows the promo items first, then the regular items.
        List<String> newest = titles(top.data.newest.promo);
        newest.addAll(titles(top.data.newest.items));
        assertRowStartsWith(newest, (RecyclerView) row(rv, 1).findViewById(R.id.recyclerview_newest));

        List<ImageDream> ranking = RestClient.api().hotDream("1", me.uid, me.shell).toBlocking().first().getData();
        // Row 2 is the first ranking card.
        assertTrue(AppDriver.texts(row(rv, 2)).contains(ranking.get(0).title));
        row(rv, 2).findViewById(R.id.cardview_parent).performClick();
        Intent open = started(home, DreamStepsA.class);
        assertEquals(ranking.get(0).id, open.getStringExtra("id"));

        scrollTo(rv, 18, 200);
        AppDriver.waitUntil("the second page of the ranking", () -> rv.getAdapter().getItemCount() > 22);
        List<ImageDream> second = RestClient.api().hotDream("2", me.uid, me.shell).toBlocking().first().getData();
        // Loading a page appends exactly its size: 22 plus the second page's count.
        assertEquals(22 + second.size(), rv.getAdapter().getItemCount());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idleFor(100);
        assertTrue(texts(rv).contains(second.get(second.size() - 1).title));

        reTapScrollsToTop(home, 2, rv);
    }

    // ------------------------------------------------------------------ dreams I follow or like, steps I like

    /** MyFocusA, as the home's menu opens it. */
    private static MyFocusA myFocus(MainA home) {
        // The screen checked is the one this menu item starts from the home.
        shadowOf(home).clickMenuItem(R.id.menu_main_myfocus);
        return AppDriver.follow(home);
    }

    /** The list of MyFocusA's second tab, the dreams and steps I liked. */
    private static RecyclerView myLikes(MyFocusA focus) {
        ((TabLayout) focus.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Tab 1 is the likes page.
        return list(page(focus, MyLikesF.class));
    }

    /**
     * The host's DreamListF shows just the one dream, and a tap opens it with the come4 of the
     * list it was found in.
     */
    private static void onlyDreamOpens(FragmentActivity host, String title, String id, int come4) {
        RecyclerView rv = list(page(host, DreamListF.class));
        AppDriver.waitUntil(title, () -> texts(rv).equals(List.of(title)));
        row(rv, 0).performClick();
        Intent open = started(host, DreamStepsA.class);
        assertEquals(id, open.getStringExtra("id"));
        // come4 is an int extra in this intent, unlike the string come4 on DreamListA's intents;
        // the default -1 fails the check when it is missing.
        assertEquals(come4, open.getIntExtra("come4", -1));
    }

    @Test
    public void dreamsIFollowOpenFromMyFocus() {
        Account me = me("follower");
        Account maker = other("keeper");
        String followed = dream(maker, "关注的记本");
        dream(maker, "没关注的记本");
        // Only the first dream is followed, so the list must hold it alone, opened with come4 3.
        RestClient.api().dreamFollow(followed, me.uid, me.shell).toBlocking().first();

        MainA home = home();
        MyFocusA focus = myFocus(home);
        onlyDreamOpens(focus, "关注的记本", followed, 3);
    }

    @Test
    public void dreamsAndStepsILikedShowInMyLikesAndUnlikeGoesToTheServer() {
        Account maker = other("artist");
        Account me = me("fan");
        String liked = dream(maker, "喜欢的记本");
        RestClient.api().dreamLike(liked, me.uid, me.shell).toBlocking().first();
        String other = dream(maker, "另一个记本");
        step(maker, other, "喜欢的进展", null);
        // newestStepOf runs before the second step, so it returns the step being liked.
        RestClient.api().like(newestStepOf(maker), me.uid, me.shell).toBlocking().first();
        step(maker, other, "没赞的进展", null);

        MainA home = home();
        // Waits until the home has stored the step-like count before MyFocusA reads it.
        AppDriver.waitUntil("the like counts stored", () -> SPrefsApi.getUserLikeSteps(app) == 1);
        MyFocusA focus = myFocus(home);
        RecyclerView rv = myLikes(focus);
        AppDriver.waitUntil("the liked step", () -> texts(rv).contains("喜欢的进展"));
        assertFalse(texts(rv).contains("没赞的进展"));
        List<String> header = AppDriver.texts(row(rv, 0));
        assertTrue(header.contains("1 个记本"));
        assertTrue(header.contains("1 个进展"));

        // The liked dreams open in their own list.
        RecyclerView likedDreams = (RecyclerView) row(rv, 0).findViewById(R.id.imagedreamrv);
        // The first cell of the header's liked-dreams row opens DreamListA with come4 "2", and its
        // dream then opens with 2.
        likedDreams.getChildAt(0).performClick();
        Intent listIntent = started(focus, DreamListA.class);
        assertEquals("2", listIntent.getStringExtra("come4"));
        onlyDreamOpens(AppDriver.launch(listIntent), "喜欢的记本", liked, 2);

        // Row 1 is the first liked step below the header; a tap there is the unlike.
        row(rv, 1).findViewById(R.id.like).performClick();
        AppDriver.waitUntil("the like gone from the server", () ->
                RestClient.api().likeSteps(me.uid, "1", me.uid, me.shell).toBlocking().first().getData().isEmpty());
        // The header's step count drops to zero once the unlike is through.
        assertTrue(AppDriver.texts(row(rv, 0)).contains("0 个进展"));
    }

    @Test
    public void aLikedStepShowsWithoutAnyLikedDream() {
        Account me = me("stepfan");
        Account maker = other("writer");
        step(maker, dream(maker, "随笔"), "只赞这一步", null);
        // Only the step is liked, no dream.
        RestClient.api().like(newestStepOf(maker), me.uid, me.shell).toBlocking().first();

        MainA home = home();
        MyFocusA focus = myFocus(home);
        RecyclerView rv = myLikes(focus);
        AppDriver.waitUntil("the liked step", () -> texts(rv).contains("只赞这一步"));
        // With no liked dream the header's card is GONE, not just empty.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.cardview_parent).getVisibility());
    }
}
