package so.nian.android.component;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

/**
 * Wraps another RecyclerView adapter and supplies the animation base class with animators for each
 * item view. The animators grow the view from a starting scale up to full size on both axes,
 * starting from half size by default.
 */
public class ScaleBoundAdapter extends AnimationAdapter {
    private static final float DEFAULT_SCALE_FROM = .5f;
    private final float mFrom;

    public ScaleBoundAdapter(RecyclerView.Adapter adapter) {
        this(adapter, DEFAULT_SCALE_FROM);
    }

    public ScaleBoundAdapter(RecyclerView.Adapter adapter, float from) {
        super(adapter);
        mFrom = from;
    }

    @Override
    protected Animator[] getAnimators(View view) {
        // Both axes run from mFrom to 1.0 with ease-in-out timing. With the default 0.5, an item
        // starts at half its width and height and ends at full size.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{this.mFrom, 1.0f});
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{this.mFrom, 1.0f});
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());

        return new ObjectAnimator[]{scaleX, scaleY};
    }
}
