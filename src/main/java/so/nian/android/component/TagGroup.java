/*
 * Chips are plain TextView children, each laid out at its measured size, and getTags reads them
 * back from the child list, so the views themselves are the tag store. In the editable case the
 * EditText input is kept as the last child at all times: setTags removes and re-adds it, and
 * appendTag inserts before it. checkedTag holds the one chip marked for removal. onMeasure and
 * onLayout run the same left-to-right wrapping walk, so the height measured matches where the
 * children are placed.
 */
package so.nian.android.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import so.nian.android.R;
import so.nian.util.ScreenUtils;

/**
 * Tag chips that wrap onto new lines. A tap on a chip goes to the OnTagClickListener.
 *
 * The group with id dialogtagedit (the tag dialogs' editor) is editable: an input box after the
 * chips adds what is typed as a new tag on Enter, and a chip tapped twice is removed (the first
 * tap marks it). getTags also returns the typed text that was not yet confirmed.
 */
public class TagGroup extends ViewGroup {

    /**
     * Called on every chip tap, editable or not.
     */
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    /**
     * Used both between chips on a line and between lines.
     */
    private final int spacing;
    private final int chipPaddingH;
    private final int chipPaddingV;
    /**
     * Chip outline and text colour, and the fill of a checked chip.
     */
    private final int color;
    /**
     * Stays null unless the group has that id when it is constructed.
     */
    private EditText input;
    /**
     * The chip marked by the first tap; it is reset by setTags and when the chip is removed.
     */
    private TextView checkedTag;
    private OnTagClickListener onTagClickListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) ScreenUtils.dp2px(context, 8);
        chipPaddingH = (int) ScreenUtils.dp2px(context, 12);
        chipPaddingV = (int) ScreenUtils.dp2px(context, 4);
        color = getResources().getColor(R.color.primary);
        // The id here is the one read from XML attributes in the super constructor, so a group
        // created in code never gets an input box.
        if (getId() == R.id.dialogtagedit) {
            addInput();
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        // A null list is treated as empty.
        setTags(tags == null ? new String[0] : tags.toArray(new String[tags.size()]));
    }

    /**
     * Replaces all tags (no arguments: clears them); blank and repeated tags are left out. Typed
     * text that was not confirmed is dropped.
     */
    public void setTags(String... tags) {
        // This also detaches the input box, which is re-added below so that it ends up last.
        removeAllViews();
        checkedTag = null;
        // A null varargs array is handled like no arguments.
        if (tags != null) {
            for (String tag : tags) {
                appendTag(tag);
            }
        }
        if (input != null) {
            input.setText("");
            addView(input);
        }
    }

    public String[] getTags() {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child other than the input box is a chip TextView.
            if (child != input) {
                tags.add(((TextView) child).getText().toString());
            }
        }
        if (input != null) {
            String typed = input.getText().toString().trim();
            // Trimmed, and skipped if it repeats a chip: chips "a" and "b" with " c " typed give
            // a, b, c.
            if (typed.length() > 0 && !tags.contains(typed)) {
                tags.add(typed);
            }
        }
        return tags.toArray(new String[tags.size()]);
    }

    private boolean contains(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Chip texts are stored trimmed, so callers pass the trimmed tag.
            if (child != input && tag.equals(((TextView) child).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private void appendTag(String tag) {
        // Trimming comes before the duplicate check, so " a" counts as a repeat of "a".
        if (tag == null || tag.trim().length() == 0 || contains(tag.trim())) {
            return;
        }
        final TextView chip = new TextView(getContext());
        chip.setText(tag.trim());
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.setSingleLine(true);
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setPadding(chipPaddingH, chipPaddingV, chipPaddingH, chipPaddingV);
        // New chips always start unmarked.
        setChecked(chip, false);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChipClick(chip);
            }
        });
        // Focus (requestFocus on the group) should go to the input box, not to a chip.
        chip.setFocusable(false);
        // Chips go before the input box, which stays last.
        addView(chip, input != null && input.getParent() == this ? getChildCount() - 1 : getChildCount());
    }

    private void onChipClick(TextView chip) {
        if (input != null) {
            if (checkedTag == chip) {
                // Second tap on the marked chip removes it; a tap on another chip moves the mark
                // there instead.
                removeView(chip);
                checkedTag = null;
            } else {
                if (checkedTag != null) {
                    setChecked(checkedTag, false);
                }
                checkedTag = chip;
                setChecked(chip, true);
            }
        }
        // The listener gets the text even when this tap has just removed the chip.
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(chip.getText().toString());
        }
    }

    private void setChecked(TextView chip, boolean checked) {
        // Each chip gets its own drawable, so changing one chip's look leaves the others alone.
        chip.setBackground(chipBackground(color, checked));
        chip.setTextColor(checked ? Color.WHITE : color);
    }

    private GradientDrawable chipBackground(int strokeColor, boolean filled) {
        GradientDrawable d = new GradientDrawable();
        // A 16 dp radius gives rounded, pill-shaped chip ends.
        d.setCornerRadius(ScreenUtils.dp2px(getContext(), 16));
        d.setStroke((int) ScreenUtils.dp2px(getContext(), 1), strokeColor);
        d.setColor(filled ? strokeColor : Color.TRANSPARENT);
        return d;
    }

    private void addInput() {
        input = new EditText(getContext());
        input.setHint("添加标签");
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setSingleLine(true);
        // Makes the keyboard show a Done key, which the listener below handles.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setMinWidth((int) ScreenUtils.dp2px(getContext(), 96));
        input.setPadding(chipPaddingH, chipPaddingV, chipPaddingH, chipPaddingV);
        input.setBackground(chipBackground(Color.parseColor("#CCCCCC"), false));
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL arrives for Enter on a hardware keyboard. Blank or repeated text adds
                // nothing, but the box is cleared either way.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    appendTag(input.getText().toString());
                    input.setText("");
                    return true;
                }
                return false;
            }
        });
        // Added in the constructor while the group has no other children, so it starts as the only
        // child.
        addView(input);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Meaningful only when the width is bounded.
        int maxRight = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A child wraps only if it is not first on its line, so a chip wider than the line
            // sits alone on it instead of leaving an empty line. With an UNSPECIFIED width
            // everything stays on one line.
            if (widthMode != MeasureSpec.UNSPECIFIED && x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // widest is the furthest right edge reached, padding included, before the right
            // padding is added below.
            widest = Math.max(widest, x + w);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // EXACTLY uses the given width; otherwise the content width, capped below for AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : widest + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        // Top of the last line plus that line's height.
        int height = y + lineHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the actual width given, with the same wrap rule as onMeasure so that rows land
        // where the height was measured.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // Coordinates are relative to this group, with padding already in x and y.
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
