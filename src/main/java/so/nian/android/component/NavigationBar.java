/*
 * A RelativeLayout used as a top bar, with a title text and one optional view in each of a left
 * and a right slot. The title view is looked up once inflation finishes, so setTitle only works
 * after that. setLeftView and setRightView swap the view in a slot: they remove the old child and
 * add the new one at the matching edge, centred vertically. The text and image setters reuse the
 * current slot view only if this class created it and it is the right kind. Otherwise they build a
 * new view and install it through the slot setter. Then they set or clear clickability from the
 * listener argument.
 */
package so.nian.android.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import so.nian.android.R;
import so.nian.util.ScreenUtils;

/**
 * 顶部导航条
 */
public class NavigationBar extends RelativeLayout {
    /**
     * Identity marker put in the tag of each view this class creates. The reuse checks compare
     * tags by reference, so a view supplied by the caller never counts as built-in.
     */
    private static final Object NAVBAR_BUILTIN_VIEW = new Object();
    private TextView _textTitle;
    private View _viewLeft;
    private View _viewRight;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Before this runs, _textTitle is null and setTitle would fail.
        _textTitle = (TextView) findViewById(R.id.navbar_txt_title);
    }

    /**
     * 设置标题
     */
    public void setTitle(CharSequence title) {
        _textTitle.setText(title);
    }

    /**
     * 返回左边按钮
     */
    public View getLeftView() {
        return _viewLeft;
    }

    /**
     * 设置左边按钮
     */
    public void setLeftView(View view) {
        // Passing the view that is already installed does nothing. Passing null removes the
        // current view and leaves the slot empty.
        if (_viewLeft != view) {
            if (_viewLeft != null) {
                removeView(_viewLeft);
            }
            if (view != null) {
                addView(view, generateLayoutParams(false));
            }
            _viewLeft = view;
        }
    }

    /**
     * 设置左边按钮文字
     */
    public void setLeftText(CharSequence text, View.OnClickListener clickListener) {
        View view = _viewLeft;
        // A built-in text view is reused and given the text passed here; a caller-supplied view
        // is always replaced.
        if (!(view instanceof TextView) || view.getTag() != NAVBAR_BUILTIN_VIEW) {
            view = createText(text);
            setLeftView(view);
        } else {
            ((TextView) view).setText(text);
        }

        // A non-null listener also makes the view clickable. A null listener only turns
        // clickability off and does not detach a listener set earlier.
        if (clickListener != null) {
            view.setClickable(true);
            view.setOnClickListener(clickListener);
        } else {
            view.setClickable(false);
        }
    }

    /**
     * Image counterpart of setLeftText. It reuses the slot view only when that view is a built-in
     * ImageView.
     */
    public void setLeftImage(Drawable image, View.OnClickListener clickListener) {
        View view = _viewLeft;
        // Same reuse rule as the text variant: a reused built-in image view gets the new
        // drawable.
        if (!(view instanceof ImageView) || view.getTag() != NAVBAR_BUILTIN_VIEW) {
            view = createImage(image);
            setLeftView(view);
        } else {
            ((ImageView) view).setImageDrawable(image);
        }

        if (clickListener != null) {
            view.setClickable(true);
            view.setOnClickListener(clickListener);
        } else {
            view.setClickable(false);
        }
    }

    /**
     * 返回右边按钮
     */
    public View getRightView() {
        return _viewRight;
    }

    /**
     * 设置右边按钮
     */
    public void setRightView(View view) {
        // Same swap rule as setLeftView, but new views are aligned to the right edge.
        if (_viewRight != view) {
            if (_viewRight != null) {
                removeView(_viewRight);
            }
            if (view != null) {
                addView(view, generateLayoutParams(true));
            }
            _viewRight = view;
        }
    }

    /**
     * 设置右边按钮文字
     */
    public void setRightText(CharSequence text, View.OnClickListener clickListener) {
        View view = _viewRight;
        // Mirrors setLeftText, including updating the text when the built-in view is reused.
        if (!(view instanceof TextView) || view.getTag() != NAVBAR_BUILTIN_VIEW) {
            view = createText(text);
            setRightView(view);
        } else {
            ((TextView) view).setText(text);
        }

        if (clickListener != null) {
            view.setClickable(true);
            view.setOnClickListener(clickListener);
        } else {
            view.setClickable(false);
        }
    }

    public void setRightImage(Drawable image, View.OnClickListener clickListener) {
        View view = _viewRight;
        // Mirrors setLeftImage, including updating the drawable when the built-in view is
        // reused.
        if (!(view instanceof ImageView) || view.getTag() != NAVBAR_BUILTIN_VIEW) {
            view = createImage(image);
            setRightView(view);
        } else {
            ((ImageView) view).setImageDrawable(image);
        }

        if (clickListener != null) {
            view.setClickable(true);
            view.setOnClickListener(clickListener);
        } else {
            view.setClickable(false);
        }
    }

    /**
     * Builds params whose width is the bar height minus 8dp and whose height is the full bar
     * height. Each part is truncated to int before the subtraction. For example, a bar height of
     * 96px on a screen where 8dp is 16px gives an 80px wide by 96px tall slot.
     */
    private RelativeLayout.LayoutParams generateLayoutParams(boolean right) {
        int margin = (int) getResources().getDimension(R.dimen.navigationbar_height)
                - (int) ScreenUtils.dp2px(getContext(), 8.0f);
        int size = (int) getResources().getDimension(R.dimen.navigationbar_height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margin, size);
        // The flag picks which parent edge the view hugs. Both slots are also centred vertically.
        params.addRule(right ? RelativeLayout.ALIGN_PARENT_RIGHT
                : RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    /**
     * Built-in text views take the ui_text colour and carry the marker tag, so later text setters
     * can reuse them.
     */
    private TextView createText(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.ui_text));
        textView.setTag(NAVBAR_BUILTIN_VIEW);
        return textView;
    }

    private ImageView createImage(Drawable image) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(image);
        // CENTER_INSIDE scales the drawable down to fit the slot but never enlarges it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setTag(NAVBAR_BUILTIN_VIEW);
        return imageView;
    }
}
