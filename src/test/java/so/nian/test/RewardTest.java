package so.nian.test;

import android.view.View;
import android.widget.CompoundButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.mvp.views.fragments.BuyRewardF;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rewarding a step's author: the reward picked on the step card, paid with Alipay or WeChat Pay,
 * whose SDKs are not on the device here, so nothing is paid or credited.
 */
@RunWith(NianTestRunner.class)
public class RewardTest {

    /** Picks the reward at the position (r01..r06) from the step card and returns its pay dialog. */
    private static View payDialog(DreamStepsA page, int reward) {
        View button = StepData.card(page, R.id.reward);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The pop-up's bounce replays for ever (every ten seconds): from here frames are drawn only
        // as the clock goes on, as on a device, not all at once whenever the looper idles (which
        // then never ends).
        ShadowChoreographer.setPaused(true);
        button.performClick();
        AppDriver.popup().findViewById(reward).performClick();
        AppDriver.waitWithClock("the pay dialog", () -> page.getSupportFragmentManager().findFragmentByTag("buyreward") != null
                && page.getSupportFragmentManager().findFragmentByTag("buyreward").getView() != null);
        return page.getSupportFragmentManager().findFragmentByTag("buyreward").getView();
    }

    @Test
    public void aRewardPaidWithWeChatGetsItsOrderAndEndsWithoutWeChat() {
        StepData.throughTheGuide();
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "第一次做面包");
        String[] reader = StepData.user("reader");
        DreamStepsA page = StepData.dreamPage(step[0]);

        View dialog = payDialog(page, R.id.r03);
        assertTrue(AppDriver.texts(dialog).containsAll(List.of("奖励", "咖啡", "¥ 5")));
        dialog.findViewById(R.id.wxpay).performClick();
        assertTrue(((CompoundButton) dialog.findViewById(R.id.cboxwx)).isChecked());
        dialog.findViewById(R.id.cancel).performClick();

        AppDriver.waitWithClock("WeChat Pay to be found missing", () -> "微信版本过低，建议升级".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pb).getVisibility());
        assertCreditsNothing(author, reader, step);
    }

    @Test
    public void withoutAnAlipayAccountNoRewardIsPaid() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "跑完了半马");
        String[] reader = StepData.user("reader");
        DreamStepsA page = StepData.dreamPage(step[0]);

        View dialog = payDialog(page, R.id.r01);
        assertTrue(AppDriver.texts(dialog).containsAll(List.of("棒棒糖", "¥ 0.5")));
        assertTrue(((CompoundButton) dialog.findViewById(R.id.cboxali)).isChecked());
        dialog.findViewById(R.id.cancel).performClick();

        AppDriver.waitWithClock("the missing Alipay account", () -> "没有发现可用的支付宝账户".equals(ShadowToast.getTextOfLatestToast()));
        assertCreditsNothing(author, reader, step);
    }

    @Test
    public void aWritersOwnStepOffersNoReward() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "整理了书架");

        assertEquals(View.GONE, StepData.card(StepData.dreamPage(step[0]), R.id.reward).getVisibility());
    }

    /** The author's balance, the step's rewards and its comments show no reward. */
    private static void assertCreditsNothing(String[] author, String[] reader, String[] step) {
        assertEquals(0, RestClient.api().balance(author[0], author[0], author[1]).toBlocking().first().getData().getBalance());
        assertTrue(RestClient.api().likedUser(step[1], "1", reader[0], reader[1]).toBlocking().first().data.isEmpty());
        assertTrue(StepData.comments(reader, step).isEmpty());
    }
}
