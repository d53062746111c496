/*
 * Drives the pet screens against the shared server: accounts start with a chosen coin count, pets
 * are drawn, upgraded and given gifts through RestClient, then screens are opened and checked
 * against the server and the local store. PetShowA is built by hand so its controller stays in
 * pets, letting backToPets replay the stop, restart, result and resume that Android gives a screen
 * coming back from one it started for a result. scrolled tracks the strip offset between scrollTo
 * calls and is reset each time petShow builds a new screen, so petShow must come before scrollTo
 * or backToPets. runPetServices runs the queued UserPetsService intents by hand until the stored
 * pets equal the server's.
 */
package so.nian.test;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import so.nian.android.R;
import so.nian.android.datareponse.PetResponse;
import so.nian.android.datareponse.PickPetResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.db.DBPetManager;
import so.nian.android.main.CoinA;
import so.nian.android.main.CoinStoreA;
import so.nian.android.main.GiftA;
import so.nian.android.main.MainA;
import so.nian.android.main.PetA;
import so.nian.android.main.PetDetailA;
import so.nian.android.main.PetShareCardA;
import so.nian.android.main.PetShowA;
import so.nian.android.main.PetUpdateA;
import so.nian.android.main.ShareA;
import so.nian.android.main.SharesA;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.Pet;
import so.nian.android.model.PetUpdateResponse;
import so.nian.model.local.SPrefsApi;
import so.nian.service.UserPetsService;
import so.nian.util.Const;
import so.nian.util.Router;
import so.nian.util.StrUtils;
import so.nian.views.activities.FloatPetA;
import so.nian.views.activities.FloatPetDetailA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.text;

/** Pets: my pets and gifts, drawing an egg, upgrading, detail and share card, floating creatures. */
@RunWith(NianTestRunner.class)
public class PetTest {

    /**
     * Set only around sign-up in account, so it gives the coin count for that one account.
     */
    private static final String COINS = "nian.coins";
    /**
     * Numbers the names pet1, pet2 and on across the whole run.
     */
    private static int counter;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by petShow and used by backToPets to drive the screen's lifecycle.
     */
    private ActivityController<PetShowA> pets;
    /** How far the pets strip has been scrolled. */
    private int scrolled;

    /** The device's shared storage, where the share card is saved, is there. */
    @Before
    public void storageMounted() {
        // Runs before every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ------------------------------------------------------------ data through the app's calls

    /** Registers a user who starts with the coins and signs them in; returns {uid, shell, name}. */
    private String[] account(int coins) {
        String name = "pet" + (++counter);
        // Set just before sign-up so the account starts with this many coins.
        System.setProperty(COINS, String.valueOf(coins));
        try {
            String uid = AppDriver.signUpAndSignIn(name, name + "@pets.example", "secret1");
            return new String[]{uid, SPrefsApi.getShell(app), name};
        } finally {
            // Cleared in finally so a failed sign-up does not leave the count set for later
            // accounts.
            System.clearProperty(COINS);
        }
    }

    /** All pets as the server tells the user, with the gift count. */
    private static PetResponse.Data pets(String[] user) {
        // The data carries the pet list and the gift count as energy, a string.
        return AppDriver.answer("the pets", (Callback<PetResponse> c) -> RestClient.api().petsResponse(user[0], user[1], c)).data;
    }

    private static List<Pet> owned(String[] user) {
        List<Pet> owned = new ArrayList<>();
        for (Pet pet : pets(user).pets) {
            // Pets the user does not own come back too, with owned other than "1".
            if ("1".equals(pet.getOwned())) {
                owned.add(pet);
            }
        }
        return owned;
    }

    /** Draws eggs with the app's luck code until the user owns the number of pets. */
    private static void drawPets(String[] user, int count) {
        // At most 40 draws; a draw can give a floating creature instead of a pet, so it draws
        // until the count is owned and then asserts it.
        for (int i = 0; i < 40 && owned(user).size() < count; i++) {
            AppDriver.answer("an egg", (Callback<PickPetResponse> c) -> RestClient.api()
                    .pickPet(StrUtils.Encrypt(user[0] + user[1], "SHA-256"), "1", user[0], user[1], c));
        }
        assertEquals(count, owned(user).size());
    }

    private static void upgrade(String[] user, Pet pet) {
        // Each upgrade raises the pet one level; three of them take a new pet from Lv.1 to Lv.4.
        AppDriver.answer("the upgrade", (Callback<PetUpdateResponse> c) -> RestClient.api().petUpdate(pet.getId(), user[0], user[1], c));
    }

    private static int coins(String[] user) {
        // The coin count comes as a string and is parsed; the viewer and the user are the same
        // account here.
        return Integer.parseInt(RestClient.api().userResponse(user[0], user[0], user[1]).toBlocking().first().data.user.coin);
    }

    /** Posts steps to a new dream; each brings gifts from every pet the user owns. */
    private static void postSteps(String[] user, int steps) {
        // Each call makes a new public dream; the tests show each step brings 10 gifts per owned
        // pet, so 2 pets and 1 step give 20, and 5 pets and 2 steps give 100.
        String dream = RestClient.api().postDream("0", "每天散步", "", "", new ArrayList<>(), "2", user[0], user[1])
                .toBlocking().first().getData();
        for (int i = 0; i < steps; i++) {
            RestClient.api().createStep(dream, "走了一圈", "7", "", user[0], user[1]).toBlocking().first();
        }
    }

    // ------------------------------------------------------------ screen helpers

    /** Runs the main looper with its clock going until the condition holds (delays, animations). */
    private static void idleUntil(String what, BooleanSupplier condition) {
        AppDriver.waitUntil(what, () -> {
            // Each poll moves the looper's clock 50 ms so delayed posts and animations run while
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The home as the signed-in user sees it, once it has stored the coin count. */
    private MainA home(String[] user) {
        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        // Read from the server, so the home is known to have stored the same count before tests
        // compare coins.
        int coins = coins(user);
        AppDriver.waitUntil("the coin count stored", () -> SPrefsApi.getCoin(app) == coins);
        return home;
    }

    /**
     * Runs the pet service calls the screens started, in order, until the stored pets are the
     * server's. The two loaders they start write the same table at once, and a write lost between
     * them is made good by running the calls again, as the home's next start does.
     */
    private void runPetServices(String[] user) {
        List<String> server = new ArrayList<>();
        for (Pet pet : pets(user).pets) {
            // Each pet becomes "id level owned image" in the server's order; the stored list must
            // match in the same order.
            server.add(pet.getId() + " " + pet.getLevel() + " " + pet.getOwned() + " " + pet.getImage());
        }
        List<Intent> calls = new ArrayList<>();
        // An array so the lambda can reset it; 0 means run the calls at the next poll.
        long[] ran = {0};
        AppDriver.waitUntil("the pets stored", () -> {
            Intent started;
            // Drains every started service; only UserPetsService calls are kept, and a new one
            // resets the timer so all calls run together.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (UserPetsService.class.getName().equals(started.getComponent().getClassName())) {
                    calls.add(started);
                    ran[0] = 0;
                }
            }
            // Reruns all kept calls, in the order they were started, at most once every 3 seconds
            // while the stored pets still differ.
            if (System.currentTimeMillis() - ran[0] > 3000) {
                for (Intent call : calls) {
                    // Runs the call synchronously in the test's thread.
                    Robolectric.buildIntentService(UserPetsService.class, call).create().handleIntent();
                }
                ran[0] = System.currentTimeMillis();
            }
            List<String> stored = new ArrayList<>();
            for (Pet pet : new DBPetManager(app).queryAllDefault(user[0])) {
                stored.add(pet.getId() + " " + pet.getLevel() + " " + pet.getOwned() + " " + pet.getImage());
            }
            return stored.equals(server);
        });
    }

    /** Opens the pets screen from the home menu once the pets are stored. */
    private PetShowA petShow(String[] user) {
        MainA home = home(user);
        runPetServices(user);
        shadowOf(home).clickMenuItem(R.id.menu_main_pet);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PetShowA.class.getName(), started.getComponent().getClassName());
        // Built from the started intent with a kept controller, which backToPets needs for the
        // lifecycle steps.
        pets = Robolectric.buildActivity(PetShowA.class, started).setup();
        // The new strip starts at offset 0.
        scrolled = 0;
        PetShowA show = pets.get();
        // The name fills in once the screen shows its first pet.
        idleUntil("the pets shown", () -> text(show, R.id.name).length() > 0);
        return show;
    }

    /** Comes back to the pets screen from one it opened, as Android does: stopped, restarted, given the result, resumed. */
    private void backToPets(Activity from) {
        // from must already have set its result and finished.
        assertTrue(from.isFinishing());
        PetShowA show = pets.get();
        // Consumes the intent that opened from for a result; this works only if PetShowA started
        // from that way.
        Intent started = shadowOf(show).getNextStartedActivityForResult().intent;
        pets.pause().stop().restart().start();
        // The result arrives after restart and before resume, as Android delivers it.
        shadowOf(show).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        pets.resume();
    }

    /** Scrolls the strip (pets 48dp wide, in id order after a blank) until the pet with the id is in the middle. */
    private void scrollTo(PetShowA show, String id) {
        RecyclerView strip = show.findViewById(R.id.recyclerview);
        // The offset is one pet width per pet before it: with density 2, 48 dp is 96 px, so id 4
        // gives 96 × 3 = 288 px.
        int target = Math.round(48 * show.getResources().getDisplayMetrics().density) * (Integer.parseInt(id) - 1);
        // RecyclerView scrolls relatively, so only the difference from the tracked offset is
        // applied.
        strip.scrollBy(target - scrolled, 0);
        scrolled = target;
        // Idling lets the strip's scroll handling update the name and level shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs what it posted before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------ my pets and gifts

    @Test
    public void myPetsFromTheHomeMenuShowTheirLevelsAndTheGifts() {
        String[] user = account(30);
        // Two pets and one step give 20 gifts, checked just below.
        drawPets(user, 2);
        postSteps(user, 1);
        PetResponse.Data server = pets(user);
        assertEquals("20", server.energy);

        PetShowA show = petShow(user);

        RecyclerView strip = show.findViewById(R.id.recyclerview);
        // Two more items than pets, one being the blank before the first pet.
        assertEquals(server.pets.size() + 2, strip.getAdapter().getItemCount());
        Pet first = server.pets.get(0);
        assertEquals(first.getName(), text(show, R.id.name));
        // The first pet may not be owned, in which case its level shows as dashes.
        assertEquals("1".equals(first.getOwned()) ? "Lv.1" : "--", text(show, R.id.level));
        assertEquals("20", text(show, R.id.energy));
        Pet mine = owned(user).get(1);
        scrollTo(show, mine.getId());
        assertEquals(mine.getName(), text(show, R.id.name));
        assertEquals("Lv.1", text(show, R.id.level));
        // Upgrade is enabled for an owned pet.
        assertTrue(show.findViewById(R.id.update).isEnabled());

        assertEquals("0", text(show, R.id.floatpetnum));
        click(show, R.id.floatpetlayout);
        // With no floating creatures, the creatures view only shows a toast.
        assertEquals("还没有浮游生物！", ShadowToast.getTextOfLatestToast());
        click(show, R.id.energylayout);
        GiftA gift = AppDriver.follow(show);
        assertEquals("礼物", text(gift, R.id.coin_dialog_title));
        // With 20 gifts, under 100, the gift screen only explains the exchange rate and closes.
        assertEquals("这是宠物送给你的礼物\n每 100 个可以兑换 1 念币", text(gift, R.id.coin_msg));
        click(gift, R.id.coin_id_dialogdismiss);
        assertTrue(gift.isFinishing());
    }

    @Test
    public void theUsersOwnPetsAreStoredFromTheirList() {
        String[] user = account(30);
        drawPets(user, 2);
        Set<String> mine = new HashSet<>();
        for (Pet pet : owned(user)) {
            mine.add(pet.getId() + " " + pet.getLevel() + " " + pet.getOwned());
        }

        // Starts the service with the user-pets code and runs the queued intent straight away.
        Router.startUserPetService(app, Const.DB_SQL_USERPETS);
        Robolectric.buildIntentService(UserPetsService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        AppDriver.waitUntil("the user's pets stored", () -> {
            Set<String> stored = new HashSet<>();
            for (Pet pet : new DBPetManager(app).queryAllDefault(user[0])) {
                stored.add(pet.getId() + " " + pet.getLevel() + " " + pet.getOwned());
            }
            // Compared as sets without images, so order and image do not matter here.
            return stored.equals(mine);
        });
    }

    // ------------------------------------------------------------ drawing an egg

    /** Opens the egg screen from the pets screen's menu and picks the middle egg; returns it with its result shown. */
    private static PetA drawAnEgg(PetShowA show) {
        shadowOf(show).clickMenuItem(R.id.menu_egg);
        PetA egg = AppDriver.follow(show);
        assertEquals("抽蛋", text(egg, R.id.pettitle));
        // Confirming shows the three eggs after an animation, hence idling with the clock.
        click(egg, R.id.pet_btn_yes);
        idleUntil("the three eggs", () -> egg.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        click(egg, R.id.egg_02);
        // Done when the confirm button is enabled again and the title has changed to what the egg
        // held.
        idleUntil("what the egg held", () -> egg.findViewById(R.id.pet_btn_yes).isEnabled()
                && !"抽蛋".equals(text(egg, R.id.pettitle)));
        return egg;
    }

    @Test
    public void anEggFromThePetsScreenHoldsAPetThatTheScreenThenShows() {
        String[] user = account(30);
        PetShowA show = petShow(user);
        // Each draw costs 3 coins, as both stores confirm after every draw.
        int coins = 30;

        PetA egg = null;
        List<Pet> owned = new ArrayList<>();
        // Up to 8 draws; a draw that gives a floating creature is closed and the pets screen is
        // resumed before drawing again.
        for (int i = 0; i < 8 && owned.isEmpty(); i++) {
            egg = drawAnEgg(show);
            coins -= 3;
            assertEquals(coins, SPrefsApi.getCoin(egg));
            assertEquals(coins, coins(user));
            owned = owned(user);
            if (owned.isEmpty()) {
                // a floating creature this time
                assertEquals("浮游生物", text(egg, R.id.pettitle));
                click(egg, R.id.pet_btn_yes);
                backToPets(egg);
            }
        }
        Pet pet = owned.get(0);
        assertEquals(pet.getName(), text(egg, R.id.pettitle));
        assertEquals("你获得了" + pet.getName(), text(egg, R.id.petmsg));
        assertEquals("分享", text(egg, R.id.pet_btn_yes));
        assertEquals("好", text(egg, R.id.pet_btn_no));
        click(egg, R.id.pet_btn_no);
        // The close button sets a result with pick true, which the pets screen gets through
        // backToPets.
        assertTrue(shadowOf(egg).getResultIntent().getBooleanExtra("pick", false));

        // Run before returning so the stored pets include the new one when the screen reloads.
        runPetServices(user);
        backToPets(egg);
        scrollTo(show, pet.getId());
        idleUntil("the new pet shown as mine", () -> "Lv.1".equals(text(show, R.id.level)));
        assertEquals(pet.getName(), text(show, R.id.name));
        assertTrue(show.findViewById(R.id.update).isEnabled());
    }

    @Test
    public void withTwoCoinsTheEggMenuShowsTheCoinNotice() {
        // Two coins are fewer than the 3 an egg costs.
        String[] user = account(2);
        PetShowA show = petShow(user);

        shadowOf(show).clickMenuItem(R.id.menu_egg);

        CoinA notice = AppDriver.follow(show);
        assertEquals("念币不足", text(notice, R.id.coin_dialog_title));
        assertEquals("抽蛋需要 3 念币，\n 但是你当前只有 2 念币...", text(notice, R.id.coin_msg));
    }

    // ------------------------------------------------------------ upgrading

    /** Spends 2 coins at a time on days off, through the store's call, until fewer than the limit are left. */
    private static void spendDownTo(String[] user, int limit) {
        // Each day off costs 2 coins, so a limit of 10 leaves 8 or 9; a 5-coin upgrade then leaves
        // 3 or 4, too few for the next one.
        while (coins(user) >= limit) {
            AppDriver.answer("a day off", (Callback<BaseResponse> c) -> RestClient.api().coinBuy("leave", "", user[0], user[1], c));
        }
    }

    @Test
    public void upgradingAPetToLevelFiveRaisesItsLevelAndItEvolves() {
        // 40 coins cover the draw and three upgrades before the screen opens.
        String[] user = account(40);
        drawPets(user, 1);
        Pet pet = owned(user).get(0);
        for (int i = 0; i < 3; i++) {
            upgrade(user, pet);
        }
        int coins = coins(user);
        PetShowA show = petShow(user);
        scrollTo(show, pet.getId());
        assertEquals("Lv.4", text(show, R.id.level));

        click(show, R.id.update);
        PetUpdateA update = AppDriver.follow(show);
        // An upgrade costs 5 coins.
        assertEquals("要花费 5 念币使\n" + pet.getName() + "升级吗？", text(update, R.id.petmsg));
        click(update, R.id.pet_btn_yes);
        idleUntil("the new level", () -> text(update, R.id.petmsg2).length() > 0);

        assertEquals(pet.getName() + "升级到5啦！", text(update, R.id.petmsg2));
        Pet now = owned(user).get(0);
        assertEquals("5", now.getLevel());
        // At level 5 the pet's image gains the _2 suffix, the evolved picture.
        assertEquals(pet.getImage().replace(".png", "_2.png"), now.getImage());
        assertEquals(coins - 5, coins(user));
        // The local coin count follows the server's.
        assertEquals(coins - 5, SPrefsApi.getCoin(app));
        click(update, R.id.pet_btn_yes2);
        idleUntil("the evolution", () -> "分享".equals(text(update, R.id.pet_btn_yes)));
        assertEquals("进化成了" + pet.getName() + "！", text(update, R.id.petmsg));
        click(update, R.id.pet_btn_no);
        // The result carries update true for the pets screen.
        assertTrue(shadowOf(update).getResultIntent().getBooleanExtra("update", false));

        runPetServices(user);
        backToPets(update);
        idleUntil("the new level shown", () -> "Lv.5".equals(text(show, R.id.level)));
        PetDetailA detail = openDetail(show, pet.getId());
        assertEquals(now.getImage(), detail.getIntent().getStringExtra("image"));
        // At level 5 the next evolution is 5 levels away; at level 1 it is 4, as the detail test
        // shows.
        assertEquals("距离下次进化还有 5 级", text(detail, R.id.levelmsg));
    }

    @Test
    public void anUpgradeBetweenEvolutionsOnlyClosesAndTooFewCoinsShowTheNotice() {
        String[] user = account(40);
        drawPets(user, 1);
        Pet pet = owned(user).get(0);
        spendDownTo(user, 10);
        int coins = coins(user);
        PetShowA show = petShow(user);
        scrollTo(show, pet.getId());

        click(show, R.id.update);
        PetUpdateA update = AppDriver.follow(show);
        click(update, R.id.pet_btn_yes);
        idleUntil("the new level", () -> text(update, R.id.petmsg2).length() > 0);
        assertEquals(pet.getName() + "升级到2啦！", text(update, R.id.petmsg2));
        click(update, R.id.pet_btn_yes2);
        // Below an evolution level the second button only closes the screen.
        assertTrue(update.isFinishing());
        assertEquals("2", owned(user).get(0).getLevel());
        runPetServices(user);
        backToPets(update);
        idleUntil("the new level shown", () -> "Lv.2".equals(text(show, R.id.level)));

        click(show, R.id.update);
        CoinA notice = AppDriver.follow(show);
        assertEquals("念币不足", text(notice, R.id.coin_dialog_title));
        // The notice shows the coins left after the first upgrade.
        assertEquals("升级需要 5 念币，\n 但是你当前只有 " + (coins - 5) + " 念币...", text(notice, R.id.coin_msg));
        assertEquals("2", owned(user).get(0).getLevel());
    }

    // ------------------------------------------------------------ detail and share card

    /** Taps the pet in the middle of the strip (every item opens that one) and follows to its detail. */
    private static PetDetailA openDetail(PetShowA show, String id) {
        RecyclerView strip = show.findViewById(R.id.recyclerview);
        // The adapter position equals the pet id because the blank comes first.
        strip.findViewHolderForAdapterPosition(Integer.parseInt(id)).itemView.performClick();
        return AppDriver.follow(show);
    }

    @Test
    public void anOwnedPetsDetailSharesItsCardAndAnotherPetsOnlyCloses() throws InterruptedException {
        String[] user = account(30);
        drawPets(user, 1);
        Pet pet = owned(user).get(0);
        PetShowA show = petShow(user);
        scrollTo(show, pet.getId());

        PetDetailA detail = openDetail(show, pet.getId());
        assertEquals(pet.getName(), text(detail, R.id.title));
        assertEquals(pet.getDescription(), text(detail, R.id.msg));
        assertEquals("距离下次进化还有 4 级", text(detail, R.id.levelmsg));
        assertEquals("分享", text(detail, R.id.yes));
        // the user lets the app keep the card in the shared storage
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail, R.id.yes);
        PetShareCardA card = AppDriver.follow(detail);
        // The detail screen finishes when the card opens.
        assertTrue(detail.isFinishing());
        // a tap on share before the card is captured waits for the capture, which opens the sheet
        click(card, R.id.shareyes);
        // No activity yet: the share waits for the card to be captured.
        assertNull(shadowOf(card).peekNextStartedActivity());
        assertEquals("我在念里拿到了可爱的「" + pet.getName() + "」", text(card, R.id.title));
        assertEquals(user[2], text(card, R.id.footname));
        idleUntil("the share sheet", () -> shadowOf(card).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(card).getNextStartedActivity();
        assertEquals(SharesA.class.getName(), sheet.getComponent().getClassName());
        assertEquals(ShareA.SHARETYPE_IMG, sheet.getIntExtra("shareType", -1));
        File image = new File(sheet.getStringExtra("image"));
        // The file name joins the user, the pet and its level, 1 here.
        assertEquals(user[2] + "_" + pet.getName() + "_1.png", image.getName());
        assertTrue("the card image " + image, image.length() > 0);
        SharesA shares = AppDriver.launch(sheet);
        // Any share target tapped closes the sheet.
        click(shares, R.id.shares_wx);
        assertTrue(shares.isFinishing());

        // Picks a pet the user does not own, taking index 1 when the owned pet has id "1" and
        // index 0 otherwise; drawPets(user, 1) leaves only one pet owned.
        Pet other = pets(user).pets.get("1".equals(pet.getId()) ? 1 : 0);
        scrollTo(show, other.getId());
        PetDetailA otherDetail = openDetail(show, other.getId());
        assertEquals(other.getName(), text(otherDetail, R.id.title));
        assertEquals("还没有获得这个宠物", text(otherDetail, R.id.levelmsg));
        assertEquals("哦", text(otherDetail, R.id.yes));
        click(otherDetail, R.id.yes);
        assertTrue(otherDetail.isFinishing());
        assertNull(shadowOf(otherDetail).peekNextStartedActivity());

        // a card closed at once, before its capture, opens no sheet
        ActivityController<PetShareCardA> closed = Robolectric.buildActivity(PetShareCardA.class, card.getIntent()).setup();
        // Back is pressed at once, before the card has been captured.
        closed.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();
        // About one second of both looper clock and real time, so any late capture would have had
        // time to open a sheet.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNull(shadowOf(closed.get()).peekNextStartedActivity());
    }

    // ------------------------------------------------------------ gifts to coins

    @Test
    public void aHundredGiftsBecomeACoinThatTheStoreShows() {
        String[] user = account(60);
        // Five pets and two steps give 100 gifts, enough for one coin.
        drawPets(user, 5);
        postSteps(user, 2);
        int coins = coins(user);
        PetShowA show = petShow(user);
        assertEquals("100", text(show, R.id.energy));

        click(show, R.id.energylayout);
        GiftA gift = AppDriver.follow(show);
        assertEquals("要将 100 个礼物\n兑换为 1 念币吗？", text(gift, R.id.coin_msg));
        assertEquals("嗯！", text(gift, R.id.coin_id_dialogdismiss));
        click(gift, R.id.coin_id_dialogdismiss);
        // The exchange answers asynchronously, so the test waits for the gift screen to finish.
        AppDriver.waitUntil("the exchange", gift::isFinishing);

        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(coins + 1, coins(user));
        // The gift count drops from 100 to 0 for the one coin.
        assertEquals("0", pets(user).energy);
        backToPets(gift);
        assertEquals("0", text(show, R.id.energy));
        Activity store = AppDriver.launch(new Intent(app, CoinStoreA.class));
        // The store's coin view appears only after its content loads.
        idleUntil("the coin count in the store", () -> store.findViewById(R.id.allcoin) != null);
        assertEquals(String.valueOf(coins + 1), text(store, R.id.allcoin));
    }

    // ------------------------------------------------------------ floating creatures

    @Test
    public void withEveryPetOwnedAnEggHoldsAFloatingCreatureThatItsListShows() {
        String[] user = account(120);
        // Nine owned pets, which the test takes as every pet, so the next egg can only hold a
        // floating creature.
        drawPets(user, 9);
        PetShowA show = petShow(user);

        PetA egg = drawAnEgg(show);
        assertEquals("浮游生物", text(egg, R.id.pettitle));
        assertEquals("虽然没有抽到宠物\n但你抽到了一个抱抱", text(egg, R.id.petmsg));
        // A floating creature offers only the confirm button.
        assertEquals(View.GONE, egg.findViewById(R.id.pet_btn_no).getVisibility());
        // The count is stored locally and matches the server's, which reads "1".
        AppDriver.waitUntil("the creature counted", () -> SPrefsApi.getFloatPetNum(app) == 1);
        assertEquals("1", RestClient.api().floatPetNum(user[0], user[1]).toBlocking().first().getData());
        click(egg, R.id.pet_btn_yes);
        backToPets(egg);
        idleUntil("the creature count", () -> "1".equals(text(show, R.id.floatpetnum)));

        click(show, R.id.floatpetlayout);
        FloatPetA list = AppDriver.follow(show);
        RecyclerView grid = list.findViewById(R.id.recyclerview);
        // One creature gives one cell in the grid.
        idleUntil("the creature listed", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        FloatPetDetailA detail = AppDriver.follow(list);
        assertEquals("pet_plankton_1", detail.getIntent().getStringExtra("image"));
        assertEquals("虽然没有抽到宠物\n但你抽到了一个抱抱", text(detail, R.id.msg));
        ImageView picture = detail.findViewById(R.id.petimg);
        // The picture loads after the screen opens, so the test waits for a drawable.
        idleUntil("the creature's picture", () -> picture.getDrawable() != null);
    }
}
