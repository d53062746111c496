package so.nian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ScrollView;

public class BitmapEffect {

    /**
     * Longest side a bitmap may have and still be drawn by a hardware-accelerated view (the
     * usual texture size limit).
     */
    private static final int MAX_TEXTURE_SIZE = 4096;

    /**
     * Scales a long (or wide) bitmap down so that neither side is over 4096 px and it can still be
     * drawn; smaller bitmaps are returned unchanged.
     */
    public static Bitmap mapLongBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longest = Math.max(w, h);
        if (longest <= MAX_TEXTURE_SIZE) {
            return bitmap;
        }
        float scale = (float) MAX_TEXTURE_SIZE / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * A copy with corners rounded by the given radius in px.
     */
    public static Bitmap createRoundImage(Bitmap bitmap, int px) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), px, px, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The centre square of the bitmap scaled to 40dp a side (120 px on a 3x screen), the size of
     * the dream cover in the topic dream cards.
     */
    public static Bitmap mapScale120(Bitmap bitmap, Context context) {
        int side = Math.max(1, (int) ScreenUtils.dp2px(context, 40));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int crop = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(bitmap, (w - crop) / 2, (h - crop) / 2, crop, crop);
        return Bitmap.createScaledBitmap(square, side, side, true);
    }

    /**
     * Scales the bitmap down, keeping its ratio, so that it is at most maxH high; a lower bitmap
     * is returned unchanged.
     */
    public static Bitmap mapScaleBy(Bitmap bitmap, int maxH) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (maxH <= 0 || h <= maxH) {
            return bitmap;
        }
        int newW = Math.max(1, Math.round((float) w * maxH / h));
        return Bitmap.createScaledBitmap(bitmap, newW, maxH, true);
    }

    /**
     * A black silhouette: every pixel black, keeping its alpha.
     */
    public static Bitmap getBlack(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * A greyscale copy.
     */
    public static Bitmap getGray(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * The whole content of the scroll view, also the part scrolled out of sight, drawn on its
     * background (white when it has none). Returns null when there is nothing to draw or the
     * bitmap does not fit in memory.
     */
    public static Bitmap getScrollViewBitmap(ScrollView scrollView) {
        if (scrollView == null || scrollView.getChildCount() == 0) {
            return null;
        }
        View child = scrollView.getChildAt(0);
        int w = scrollView.getWidth();
        int h = child.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        Drawable background = scrollView.getBackground();
        if (background != null) {
            Rect bounds = background.copyBounds();
            background.setBounds(0, 0, w, h);
            background.draw(canvas);
            background.setBounds(bounds);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        child.draw(canvas);
        return bitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
