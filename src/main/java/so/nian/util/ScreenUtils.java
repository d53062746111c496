/*
 * Static helpers that measure the default display and size grid cells and image tiles for it.
 * getWidthNum reads the width in dp from getScreenRectDP and picks a column count of 3 to 6 from
 * the 410, 520 and 630 dp thresholds. getPadding combines that count with the pixel width from
 * getWidthPx and an 80 dp icon converted by convertDpToPx, then spreads the leftover space. dp2px
 * and sp2px go through TypedValue with the context's display metrics, while convertDpToPx scales
 * by the physical xdpi instead, so the two conversions can differ on one device. No state is kept
 * between calls.
 */
package so.nian.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	public static final int SCREEN_WIDTH_3 = 3;

	public static final int SCREEN_WIDTH_4 = 4;

	public static final int SCREEN_WIDTH_5 = 5;

	public static final int SCREEN_WIDTH_6 = 6;

	public static final int SCREEN_WIDTH_630 = 630;

	public static final int SCREEN_WIDTH_520 = 520;

	public static final int SCREEN_WIDTH_410 = 410;

	// 获得设备的宽像素（减去两侧留白）
	@SuppressWarnings("deprecation")
	public static int getWidth(Activity activity, final int paddingSide) {
		int srceenWidth = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		// Only one paddingSide amount is converted from dp and subtracted from the full display
		// width.
		int imagePadding = (int) ScreenUtils.dp2px(activity, paddingSide);
		return srceenWidth - imagePadding;
	}

	public static int getWidthPx(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		@SuppressWarnings("unused")
		int height = size.y;
		return width;
	}

	public static int[] getScreenRectDP(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// Dividing pixels by density gives dp; whatever the local names say, the array holds width
		// first and height second, so 1080x1920 px at density 3 gives {360, 640}.
		float horizontalMm = dm.heightPixels / dm.density;
		float verticalMm = dm.widthPixels / dm.density;
		return new int[] { (int) verticalMm, (int) horizontalMm };
	}

	public static int getWidthNum(Activity activity) {
		int[] rect = getScreenRectDP(activity);
		int num = 0;
		// Example: 360 dp wide gives 3 columns, 450 gives 4, 600 gives 5, and anything from 630 up
		// gives 6.
		if (rect[0] < SCREEN_WIDTH_410) {
			num = SCREEN_WIDTH_3;
		} else if (rect[0] < SCREEN_WIDTH_520) {
			num = SCREEN_WIDTH_4;
		} else if (rect[0] < SCREEN_WIDTH_630) {
			num = SCREEN_WIDTH_5;
		} else {
			num = SCREEN_WIDTH_6;
		}
		return num;
	}

	public static int getPadding(Activity activity) {
		int num = getWidthNum(activity);
		int wPx = getWidthPx(activity);
		int wIcon = 80;
		// The width left after num icons is split into (num + 1) * 2 equal parts; 1080 px with 3
		// columns and 80 dp at xdpi 480 (240 px each) gives (1080 - 720) / 8 = 45.
		return (wPx - num * convertDpToPx(activity, wIcon)) / ((num + 1) * 2);
	}

	public static int convertDpToPx(Activity activity, int dp) {
		return Math.round(dp
				* (activity.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public static float dp2px(Context context, float dp) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	public static float sp2px(Context context, float sp) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
		return px;
	}

	public static float getMultiImageWidth(int layoutWidth, int grip, int size) {
		float mLayoutWidth = 0F;
		// Sizes 2 and 4 use two columns, 3 and 5 or more use three, and zero or negative sizes
		// give 0. The division is done on ints before the float result, so 1000 px with grip 10
		// and size 3 gives 970 / 3 = 323.
		if (size == 1) {
			mLayoutWidth = layoutWidth - grip;
		} else if (size == 2) {
			mLayoutWidth = (layoutWidth - grip * 2) / 2;
		} else if (size >= 3) {
			if (size == 4) {
				mLayoutWidth = (layoutWidth - grip * 2) / 2;
			} else {
				mLayoutWidth = (layoutWidth - grip * 3) / 3;
			}
		}
		return mLayoutWidth;
	}
}
