/*
 * Drives the app's people screens under Robolectric against the server the runner starts once for
 * the whole run, so every account made here outlives its test and names must stay unique. Each
 * test first builds its data through the app's own RestClient calls, creating the viewing user
 * last because the last sign-up stays signed in, then launches screens through AppDriver and
 * checks both what they show and what the server reports afterward. Accounts travel as {uid,
 * shell, name} arrays that the data helpers index by position. PhoneContacts serves the contacts
 * the friend-finding screen reads once a test registers it under the contacts authority.
 */
package so.nian.test;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import so.nian.android.R;
import so.nian.android.datareponse.BlackResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.BlackListA;
import so.nian.android.main.BlackListF;
import so.nian.android.main.ChatA;
import so.nian.android.main.MainA;
import so.nian.android.main.SettingA;
import so.nian.android.model.BaseResponse;
import so.nian.android.mvp.views.activities.FindContactsA;
import so.nian.android.mvp.views.activities.UserPrivateA;
import so.nian.android.ui.BaseFollowActivity;
import so.nian.android.ui.GuideActivity;
import so.nian.android.ui.PersonaStepsF;
import so.nian.android.ui.PersonalActivity;
import so.nian.android.ui.PersonalDreamF;
import so.nian.inject.application.AppContext;
import so.nian.model.User;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.row;
import static so.nian.test.AppDriver.waitForRow;
import static so.nian.test.AppDriver.answer;
import static so.nian.test.AppDriver.text;

/** Profiles, following and followers, friends from contacts, privacy and the blacklist. */
@RunWith(NianTestRunner.class)
public class PeopleTest {

    /**
     * Static so it keeps counting across tests, since JUnit builds a new instance per test; this
     * keeps every account name distinct on the long-lived server.
     */
    private static int counter;

    /**
     * Read when each test's instance is built, so it is the Application Robolectric created for
     * that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ------------------------------------------------------------ data through the app's calls

    /** Registers a user and signs them in (the last one stays signed in); returns {uid, shell, name}. */
    private String[] account(String base) {
        // For example, the first call of the run with "fan" gives "fanp1", and the next call with
        // "me" gives "mep2".
        String name = base + "p" + (++counter);
        // The shell read next belongs to this account only because sign-in just stored it; a later
        // account() call replaces both, which is why each test creates its viewer last.
        String uid = AppDriver.signUpAndSignIn(name, name + "@people.example", "secret1");
        return new String[]{uid, SPrefsApi.getShell(app), name};
    }

    /**
     * Pass "0" for a public dream and "1" for a private one, as the first test does; the returned
     * data is the dream id that postStep takes.
     */
    private String postDream(String[] user, String title, String isPrivate) {
        // toBlocking().first() waits for the answer, so the dream exists before any screen asks
        // for it.
        return RestClient.api().postDream(isPrivate, title, "", "", new ArrayList<>(), "2", user[0], user[1])
                .toBlocking().first().getData();
    }

    private void postStep(String[] user, String dream, String content) {
        // The response is not used; blocking only guarantees the step is on the server before the
        // profile loads.
        RestClient.api().createStep(dream, content, "7", "", user[0], user[1]).toBlocking().first();
    }

    private void follow(String[] who, String[] whom) {
        // The followed user's uid comes first and the acting user's uid and shell after it, so
        // follow(fan, me) makes fan a listener of me.
        RestClient.api().followUser(whom[0], who[0], who[1]).toBlocking().first();
    }

    /** Stores a phone number and lets others find the user by it, as SettingA and UserPrivateA do. */
    private void findableByPhone(String[] user, String phone, int findByPhone) {
        // This call answers through a callback, so AppDriver.answer waits for it; only the phone
        // number and the credentials are set.
        AppDriver.answer("the phone stored", (Callback<BaseResponse> c) ->
                RestClient.api().updateUser(user[0], null, null, phone, null, user[0], user[1], c));
        // 1 lets others find the user by that number and 0 keeps them hidden, which is how the
        // contacts test tells friend from shy apart.
        RestClient.api().findSetting(findByPhone, 0, user[0], user[1]).toBlocking().first();
    }

    private User user(String[] viewer, String uid) {
        // The returned flags such as followed are seen from the viewer's side, so the same uid can
        // read differently for different viewers.
        return RestClient.api().userResponse(uid, viewer[0], viewer[1]).toBlocking().first().data.user;
    }

    private List<String> blacklist(String[] user) {
        BlackResponse list = AppDriver.answer("the blacklist", (Callback<BlackResponse> c) ->
                RestClient.api().blackList(user[0], user[0], user[1], c));
        // Only the names are kept, so tests compare against exact lists such as List.of(name).
        List<String> names = new ArrayList<>();
        for (BlackResponse.User u : list.data) {
            names.add(u.name);
        }
        return names;
    }

    private List<String> following(String[] user) {
        List<String> names = new ArrayList<>();
        // Collects the user field of each entry, which the tests compare with account names.
        RestClient.api().userWatch(user[0], "1", user[0], user[1]).toBlocking().first().data.users
                .forEach(u -> names.add(u.user));
        return names;
    }

    // ------------------------------------------------------------ screen helpers

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first fragment of the type in the manager's list; none found fails the test
        // with the class name.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static PersonalActivity openProfile(Activity from, String uid) {
        // Starts the profile from the given screen and then takes the started PersonalActivity
        // through AppDriver.follow.
        Router.toPersonA(from, uid);
        return AppDriver.follow(from);
    }

    private static String blockTitle(PersonalActivity profile) {
        Toolbar toolbar = profile.findViewById(R.id.my_awesome_toolbar);
        // The one menu item carries both labels: the block label while not blocked and the unblock
        // label after, as the block test asserts.
        return toolbar.getMenu().findItem(R.id.menu_person_block).getTitle().toString();
    }

    /** Opens the block menu item of the profile, confirms the dialog and returns the dialog's texts. */
    private static List<String> confirmBlockMenu(PersonalActivity profile) {
        // The click shows a confirmation dialog; its texts are read before the positive button
        // dismisses it.
        shadowOf(profile).clickMenuItem(R.id.menu_person_block);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppDriver.texts(dialog.getWindow().getDecorView());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return texts;
    }

    private static boolean toast(String text) {
        // Only the latest toast counts, so a waitUntil on this passes as soon as the expected
        // message replaces whatever came before.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------ 1. view a profile

    @Test
    public void ownProfileFromHomeShowsCountsPublicDreamsAndSteps() {
        // The fan is created first so that me, created last, is the signed-in user whose profile
        // the home opens.
        String[] fan = account("fan");
        String[] me = account("me");
        follow(fan, me);
        String dream = postDream(me, "跑完马拉松", "0");
        // The private dream must never appear on the profile; it is checked only after the public
        // one has loaded.
        postDream(me, "秘密计划", "1");
        postStep(me, dream, "今天跑了十公里");

        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        shadowOf(home).clickMenuItem(R.id.menu_main_person);
        PersonalActivity profile = AppDriver.follow(home);

        // The header fills in after the profile request returns, so the test waits for the name
        // before reading any count.
        AppDriver.waitUntil("the name in the header", () -> me[2].equals(text(profile, R.id.txt_nick)));
        assertEquals("关注 0", text(profile, R.id.txt_followers));
        // The one listener is fan; me follows nobody, hence the zero beside it.
        assertEquals("听众 1", text(profile, R.id.txt_listeners));
        // One's own profile offers no follow, message or block.
        assertEquals(View.GONE, profile.findViewById(R.id.txt_follow).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.txt_message).getVisibility());
        // With no block item in the toolbar menu, findItem gives null.
        assertNull(((Toolbar) profile.findViewById(R.id.my_awesome_toolbar)).getMenu().findItem(R.id.menu_person_block));

        PersonalDreamF dreams = fragment(profile, PersonalDreamF.class);
        // Dreams and steps load separately in their fragments, so each is waited for on its own.
        AppDriver.waitUntil("the public dream", () -> AppDriver.texts(dreams.getView()).contains("跑完马拉松"));
        assertFalse(AppDriver.texts(dreams.getView()).contains("秘密计划"));
        PersonaStepsF steps = fragment(profile, PersonaStepsF.class);
        AppDriver.waitUntil("the step", () -> AppDriver.texts(steps.getView()).contains("今天跑了十公里"));
    }

    // ------------------------------------------------------------ 2. follow, block, chat from a profile

    @Test
    public void followAndUnfollowFromAProfile() {
        // other is created before me, so the profile opened is someone else's and me is the
        // viewer.
        String[] other = account("runner");
        String[] me = account("viewer");
        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        PersonalActivity profile = openProfile(home, other[0]);
        AppDriver.waitUntil("the other user's header", () -> other[2].equals(text(profile, R.id.txt_nick)));
        assertEquals("关注", text(profile, R.id.txt_follow));
        assertEquals("听众 0", text(profile, R.id.txt_listeners));

        // The button and the listener count change right at the click, before the server answers,
        // as the unwaited asserts that follow show.
        profile.findViewById(R.id.txt_follow).performClick();
        assertEquals("已关注", text(profile, R.id.txt_follow));
        assertEquals("听众 1", text(profile, R.id.txt_listeners));
        // The server catches up later, so its followed flag, seen from me, is polled until it
        // reads "1".
        AppDriver.waitUntil("the follow on the server", () -> "1".equals(user(me, other[0]).followed));
        assertEquals("1", user(me, other[0]).is_followed);
        // Opens me's own following list from the profile to see the followed user marked there
        // too.
        Router.toFollowA(profile, me[0], Router.FOLLOW_TYPE_IWATCH);
        BaseFollowActivity mine = AppDriver.follow(profile);
        View row = waitForRow(mine.findViewById(R.id.pullableListView), other[2]);
        assertEquals("已关注", ((TextView) row.findViewById(R.id.txt_follow)).getText().toString());

        // A second click on the same button toggles back, again with the screen first and the
        // server after.
        profile.findViewById(R.id.txt_follow).performClick();
        assertEquals("关注", text(profile, R.id.txt_follow));
        assertEquals("听众 0", text(profile, R.id.txt_listeners));
        AppDriver.waitUntil("the unfollow on the server", () -> "0".equals(user(me, other[0]).followed));
    }

    @Test
    public void blockAndUnblockFromTheProfileMenu() {
        String[] other = account("noisy");
        String[] me = account("quiet");
        // other follows me first, so after blocking, the test can see the follow undone.
        follow(other, me);
        PersonalActivity profile = openProfile(AppDriver.launch(new Intent(app, MainA.class)), other[0]);
        AppDriver.waitUntil("the header", () -> other[2].equals(text(profile, R.id.txt_nick)));

        // The returned texts are those of the confirmation dialog, read before it closed.
        assertTrue(confirmBlockMenu(profile).contains("拖进小黑屋"));
        AppDriver.waitUntil("the block confirmed", () -> toast("拖进小黑屋成功"));
        assertEquals("取消小黑屋", blockTitle(profile));
        assertEquals(List.of(other[2]), blacklist(me));
        // Blocking also ends their following.
        assertEquals("0", user(me, me[0]).followed);

        // The same menu item, now with the unblock label, opens the reverse confirmation.
        assertTrue(confirmBlockMenu(profile).contains("取消小黑屋"));
        AppDriver.waitUntil("the unblock confirmed", () -> toast("取消小黑屋成功"));
        assertEquals("拖进小黑屋", blockTitle(profile));
        assertEquals(List.of(), blacklist(me));
    }

    @Test
    public void writeFromAProfileOpensTheChatWithThatUser() {
        String[] other = account("penpal");
        // The result is unused; the call only signs in the writer so the profile is seen by
        // someone other than penpal.
        account("writer");
        PersonalActivity profile = openProfile(AppDriver.launch(new Intent(app, MainA.class)), other[0]);
        AppDriver.waitUntil("the header", () -> other[2].equals(text(profile, R.id.txt_nick)));

        profile.findViewById(R.id.txt_message).performClick();

        // Taking the started intent consumes it; its uid and name extras are what the chat screen
        // is built from.
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatA.class.getName(), started.getComponent().getClassName());
        assertEquals(other[0], started.getStringExtra("uid"));
        assertEquals(other[2], started.getStringExtra("name"));
        // Launching from that same intent shows the chat's toolbar takes its title from the name
        // extra.
        ChatA chat = AppDriver.launch(started);
        assertEquals(other[2], ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
    }

    // ------------------------------------------------------------ 3. following and followers

    @Test
    public void followersListPagesOpensProfilesAndFollows() {
        List<String[]> fans = new ArrayList<>();
        // 22 followers fill the first page of 20 and leave 2 for a second one.
        for (int i = 0; i < 22; i++) {
            fans.add(account("listener"));
        }
        // The star is created after all fans so it is the signed-in user.
        String[] me = account("star");
        for (String[] fan : fans) {
            follow(fan, me);
        }
        PersonalActivity profile = openProfile(AppDriver.launch(new Intent(app, MainA.class)), me[0]);
        AppDriver.waitUntil("the count", () -> "听众 22".equals(text(profile, R.id.txt_listeners)));

        profile.findViewById(R.id.txt_listeners).performClick();
        BaseFollowActivity list = AppDriver.follow(profile);
        ListView listView = list.findViewById(R.id.pullableListView);
        // The list loads 20 rows at first; selecting row 19, the last loaded, makes it fetch the
        // rest, bringing the count to 22.
        AppDriver.waitUntil("the first page", () -> listView.getAdapter().getCount() == 20);
        listView.setSelection(19);
        AppDriver.waitUntil("the second page", () -> listView.getAdapter().getCount() == 22);

        // Back at the top, the first fan's row is among the views on screen where waitForRow can
        // find it.
        listView.setSelection(0);
        String[] first = fans.get(0);
        View row = waitForRow(listView, first[2]);
        TextView button = row.findViewById(R.id.txt_follow);
        // The star follows none of its fans, so every row's button starts on the follow label.
        assertEquals("关注", button.getText().toString());
        button.performClick();
        assertEquals("已关注", button.getText().toString());
        AppDriver.waitUntil("the follow on the server", () -> following(me).contains(first[2]));

        // The row itself, unlike its button, opens that user's profile with the uid as extra.
        row.performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(first[0], started.getStringExtra("uid"));
    }

    @Test
    public void emptyFollowingListSaysSo() {
        String[] me = account("loner");
        PersonalActivity profile = openProfile(AppDriver.launch(new Intent(app, MainA.class)), me[0]);
        // The followers view opens the list of whom this user follows; for a new account it is
        // empty.
        profile.findViewById(R.id.txt_followers).performClick();
        BaseFollowActivity list = AppDriver.follow(profile);

        AppDriver.waitUntil("the empty note", () -> list.findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE);
        assertEquals("还没有关注...", text(list, R.id.emptymsg));
    }

    // ------------------------------------------------------------ 4. friends from contacts

    /**
     * The phone's contacts provider, as far as the app reads it: contacts with their phone numbers,
     * filled the way a contacts app inserts them (a raw contact, then a phone data row).
     */
    public static class PhoneContacts extends AppDriver.QueryInsertProvider {
        /**
         * An in-memory database made in onCreate; each registration of the provider creates a new
         * instance with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database kept only in memory.
            db = SQLiteDatabase.create(null);
            // Only the columns the app and addContact touch exist here.
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Contacts are served straight from raw_contacts, so a contact's id is its raw contact
            // id.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                return db.query("raw_contacts", projection, selection, args, null, null, order);
            }
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                // Phone rows are served from a subquery that keeps only phone rows and renames
                // raw_contact_id to contact_id; the caller's projection, selection and order apply
                // on top.
                return db.query("(SELECT _id, raw_contact_id AS contact_id, data1 FROM data WHERE mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')", projection, selection, args, null, null, order);
            }
            // Any other URI answers null.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The RawContacts URI writes raw_contacts and every other URI writes data, so the
            // phone row goes to data.
            String table = uri.equals(ContactsContract.RawContacts.CONTENT_URI) ? "raw_contacts" : "data";
            // Appending the new row id lets addContact read it back with parseId.
            return ContentUris.withAppendedId(uri, db.insert(table, null, values));
        }
    }

    private void addContact(String name, String phone) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
        // The raw contact's id links the phone row to its name.
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, contact));
        ContentValues number = new ContentValues();
        number.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        number.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        number.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        // The phone row is inserted second, after the raw contact whose id it needs.
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, number);
    }

    /** Opens FindContactsA from home and answers the contacts permission request with "allow". */
    private FindContactsA openFindContacts() {
        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        shadowOf(home).clickMenuItem(R.id.menu_main_contacts);
        FindContactsA screen = AppDriver.follow(home);
        // The screen asks for the contacts permission with request code 102 as it opens.
        assertEquals(102, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The test grants the permission and then calls the result itself as the system would
        // after the user allows.
        screen.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return screen;
    }

    /** Taps the invite head of the list and the share target with that title in the sheet. */
    private static void invite(RecyclerView list, String target) {
        // The first child of the list is the invite head.
        list.getChildAt(0).findViewById(R.id.sharelayout).performClick();
        // The latest dialog is the share sheet opened by that tap.
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        waitForRow(targets, target).findViewById(R.id.sharelayout).performClick();
    }

    @Test
    public void findFriendsFromContactsFollowAndInvite() {
        // Registered before the screen opens, so its contact queries reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The user signed in from the guide in this process, which loaded the share keys.
        AppDriver.launch(new Intent(app, GuideActivity.class));
        // Waits until the auth key is set.
        AppDriver.waitUntil("the share keys", () -> AppContext.getAuthKey() != null);
        String[] friend = account("friend");
        // friend is findable by this number and shy, next, is not.
        findableByPhone(friend, "13800000001", 1);
        String[] shy = account("shy");
        findableByPhone(shy, "13800000002", 0);
        // finder is created last and is the one signed in when the screen opens.
        String[] me = account("finder");
        // Stored with dashes and spaces, yet friend's row appears below, so the screen matches
        // these numbers to the plain digits on the server.
        addContact("老王", "138-0000-0001");
        addContact("小李", "138 0000 0002");
        addContact("陌生人", "13900000009");

        FindContactsA screen = openFindContacts();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        View row = waitForRow(list, friend[2]);
        assertTrue(AppDriver.texts(row).contains("通讯录联系人"));
        // One row besides the head: the unregistered stranger and the hidden shy user get none.
        assertEquals(2, list.getAdapter().getItemCount()); // the invite head and the one findable friend
        assertNull(row(list, shy[2]));

        // The row's action image follows that user; the row then shows the followed label.
        row.findViewById(R.id.actionimage).performClick();
        AppDriver.waitUntil("the row marked followed", () -> AppDriver.texts(row(list, friend[2])).contains("已关注"));
        assertEquals(List.of(friend[2]), following(me));

        // Invite: WeChat is not installed, so nothing is sent; "more" goes to the system share.
        invite(list, "微信");
        // After tapping the first target, the sheet is no longer showing and no activity was
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        invite(list, "更多");
        // The other target starts the system chooser around a send intent whose text carries the
        // app's package name.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("so.nian.android"));
    }

    @Test
    public void withNoKnownNumbersTheContactsScreenFindsNobody() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        account("nofriends");
        addContact("陌生人", "13900000008");

        FindContactsA screen = openFindContacts();

        AppDriver.waitUntil("the empty note", () -> screen.findViewById(R.id.emptytv).getVisibility() == View.VISIBLE);
        // Only the invite head remains when no contact number matches a findable user.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------ 5. privacy and the blacklist

    @Test
    public void privacySwitchFromSettingsIsStoredOnTheServer() {
        String[] me = account("private");
        // A new account starts not findable by phone.
        assertEquals(0, user(me, me[0]).find_by_phone);
        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        shadowOf(home).clickMenuItem(R.id.menu_main_setting);
        SettingA settings = AppDriver.follow(home);
        // In settings this view opens UserPrivateA, as AppDriver.follow expects next.
        settings.findViewById(R.id.blacklayout).performClick();
        UserPrivateA privacy = AppDriver.follow(settings);
        SwitchCompat phone = privacy.findViewById(R.id.phone_switch);
        assertFalse(phone.isChecked());

        privacy.findViewById(R.id.phonelayout).performClick();

        // The switch turns on only once the server confirms with the toast.
        AppDriver.waitUntil("the change confirmed", () -> toast("更新隐私成功"));
        assertTrue(phone.isChecked());
        assertEquals(1, user(me, me[0]).find_by_phone);
        // Only the phone setting changes; the other find setting stays 0.
        assertEquals(0, user(me, me[0]).find_by_weibo);
        // A freshly launched screen shows the switch on, so it reads the stored setting.
        UserPrivateA reopened = AppDriver.launch(new Intent(app, UserPrivateA.class));
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.phone_switch)).isChecked());
    }

    @Test
    public void blacklistShowsBlockedUsersAndUnblocksFromTheirProfile() {
        String[] spammer = account("spammer");
        String[] troll = account("troll");
        String[] me = account("keeper");
        // Both blocks go straight to the server so the list has two rows when it opens.
        RestClient.api().blackAdd(spammer[0], me[0], me[1]).toBlocking().first();
        RestClient.api().blackAdd(troll[0], me[0], me[1]).toBlocking().first();
        UserPrivateA privacy = AppDriver.launch(new Intent(app, UserPrivateA.class));
        privacy.findViewById(R.id.blacklayout).performClick();
        BlackListA blacklist = AppDriver.follow(privacy);
        RecyclerView list = blacklist.findViewById(R.id.recyclerview);
        // Waiting for troll's row first makes sure the list has loaded.
        waitForRow(list, troll[2]);

        // The outer layout of spammer's row opens that user's profile.
        waitForRow(list, spammer[2]).findViewById(R.id.outlayout).performClick();
        PersonalActivity profile = AppDriver.follow(blacklist);
        AppDriver.waitUntil("the header", () -> spammer[2].equals(text(profile, R.id.txt_nick)));
        assertTrue(confirmBlockMenu(profile).contains("取消小黑屋"));
        AppDriver.waitUntil("the unblock confirmed", () -> toast("取消小黑屋成功"));

        // The list does not reload by itself after the unblock, so the test asks the fragment to
        // refresh as a pull would.
        fragment(blacklist, BlackListF.class).onRefresh();
        AppDriver.waitUntil("the list without the unblocked user", () -> row(list, spammer[2]) == null);
        // troll stays blocked on screen and on the server.
        assertTrue(row(list, troll[2]) != null);
        assertEquals(List.of(troll[2]), blacklist(me));
    }

    @Test
    public void emptyBlacklistShowsTheEmptyNote() {
        account("friendly");
        BlackListA blacklist = AppDriver.launch(new Intent(app, BlackListA.class));

        AppDriver.waitUntil("the empty note", () -> blacklist.findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE);
        // The empty note shows with no rows in the adapter.
        assertEquals(0, ((RecyclerView) blacklist.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
