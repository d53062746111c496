/*
 * onMeasure turns the text into paragraphs of code points, chooses how many characters a column
 * holds, and stores the result as column lists in columns; onDraw only reads those lists, so what
 * is drawn is whatever the last measure pass produced. Every column slot is one measured
 * wide-character width plus half of it as a gap, and every row is the font's ascent-to-descent
 * height. Column 0 sits against the right padding edge and each later column is one slot further
 * left.
 */
package so.nian.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text: the characters run top to bottom in columns that follow each other from right to
 * left; a line break starts a new column. Text, size, colour and padding are set as on any
 * TextView. A column is as tall as the view allows; when the height is free (wrap_content in a
 * scroll view) it holds up to 12 characters, more only if the columns would not fit the width.
 */
public class PlumbTextView extends TextView {
    /**
     * Used only when the height spec is UNSPECIFIED.
     */
    private static final int DEFAULT_COLUMN_CHARS = 12;

    /**
     * Written by onMeasure and read by onDraw; the entries are subList views of the lists that
     * paragraphs() built, and nothing changes those lists afterwards.
     */
    private final List<List<String>> columns = new ArrayList<List<String>>();

    public PlumbTextView(Context context) {
        super(context);
    }

    public PlumbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlumbTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width of one CJK character, rounded up, used as the slot width for every character; narrower
     * glyphs are centred in it.
     */
    private int charWidth() {
        return (int) Math.ceil(getPaint().measureText("中"));
    }

    /**
     * ascent is negative, so descent - ascent is the full line height: ascent -30.2 and descent
     * 7.9 give ceil(38.1) = 39.
     */
    private int charHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Integer division: a 15 px character gives a 7 px gap.
     */
    private int columnGap() {
        return charWidth() / 2;
    }

    /**
     * The text's paragraphs, each split into its characters (code points).
     */
    private List<List<String>> paragraphs() {
        List<List<String>> result = new ArrayList<List<String>>();
        CharSequence text = getText();
        // The limit -1 keeps trailing empty strings, so "ab\n" gives two paragraphs, the second
        // empty; null text gives one empty paragraph.
        String[] lines = (text == null ? "" : text.toString()).split("\n", -1);
        for (String line : lines) {
            List<String> chars = new ArrayList<String>();
            int i = 0;
            while (i < line.length()) {
                // Steps by code point, so a surrogate pair stays one character.
                int next = line.offsetByCodePoints(i, 1);
                chars.add(line.substring(i, next));
                i = next;
            }
            result.add(chars);
        }
        return result;
    }

    private int countColumns(List<List<String>> paragraphs, int rows) {
        int count = 0;
        for (List<String> p : paragraphs) {
            // Ceiling division, with an empty paragraph still taking one column: 25 characters at
            // 12 rows give (25 + 11) / 12 = 3.
            count += Math.max(1, (p.size() + rows - 1) / rows);
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        List<List<String>> paragraphs = paragraphs();
        // Starts at 1 so that rows is at least 1 even when every paragraph is empty.
        int longest = 1;
        for (List<String> p : paragraphs) {
            longest = Math.max(longest, p.size());
        }
        int charH = charHeight();
        int columnW = charWidth() + columnGap();
        int padV = getPaddingTop() + getPaddingBottom();
        int padH = getPaddingLeft() + getPaddingRight();

        int rows;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // A bounded height fixes the rows to as many as fit: 400 px minus 20 px padding at 39
            // px per row gives 9. The inner max guards against a zero height.
            rows = Math.max(1, (MeasureSpec.getSize(heightMeasureSpec) - padV) / Math.max(1, charH));
        } else {
            rows = Math.min(DEFAULT_COLUMN_CHARS, longest);
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                // n columns take n * columnW - gap, so the gap is added back before dividing:
                // width 300, padding 20, gap 7 and columnW 22 give (300 - 20 + 7) / 22 = 13.
                int maxColumns = Math.max(1, (MeasureSpec.getSize(widthMeasureSpec) - padH + columnGap()) / columnW);
                // Grows the columns by one character at a time until they fit; at longest every
                // paragraph takes one column, so the loop ends there even if they still overflow.
                while (rows < longest && countColumns(paragraphs, rows) > maxColumns) {
                    rows++;
                }
            }
        }

        columns.clear();
        for (List<String> p : paragraphs) {
            if (p.isEmpty()) {
                // Keeps a blank line as an empty column; the loop below adds nothing for it.
                columns.add(p);
            }
            for (int start = 0; start < p.size(); start += rows) {
                columns.add(p.subList(start, Math.min(p.size(), start + rows)));
            }
        }
        int usedRows = 0;
        for (List<String> column : columns) {
            usedRows = Math.max(usedRows, column.size());
        }

        // The last column has no gap after it, hence the subtraction.
        int width = padH + Math.max(0, columns.size() * columnW - columnGap());
        // Height follows the tallest column actually built, which can be shorter than rows.
        int height = padV + usedRows * charH;
        // resolveSize takes the EXACTLY size, or caps the result at the AT_MOST size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Set on each draw so that colour state lists follow the current state.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Paint.FontMetrics fm = paint.getFontMetrics();
        int charW = charWidth();
        int charH = charHeight();
        int columnW = charW + columnGap();
        int right = getWidth() - getPaddingRight();
        for (int c = 0; c < columns.size(); c++) {
            // Slot c spans from right - (c + 1) * columnW + gap to right - c * columnW; the centre
            // is half a character in from its right edge.
            float centerX = right - c * columnW - charW / 2f;
            List<String> column = columns.get(c);
            for (int r = 0; r < column.size(); r++) {
                String ch = column.get(r);
                // -ascent moves from the top of the row to the baseline; each glyph is centred by
                // its own measured width.
                float baseline = getPaddingTop() + r * charH - fm.ascent;
                canvas.drawText(ch, centerX - paint.measureText(ch) / 2f, baseline, paint);
            }
        }
    }
}
