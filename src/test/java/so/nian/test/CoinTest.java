/*
 * Drives the coin screens end to end through AppDriver against the server RestClient reaches. Each
 * test signs up a fresh user whose starting coins and reward balance are set through the
 * nian.coins and nian.balance system properties for that sign-up only. It then opens home until
 * the coins are stored and walks from the coin store into its pages. Most purchases are checked in
 * three places: the toast, the coins SPrefsApi keeps and the coins the server reports. In the
 * tests configured with it, PaidPayTask replaces the Alipay SDK so that payment succeeds and the
 * order string can be inspected.
 */
package so.nian.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.CoinA;
import so.nian.android.main.CoinBuyA;
import so.nian.android.main.CoinStoreA;
import so.nian.android.main.MainA;
import so.nian.android.main.StepDetailA;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.Comment;
import so.nian.android.model.Product;
import so.nian.android.mvp.views.activities.CoinStoreEmojiDetailA;
import so.nian.android.mvp.views.activities.CoinStoreEmojiListA;
import so.nian.android.mvp.views.activities.CoinStoreGraduateA;
import so.nian.android.mvp.views.activities.CoinStoreLeaveA;
import so.nian.android.mvp.views.activities.CoinStoreMoreA;
import so.nian.android.mvp.views.activities.CoinStorePromoteA;
import so.nian.android.mvp.views.activities.CoinStoreVIPA;
import so.nian.android.mvp.views.activities.RewardStoreA;
import so.nian.android.mvp.views.fragments.EmojiListF;
import so.nian.android.ui.StrategyActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.nian.test.AppDriver.tap;
import static so.nian.test.AppDriver.text;
import static so.nian.test.AppDriver.waitForToast;

/** Coins: the coin notices, buying coins and membership, spending coins, sticker packs, rewards. */
@RunWith(NianTestRunner.class)
public class CoinTest {

    /**
     * Counts sign-ups across the class so each user name and email is unique; static so it
     * survives the new instance JUnit creates for every test.
     */
    private static int users;

    private Application app;
    /**
     * Uid of the user the last signIn registered; serverCoins and the direct API calls pair it
     * with the stored shell.
     */
    private String uid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Also called by signIn right after sign-up; clearing here too keeps a test that fails during
     * sign-in from passing its starting amounts to the next user.
     */
    @After
    public void clearServerSettings() {
        System.clearProperty("nian.coins");
        System.clearProperty("nian.balance");
    }

    /**
     * The notices not checked where they are sent (the step reward, pswd, the pet ones, the
     * store's and the rewards' ones are).
     */
    @Test
    public void eachCoinNoticeShowsItsMessageAndClosesOnItsButton() {
        // Zero coins and zero balance: every number the notices show below comes from the Router
        // call or the screen itself.
        signIn("notice", 0, 0);
        // Opening home first waits until the user's coins and last date are stored, so the notices
        // start from a settled session.
        home();
        // With totalCoin 4 the passport notice shows its own price of 10 against the 4 passed in;
        // the buyleave one shows 2 against 1.
        assertNotice("passport", 0, 4, "念币不足", "钥匙需要 10 念币，\n 但是你当前只有 4 念币...", "知道了");
        assertNotice("buyleave", 0, 1, "念币不足", "请假需要 2 念币，\n 但是你当前只有 1 念币...", "知道了");
        StrategyActivity about = AppDriver.launch(new Intent(app, StrategyActivity.class));
        // A long press on the about screen's logo starts the coin notice; the test checks only
        // that its message ends in " 0" for this coinless user.
        about.findViewById(R.id.logo).performLongClick();
        CoinA birth = AppDriver.follow(about);
        assertEquals("你在念的第一瞬间", text(birth, R.id.coin_dialog_title));
        assertTrue(text(birth, R.id.coin_msg).endsWith(" 0"));
        assertEquals("念爱你", text(birth, R.id.coin_id_dialogdismiss));
    }

    @Test
    public void coinsBoughtWithWeChatPayEndInTheNotInstalledPathAndNothingIsCredited() {
        // Seven coins to start, so any credit would show as a different number in each of the
        // three places checked at the end.
        signIn("wxbuyer", 7, 0);
        CoinStoreA store = store();
        assertEquals("7", storeCoins(store));
        View dialog = openBuyDialog(store);
        tap(dialog.findViewById(R.id.cancel)); // pay before a pack is chosen
        waitForToast("念币数量忘记选了？");
        // Pack nianb02 and the WeChat option are chosen, then the pay button (id cancel) is
        // tapped; on the test device this ends in the version toast and no payment.
        tap(dialog.findViewById(R.id.nianb02));
        tap(dialog.findViewById(R.id.wxpay));
        tap(dialog.findViewById(R.id.cancel));

        waitForToast("微信版本过低，建议升级");
        assertEquals(7, SPrefsApi.getCoin(app));
        assertEquals("7", storeCoins(store));
        assertEquals("7", serverCoins());
    }

    /**
     * Robolectric applies a shadow only to instrumented classes, so the Alipay package is listed
     * here for PaidPayTask to replace PayTask.
     */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void coinsPaidWithAlipayAreCountedInTheStore() {
        signIn("alibuyer", 7, 0);
        CoinStoreA store = store();
        View dialog = openBuyDialog(store);
        // No pay method is tapped, so the dialog's default is used, which reaches the shadowed
        // Alipay SDK.
        tap(dialog.findViewById(R.id.nianb03));
        tap(dialog.findViewById(R.id.cancel));

        waitForToast("支付成功");
        // The order carries total_fee 25 and body 65; the 7 starting coins plus 65 give the 72
        // checked next.
        assertTrue(PaidPayTask.order.contains("total_fee=\"25\"") && PaidPayTask.order.contains("body=\"65\""));
        assertEquals(72, SPrefsApi.getCoin(app));
        assertEquals("72", storeCoins(store));
        // The dialog fragment tagged buy must be removed once the payment has succeeded.
        AppDriver.waitUntil("the pack dialog to close", () -> store.getSupportFragmentManager().findFragmentByTag("buy") == null);
    }

    @Test
    public void aDayOffIsBoughtWithTwoCoinsAndShowsInTheStore() {
        // 200 coins, far above the 2-coin price of a day off.
        signIn("leaver", 200, 0);
        CoinStoreA store = store();
        CoinStoreMoreA more = more(store);
        // Before buying, the more page's day-off mark is hidden; assertSpent checks it shows
        // afterwards.
        assertEquals(View.GONE, more.findViewById(R.id.qingjia_ing).getVisibility());
        more.findViewById(R.id.cardview_parent_qingjia).performClick();
        CoinStoreLeaveA leave = AppDriver.follow(more);
        TextView action = row(leave).findViewById(R.id.action);
        assertEquals("请假", action.getText().toString());
        action.performClick();
        CoinBuyA buy = AppDriver.follow(leave);
        assertEquals("请假", text(buy, R.id.title));
        buy.findViewById(R.id.btn_yes).performClick();

        waitForToast("请假成功");
        // The confirm screen finishes itself on success.
        assertTrue(buy.isFinishing());
        // The same action view is polled: once the day off is held its label turns to 继续请假 and the
        // row gains a date.
        AppDriver.waitUntil("the day off on the leave page", () -> "继续请假".equals(action.getText().toString()));
        assertFalse(((TextView) row(leave).findViewById(R.id.date)).getText().toString().isEmpty());
        // 200 minus 2 leaves 198, both stored and on the server.
        assertSpent(store, 198, R.id.qingjia_ing);
    }

    @Test
    public void aGraduationCertificateCostsAHundredCoinsAndIsHeldAfterwards() {
        // 150 coins against the 100-coin certificate, leaving 50.
        signIn("graduate", 150, 0);
        CoinStoreA store = store();
        CoinStoreMoreA more = more(store);
        more.findViewById(R.id.cardview_parent_biyezheng).performClick();
        CoinStoreGraduateA graduate = AppDriver.follow(more);
        row(graduate).findViewById(R.id.action).performClick();
        CoinBuyA buy = AppDriver.follow(graduate);
        assertEquals("毕业证", text(buy, R.id.title));
        buy.findViewById(R.id.btn_yes).performClick();

        waitForToast("恭喜，获得毕业证！");
        TextView action = row(graduate).findViewById(R.id.action);
        AppDriver.waitUntil("the certificate held", () -> "已毕业".equals(action.getText().toString()));
        // Once held, the certificate's button is disabled.
        assertFalse(action.isEnabled());
        // Holding the certificate also sets the stored VIP value to 1.
        assertEquals("1", SPrefsApi.getVIP(app));
        assertSpent(store, 50, R.id.biyezheng_ing);
    }

    @Test
    public void aChosenDreamIsPromotedForTwentyCoinsAndListedOnThePromotionPage() {
        // 30 coins: enough for one 20-coin promotion, leaving 10.
        signIn("promoter", 30, 0);
        // A dream is posted straight through the API so the promotion chooser lists exactly one
        // entry.
        RestClient.api().postDream("0", "学吉他", "", "", new ArrayList<>(), "2", uid, SPrefsApi.getShell(app))
                .toBlocking().first();
        CoinStoreA store = store();
        CoinStoreMoreA more = more(store);
        more.findViewById(R.id.cardview_parent_tuiguang).performClick();
        CoinStorePromoteA promote = AppDriver.follow(more);
        tap(row(promote).findViewById(R.id.action));
        // The chooser is a dialog fragment tagged dialog_fragment; its list loads asynchronously,
        // hence the wait for one item.
        DialogFragment chooser = (DialogFragment) promote.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        ListView dreams = chooser.getDialog().findViewById(R.id.dreamlist);
        AppDriver.waitUntil("the user's dreams", () -> dreams.getAdapter().getCount() == 1);
        // Clicking item 0 picks the only dream and starts the confirm screen, whose message names
        // it.
        dreams.performItemClick(dreams.getAdapter().getView(0, null, dreams), 0, 0);
        CoinBuyA buy = AppDriver.follow(promote);
        assertEquals("要花费 20 念币推广记本「学吉他」 吗？", text(buy, R.id.msg));
        buy.findViewById(R.id.btn_yes).performClick();

        waitForToast("置顶成功！");
        RecyclerView list = promote.findViewById(R.id.recyclerview);
        AppDriver.waitUntil("the promoted dream", () -> AppDriver.texts(list).contains("学吉他"));
        assertTrue(AppDriver.texts(list).contains("继续推广"));
        assertTrue(AppDriver.texts(list).contains("已推广 1 个记本\n（该记本将于所显示的时间进行置顶推广）"));
        // 30 minus 20 leaves 10.
        assertSpent(store, 10, R.id.tuiguang_ing);
    }

    @Test
    public void tooFewCoinsLeadToTheCoinNoticeAndTheServerRefusesCoinsItDoesNotHave() {
        // 3 coins at sign-up; the direct coinBuy below spends 2 on the server alone, so the app
        // still stores 3 while the server holds 1.
        signIn("short", 3, 0);
        CoinStoreA store = store();
        RestClient.api().coinBuy("leave", "", uid, SPrefsApi.getShell(app), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse data, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed spend is rethrown from the callback instead of being ignored.
                throw error;
            }
        });
        AppDriver.waitUntil("the coins spent on another device", () -> "1".equals(serverCoins()));
        CoinStoreMoreA more = more(store);
        more.findViewById(R.id.cardview_parent_qingjia).performClick();
        CoinStoreLeaveA leave = AppDriver.follow(more);
        // The app, still counting 3 coins, lets the 2-coin leave reach the confirm screen; the
        // server refuses, the screen stays open and the server's 1 coin is unchanged.
        row(leave).findViewById(R.id.action).performClick();
        CoinBuyA buy = AppDriver.follow(leave);
        buy.findViewById(R.id.btn_yes).performClick();
        waitForToast("请假失败，等等再试吧");
        assertFalse(buy.isFinishing());
        assertEquals("1", serverCoins());

        // The other items cost more than the 3 stored coins, so each tap goes straight to the coin
        // notice and no confirm screen.
        more.findViewById(R.id.cardview_parent_biyezheng).performClick();
        CoinStoreGraduateA graduate = AppDriver.follow(more);
        row(graduate).findViewById(R.id.action).performClick();
        assertNoticeStarted(graduate, "毕业证需要 100 念币，\n 但是你当前只有 3 念币...");
        more.findViewById(R.id.cardview_parent_tuiguang).performClick();
        CoinStorePromoteA promote = AppDriver.follow(more);
        row(promote).findViewById(R.id.action).performClick();
        assertNoticeStarted(promote, "推广记本需要 20 念币，\n 但是你当前只有 3 念币...");
        // The 多云 pack costs 20, as its notice states.
        CoinStoreEmojiDetailA pack = pack(store, "多云");
        row(pack).findViewById(R.id.action).performClick();
        assertNoticeStarted(pack, "购买该念币需要 20 念币，\n 但是你当前只有 3 念币...");
    }

    @Test
    public void aStickerPackBoughtWithCoinsIsOwnedAndSendsStickers() {
        // 50 coins against the 10-coin pack 发芽, leaving 40.
        signIn("stickers", 50, 0);
        CoinStoreA store = store();
        CoinStoreEmojiDetailA pack = pack(store, "发芽");
        TextView action = row(pack).findViewById(R.id.action);
        assertEquals("购买", action.getText().toString());
        // The pack's row shows its price of 10 before the purchase.
        assertTrue(AppDriver.texts(row(pack)).contains("10"));
        action.performClick();
        CoinBuyA buy = AppDriver.follow(pack);
        assertEquals("要花费 10 念币购买该表情吗？", text(buy, R.id.msg));
        buy.findViewById(R.id.btn_yes).performClick();

        waitForToast("购买成功！");
        AppDriver.waitUntil("the pack owned", () -> "已购买".equals(action.getText().toString()));
        AppDriver.waitUntil("the buy dialog to close", buy::isFinishing);
        assertFalse(action.isEnabled());
        assertEquals(40, SPrefsApi.getCoin(app));
        assertEquals("40", serverCoins());
        // The server's product at index 1 is read as the pack bought here; its owned value must
        // now be 1.
        Product sprout = RestClient.api().products(uid, SPrefsApi.getShell(app)).toBlocking().first().getData().get(1);
        assertEquals(1, sprout.getOwned());

        // A dream with one step gives the step screen something to comment on; the step's sid is
        // read back from the dream's steps.
        String dream = RestClient.api().postDream("0", "画画", "", "", new ArrayList<>(), "2", uid, SPrefsApi.getShell(app))
                .toBlocking().first().getData();
        RestClient.api().createStep(dream, "画了一只猫", "7", "", uid, SPrefsApi.getShell(app)).toBlocking().first();
        String step = RestClient.api().dreamSteps(dream, "1", "desc", uid, SPrefsApi.getShell(app)).toBlocking().first()
                .data.steps.get(0).sid;
        Router.toStepDetailA(app, step);
        // Router starts the step screen from the application, so the started intent is taken from
        // the application's shadow.
        StepDetailA detail = AppDriver.launch(shadowOf(app).getNextStartedActivity());
        detail.findViewById(R.id.emoji).performClick();
        // 300 ms of clock lets the sticker panel open before the pager moves to page 1, the bought
        // pack's page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        View page = stickerPage(detail, 1);
        // nothaslayout must be hidden on the page of the bought pack.
        assertEquals(View.GONE, page.findViewById(R.id.nothaslayout).getVisibility());
        RecyclerView stickers = page.findViewById(R.id.recyclerview);
        // Tapping the first sticker posts it; the server is polled until the step has exactly one
        // comment whose content is sprout-1.
        stickers.getChildAt(0).findViewById(R.id.outlayout).performClick();
        AppDriver.waitUntil("the sticker comment", () -> {
            List<Comment> comments = RestClient.api().stepdetail(step, "1", "desc", uid, SPrefsApi.getShell(app))
                    .toBlocking().first().data.comments;
            return comments.size() == 1 && "sprout-1".equals(comments.get(0).getContent());
        });
    }

    @Test
    public void membershipPaidWithAlipayEndsInTheNoAccountPathAndIsNotGiven() {
        // Without the PaidPayTask shadow the SDK finds no Alipay account, so neither the stored
        // member value nor the button label changes.
        signIn("member", 0, 0);
        CoinStoreVIPA vip = vip(store());
        TextView action = row(vip).findViewById(R.id.action);
        assertEquals("成为会员", action.getText().toString());
        payForMembership(vip);

        waitForToast("没有发现可用的支付宝账户");
        assertEquals(0, SPrefsApi.getMember(app));
        assertEquals("成为会员", action.getText().toString());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void membershipPaidWithAlipayIsShownAsHeld() {
        signIn("paidmember", 0, 0);
        CoinStoreVIPA vip = vip(store());
        payForMembership(vip);

        waitForToast("支付成功");
        // The order names member as subject and 120 as the fee.
        assertTrue(PaidPayTask.order.contains("subject=\"member\"") && PaidPayTask.order.contains("total_fee=\"120\""));
        TextView action = row(vip).findViewById(R.id.action);
        AppDriver.waitUntil("the membership shown", () -> "已成为会员".equals(action.getText().toString()));
        // Once membership is held the button is disabled and the stored member value is 1.
        assertFalse(action.isEnabled());
        assertEquals(1, SPrefsApi.getMember(app));
    }

    @Test
    public void aRewardBalanceBelowTwentyYuanIsNotWithdrawn() {
        // 1999 fen shows as ￥ 19.99, one fen under the 20-yuan minimum.
        signIn("small", 0, 1999);
        RewardStoreA rewards = rewards(store(), "￥ 19.99");
        row(rewards).findViewById(R.id.buy).performClick();
        assertNoticeStarted(rewards, "余额要不小于 20 元\n 才能提出。");

        // Even when the confirm screen is opened directly through Router, confirming repeats the
        // minimum check and closes the screen.
        Router.toCoinBuyA(rewards, 305);
        CoinBuyA withdraw = AppDriver.follow(rewards);
        withdraw.findViewById(R.id.btn_yes).performClick();
        waitForToast("余额要不小于 20 元\n 才能提出");
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void withdrawingNeedsABoundWeChatAndShowsTheServersAnswer() {
        // 2500 fen shows as ￥ 25.00, above the minimum, so the next obstacle is the missing WeChat
        // binding.
        signIn("rich", 0, 2500);
        CoinStoreA store = store();
        RewardStoreA rewards = rewards(store, "￥ 25.00");
        row(rewards).findViewById(R.id.buy).performClick();
        CoinBuyA bind = AppDriver.follow(rewards);
        assertEquals("需要绑定一个微信\n才能提现", text(bind, R.id.msg));
        assertEquals("现在绑定", text(bind, R.id.btn_yes));
        // Binding from the app on the test device ends in the retry toast.
        bind.findViewById(R.id.btn_yes).performClick();
        waitForToast("请稍后重试");

        // The binding is made through the API instead; reopening the rewards page lets the app
        // store the WeChat name, which the wait below checks.
        RestClient.api().oauthBind("wx-" + uid, "wechat", "小念", uid, SPrefsApi.getShell(app)).toBlocking().first();
        RewardStoreA again = rewards(store, "￥ 25.00");
        AppDriver.waitUntil("the bound WeChat", () -> "小念".equals(SPrefsApi.getOAuthInfoWXName(app)));
        row(again).findViewById(R.id.buy).performClick();
        CoinBuyA withdraw = AppDriver.follow(again);
        assertEquals("要将所有余额提现到微信账号（小念）吗？", text(withdraw, R.id.msg));
        withdraw.findViewById(R.id.btn_yes).performClick();
        // The server refuses the payout with its own message, shown as the toast, and the balance
        // stays at 2500.
        waitForToast("念的实验室没有这么多钱！\n去联系 @Helper 试试");
        assertEquals(2500, RestClient.api().balance(uid, uid, SPrefsApi.getShell(app)).toBlocking().first().getData().getBalance());
    }

    /** The Alipay SDK as if the user had an account and paid; it keeps the order it was given. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Written by pay on whichever thread the app calls it from, hence volatile; the tests read
         * it after the success toast.
         */
        static volatile String order;

        /**
         * Reports an existing account so the app goes on to pay.
         */
        @Implementation
        protected boolean checkAccountIfExist() {
            return true;
        }

        /**
         * Keeps the order and answers with a result the app treats as paid, as the 支付成功 toast that
         * follows shows.
         */
        @Implementation
        protected String pay(String orderInfo) {
            order = orderInfo;
            return "resultStatus={9000};memo={};result={}";
        }
    }

    /** Registers a new user with the coins and reward balance (fen) the server gives, and signs in. */
    private void signIn(String name, int coins, int balance) {
        // The properties hold only for the sign-up below and are cleared right after it, so no
        // later user inherits the amounts.
        System.setProperty("nian.coins", String.valueOf(coins));
        System.setProperty("nian.balance", String.valueOf(balance));
        users++;
        uid = AppDriver.signUpAndSignIn(name + users, name + users + "@coin.test", "secret1");
        clearServerSettings();
    }

    /** Home, once it has stored the user's coins, then the coin store from its menu. */
    private CoinStoreA store() {
        MainA home = home();
        // The store is reached through home's menu, as a user would.
        shadowOf(home).clickMenuItem(R.id.menu_main_coinstore);
        return AppDriver.follow(home);
    }

    private MainA home() {
        MainA home = AppDriver.launch(new Intent(app, MainA.class));
        // Home has stored the coins once the stored count equals the server's and a last date is
        // set; the SPrefsApi coin checks rely on this.
        AppDriver.waitUntil("the user's coins", () -> String.valueOf(SPrefsApi.getCoin(app)).equals(serverCoins())
                && !SPrefsApi.getUserLastdate(app).isEmpty());
        return home;
    }

    private static String storeCoins(CoinStoreA store) {
        // Row 0 of the store shows the coin total.
        return ((TextView) row(store, 0).findViewById(R.id.allcoin)).getText().toString();
    }

    private static View openBuyDialog(CoinStoreA store) {
        // The buy dialog is a fragment tagged buy; idling the looper lets its transaction commit
        // before the lookup.
        row(store, 0).findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) store.getSupportFragmentManager().findFragmentByTag("buy")).getView();
    }

    /** The store's "more" page (day off, promotion, graduation) with the three states loaded. */
    private static CoinStoreMoreA more(CoinStoreA store) {
        // Row 3 opens the more page; the wait covers all three shop answers, which load
        // separately.
        row(store, 3).performClick();
        CoinStoreMoreA more = AppDriver.follow(store);
        AppDriver.waitUntil("the shop states", () -> more.getShopLeaveResponse() != null
                && more.getShopPromoteResponse() != null && more.getShopGraduateResponse() != null);
        return more;
    }

    private static CoinStoreVIPA vip(CoinStoreA store) {
        // Row 1 opens the membership page.
        row(store, 1).performClick();
        return AppDriver.follow(store);
    }

    /** Taps "become a member" and pays in the dialog with Alipay, the choice it starts with. */
    private static void payForMembership(CoinStoreVIPA vip) {
        tap(row(vip).findViewById(R.id.action));
        // As in the coin dialog, cancel is the id of the pay button.
        View dialog = ((DialogFragment) vip.getSupportFragmentManager().findFragmentByTag("buy")).getView();
        tap(dialog.findViewById(R.id.cancel));
    }

    /** The rewards page from the store's menu, once it shows the balance. */
    private static RewardStoreA rewards(CoinStoreA store, String balance) {
        shadowOf(store).clickMenuItem(R.id.menu_exchange);
        // The rewards page loads the balance asynchronously, so it is returned only once the
        // expected text shows.
        RewardStoreA rewards = AppDriver.follow(store);
        AppDriver.waitUntil("the balance", () -> AppDriver.texts(rewards.findViewById(R.id.recyclerview)).contains(balance));
        return rewards;
    }

    /** The sticker store from the coin store, then the page of the pack with the name. */
    private static CoinStoreEmojiDetailA pack(CoinStoreA store, String name) {
        // Row 2 opens the sticker store.
        row(store, 2).performClick();
        CoinStoreEmojiListA packs = AppDriver.follow(store);
        RecyclerView list = packs.findViewById(R.id.recyclerview);
        AppDriver.waitUntil("the sticker packs", () -> AppDriver.texts(list).contains(name));
        // Only the row showing the name is tapped, on its outlayout; if none matches, nothing
        // starts and follow times out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.outlayout).performClick();
                break;
            }
        }
        return AppDriver.follow(packs);
    }

    /** The sticker panel's page of the pack at the position, once its stickers show. */
    private static View stickerPage(StepDetailA detail, int position) {
        // A list carries the found view out of the lambda, which cannot assign a local.
        List<View> page = new ArrayList<>();
        AppDriver.waitUntil("the pack's stickers", () -> {
            // Each poll also runs the clock so the pager creates its pages.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                // The page counts only when the EmojiListF for that position has laid out 8
                // sticker cells.
                if (f instanceof EmojiListF && f.getArguments().getInt("position") == position && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.recyclerview)).getChildCount() == 8) {
                    page.add(f.getView());
                    return true;
                }
            }
            return false;
        });
        return page.get(0);
    }

    /** The single row of a one-row store page. */
    private static View row(AppCompatActivity screen) {
        return row(screen, 0);
    }

    private static View row(AppCompatActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The holder is null until the row is bound and laid out, so it is polled.
        AppDriver.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The coins left, in the app and on the server, and the store's mark of the item bought. */
    private void assertSpent(CoinStoreA store, int coins, int mark) {
        assertEquals(coins, SPrefsApi.getCoin(app));
        assertEquals(String.valueOf(coins), serverCoins());
        // The mark is checked on a freshly opened more page, which reloads the shop states.
        CoinStoreMoreA more = more(store);
        AppDriver.waitUntil("the store's mark", () -> more.findViewById(mark).getVisibility() == View.VISIBLE);
    }

    private String serverCoins() {
        // Reads the coin count the server reports for the current user, as a string.
        return RestClient.api().userResponse(uid, uid, SPrefsApi.getShell(app)).toBlocking().first().data.user.coin;
    }

    private void assertNotice(String come4, int coin, int totalCoin, String title, String msg, String button) {
        // The notice is started through Router and launched from the intent the application
        // recorded.
        Router.toCoinA(app, coin, totalCoin, come4);
        CoinA notice = AppDriver.launch(shadowOf(app).getNextStartedActivity());
        assertEquals(title, text(notice, R.id.coin_dialog_title));
        assertEquals(msg, text(notice, R.id.coin_msg));
        assertEquals(button, text(notice, R.id.coin_id_dialogdismiss));
        // The single button closes the notice.
        notice.findViewById(R.id.coin_id_dialogdismiss).performClick();
        assertTrue(notice.isFinishing());
    }

    /** The screen started the coin notice, which shows the message. */
    private static void assertNoticeStarted(Activity from, String msg) {
        CoinA notice = AppDriver.follow(from);
        assertEquals(msg, text(notice, R.id.coin_msg));
        // Nothing beyond the notice may have been started, which rules out a confirm screen.
        assertNull(shadowOf(from).peekNextStartedActivity());
    }
}
