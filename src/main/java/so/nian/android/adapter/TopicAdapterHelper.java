package so.nian.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import so.nian.util.IntUtils;
import so.nian.util.TimeUtils;

/**
 * Binds the parts that topic and answer rows share: the vote buttons, the time and the content.
 * Content markup tokens, "<image:NAME w:W h:H>" and "<dream:ID>", are drawn as the bitmaps that the
 * screen keeps in images under the whole token (a picture, or a dream card it drew itself); a token
 * whose bitmap has not arrived yet is drawn empty until the next bind.
 */
public class TopicAdapterHelper {
    private static final Pattern PATTERN_IMAGE = Pattern.compile("<image:[a-z0-9._]* w:[0-9.]* h:[0-9.]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern PATTERN_DREAM = Pattern.compile("<dream:[0-9]*>");

    private Activity activity;
    private HashMap<String, Bitmap> images;
    private int topImageWidth;

    public TopicAdapterHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * images is the screen's own map, read at each setContent. Pictures are drawn topImageWidth
     * wide; dream cards are drawn at their own size (the screens make them topImageWidth wide). The
     * screen width is not needed for drawing.
     */
    public TopicAdapterHelper(Activity activity, HashMap<String, Bitmap> images, int topImageWidth, int screenWidth) {
        this.activity = activity;
        this.images = images;
        this.topImageWidth = topImageWidth;
    }

    /**
     * vote is the user's own vote: 1 up, -1 down, 0 none.
     */
    public void setUpSelected(Button up, Button down, int vote) {
        up.setSelected(vote > 0);
        down.setSelected(vote < 0);
    }

    /**
     * Shows the score, likes minus dislikes, on the up button: 12345 gives "1w", 2500 gives "2k".
     */
    public void setVote(String likeCount, String dislikeCount, Button up) {
        int all = IntUtils.parse(likeCount) - IntUtils.parse(dislikeCount);
        String ret;
        if (all > 10000) {
            ret = (all / 10000) + "w";
        } else if (all > 1000) {
            ret = (all / 1000) + "k";
        } else {
            ret = "" + all;
        }
        up.setText(ret);
    }

    /**
     * time is in unix seconds.
     */
    public void setTime(TextView tv, String time) {
        tv.setText(TimeUtils.getTimeStr(time));
    }

    public void setContent(TextView tv, String content) {
        if (content == null) {
            content = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        Matcher matcher = PATTERN_IMAGE.matcher(content);
        while (matcher.find()) {
            setImage(builder, matcher.group(), matcher.start(), matcher.end(), false);
        }
        matcher = PATTERN_DREAM.matcher(content);
        while (matcher.find()) {
            setImage(builder, matcher.group(), matcher.start(), matcher.end(), true);
        }
        tv.setText(builder);
    }

    private void setImage(SpannableStringBuilder builder, String token, int start, int end, boolean dream) {
        Bitmap bitmap = images == null ? null : images.get(token);
        Drawable drawable;
        if (bitmap == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
            drawable.setBounds(0, 0, 0, 0);
        } else if (dream) {
            drawable = new BitmapDrawable(activity.getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            drawable = new BitmapDrawable(activity.getResources(), bitmap);
            drawable.setBounds(0, 0, topImageWidth, topImageWidth * bitmap.getHeight() / bitmap.getWidth());
        }
        builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
