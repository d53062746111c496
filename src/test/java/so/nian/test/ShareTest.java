/*
 * Robolectric tests of the screen that turns a step into a card image. Each test makes users and a
 * step on the server through StepData, then opens the card screen from the step card's pop-up menu
 * on the dream page and checks the card's text and right-hand button. One test follows the share
 * button to the share sheet and clicks each of the three targets in turn. The other test saves a
 * check-in card and checks the PNG left in FileUtils.getSaveDir().
 */
package so.nian.test;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.MultiPhotoF;
import so.nian.android.main.SharesA;
import so.nian.android.main.StepShareCardA;
import so.nian.android.main.ShareA;
import so.nian.util.FileUtils;
import so.nian.views.activities.DreamStepsA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A step's card image: shared to WeChat, QQ or Weibo (not installed here), or saved. */
@RunWith(NianTestRunner.class)
public class ShareTest {

    /** The device's shared storage, where the cards are saved, is there. */
    @Before
    public void storageMounted() {
        // Runs before each test, because both tests expect a non-empty image file under the save
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the card screen from the step card's menu item on the dream page. */
    private static StepShareCardA cardFromMenu(String dream, String item) {
        // dreamPage returns only once a step card is on screen, so the menu button found next
        // belongs to a loaded card.
        DreamStepsA page = StepData.dreamPage(dream);
        StepData.card(page, R.id.more).performClick();
        // The pop-up item is picked by its title, so callers pass the menu text exactly as shown.
        AppDriver.clickPopupItem(item);
        // follow returns the activity that the dream page started, which is the card screen here.
        return AppDriver.follow(page);
    }

    /**
     * Casts without checking, so the id must name a TextView on the card.
     */
    private static String text(StepShareCardA card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void aSharedStepBecomesACardImageThatEachShareTargetTakes() {
        // Only the share test goes through the guide: the existing note on
        // StepData.throughTheGuide says the guide is what fetches the share SDK keys.
        StepData.throughTheGuide();
        String[] author = StepData.user("author");
        // The image path is built from the author's uid, for example "12_1.jpg" for uid 12, and
        // the size is sent as strings.
        String[] step = StepData.step(author, "山顶的日出", "5", "[{\"path\":\"" + author[0] + "_1.jpg\",\"width\":\"720\",\"height\":\"480\"}]");
        // A second sign-in makes the reader the app's user, so the card is opened by someone other
        // than the step's author.
        StepData.user("reader");
        StepShareCardA card = cardFromMenu(step[0], "分享");

        assertEquals("山顶的日出", text(card, R.id.content));
        assertEquals("分享", text(card, R.id.btn_right));
        // The step's images appear on the card through a MultiPhotoF placed in R.id.multi_photo.
        assertTrue(card.getSupportFragmentManager().findFragmentById(R.id.multi_photo) instanceof MultiPhotoF);
        card.findViewById(R.id.shareyes).performClick();
        // Peeking leaves the started intent queued, so getNextStartedActivity on the next line can
        // still take it.
        AppDriver.waitWithClock("the share sheet", () -> shadowOf(card).peekNextStartedActivity() != null);

        Intent sheet = shadowOf(card).getNextStartedActivity();
        assertEquals(SharesA.class.getName(), sheet.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison instead of passing by chance.
        assertEquals(ShareA.SHARETYPE_IMG, sheet.getIntExtra("shareType", -1));
        File image = new File(sheet.getStringExtra("image"));
        assertTrue("the card image " + image, image.length() > 0);
        // The paths are compared as plain strings, so the image must sit directly in the save
        // directory and not in a subfolder.
        assertEquals(FileUtils.getSaveDir(), image.getParent());
        // Each target gets a fresh SharesA launched from the same intent, because clicking a
        // target finishes that sheet.
        for (int target : new int[]{R.id.shares_wx, R.id.shares_qq, R.id.shares_wb}) {
            // The count is taken before each click, so any toast a target shows, such as a
            // complaint about the image, makes the later comparison fail.
            int toasts = ShadowToast.shownToastCount();
            SharesA shares = AppDriver.launch(sheet);
            shares.findViewById(target).performClick();
            // Idling the main looper runs the work the click posted before finishing and toasts
            // are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shares.isFinishing());
            assertEquals("no complaint about the image", toasts, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void aCheckInIsSavedAsACardWithItsDate() {
        String[] author = StepData.user("author");
        String[] step = StepData.step(author, "", "1", "");
        // lastdate is read back from the server in epoch seconds, the same value the card renders
        // and the saved file is named after.
        String time = RestClient.api().dreamSteps(step[0], "1", "desc", author[0], author[1]).toBlocking().first()
                .data.steps.get(0).lastdate;
        StepShareCardA card = cardFromMenu(step[0], "保存图片");

        // Pattern, locale and the GMT+8 zone must match what the card prints. For example,
        // lastdate "1500000000" gives 1500000000000 ms, which formats as "17 07 14".
        SimpleDateFormat date = new SimpleDateFormat("YY MM dd", Locale.ENGLISH);
        date.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // parseLong and the long multiply keep second counts like these from overflowing an int.
        assertEquals(date.format(new Date(Long.parseLong(time) * 1000)), text(card, R.id.content));
        assertEquals("保存", text(card, R.id.btn_right));
        card.findViewById(R.id.shareyes).performClick();
        // Waiting with the clock until the screen finishes covers the save, which ends by closing
        // the card screen.
        AppDriver.waitWithClock("the card to be saved", card::isFinishing);

        assertEquals("保存好了，放在 " + FileUtils.getSaveDir() + " 。", ShadowToast.getTextOfLatestToast());
        // File.length() is 0 for a missing file, so this check fails both when no file was written
        // and when the file is empty.
        assertTrue(new File(FileUtils.getSaveDir(), time + ".png").length() > 0);
    }
}
