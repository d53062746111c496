/*
 * Slides a view vertically over 300 ms with FastOutSlowInInterpolator. The distance is the view's
 * height plus 72dp, or 16dp when SDKVersionUtils.overAPI(20) is false. createAnimation11 moves the
 * view down and createAnimationUp11 moves it up. A true state animates from 0 to the offset, and
 * false animates from the offset back to 0.
 */
package so.nian.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;

public class AnimaUtils {
    /**
     * Holds only the most recently started animator; each call replaces it.
     */
    private static ObjectAnimator anim;

    public static void createAnimation11(Context context, View targetView, Boolean state) {
        // The height is read at call time, so a view not yet laid out gives a height of 0 and
        // moves by the margin alone.
        if (context == null || targetView == null) return;
        anim = ObjectAnimator.ofFloat(targetView, "translationY",
                state ? 0f : (targetView.getHeight()+(int)ScreenUtils.dp2px(context,SDKVersionUtils.overAPI(20)?72:16)), state ? ((targetView.getHeight()+(int)ScreenUtils.dp2px(context,SDKVersionUtils.overAPI(20)?72:16))) : 0f)
                .setDuration(300);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        anim.start();
    }

    public static void createAnimationUp11(Context context, View targetView, Boolean state) {
        if (context == null || targetView == null) return;
        int height = targetView.getHeight()+(int)ScreenUtils.dp2px(context,SDKVersionUtils.overAPI(20)?72:16);
        // The negated height makes translationY move the view above its resting place.
        anim = ObjectAnimator.ofFloat(targetView, "translationY",
                state ? 0f : (-height), state ? (-height) : 0f)
                .setDuration(300);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        anim.start();
    }
}
