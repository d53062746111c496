/*
 * Stand-in for recyclerview-animators' jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter:
 * items grow from half size to full size the first time they are shown.
 */
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    private static final float SCALE_FROM = .5f;

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "scaleX", SCALE_FROM, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", SCALE_FROM, 1f)
        };
    }
}
