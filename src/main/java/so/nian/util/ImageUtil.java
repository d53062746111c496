/*
 * Decodes bitmaps from files or resources, reading the bounds first to choose a subsampling
 * factor, and works out image sizes and centred fitting rectangles. loadBitmapFromFile uses
 * calculateInSampleSize, while loadBitmapFromResource repeats the same arithmetic inline, so a
 * change to one should be copied to the other. calculateBitmapFromFile and
 * calculateBitmapSizeFromPath read only width and height and decode no pixels.
 */
package so.nian.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class ImageUtil {

	/**
	 * Divides the shorter side by its requested size and rounds. A 4000x3000 image asked for
	 * 1000x1000 gives round(3000/1000) = 3, which the decoder rounds down to a power of two, 2. An
	 * image within both limits keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		final int width = options.outWidth;
		final int height = options.outHeight;
		int sampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				sampleSize = Math.round((float) height / reqHeight);
			}else {
				sampleSize = Math.round((float) width / reqWidth);
			}
		}
		return sampleSize;
	}

	/**
	 * Fits the picture inside the destination, keeping its aspect ratio and centring it. For a
	 * 200x100 picture in 100x100: height = 100/200*100 = 50, top = 25, giving Rect(0, 25, 100,
	 * 75). If both picture sizes are 0, the full destination is returned.
	 */
	public static Rect calculateScaleRect(int picWidth, int picHeight, int desWidth, int desHeight) {
		Rect rect = new Rect(0, 0, desWidth, desHeight);
		// The sides are multiplied as long so that large sizes cannot overflow int.
		if ((long) picWidth * desHeight > (long) picHeight * desWidth && picWidth != 0) {
			int height = (int) ((float) desWidth / (float) picWidth * picHeight);
			rect.top = (desHeight - height) / 2;
			rect.bottom = rect.top + height;
			return rect;
		} else if (picHeight != 0) {
			int width = (int) ((float) desHeight / (float) picHeight * picWidth);
			rect.left = (desWidth - width) / 2;
			rect.right = rect.left + width;
		}

		return rect;
	}

	public static Bitmap loadBitmapFromFile(String pathName, int reqWidth,
			int reqHeight) {
		Bitmap bitmap = null;
		// A 0 for either requested size decodes at full resolution.
		if (reqWidth == 0 || reqHeight == 0) {
			bitmap = BitmapFactory.decodeFile(pathName);
		} else {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// These are deprecated hints that newer platforms ignore.
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(pathName, options);
		}
		return bitmap;
	}

	public static Bitmap loadBitmapFromResource(Resources resources,
			final int resourceId, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		if (reqWidth == 0 || reqHeight == 0) {
			bitmap = BitmapFactory.decodeResource(resources, resourceId);
		} else {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resourceId, options);
			int sampleSize = 1;
			final int height = options.outHeight;
			final int width = options.outWidth;

			if (height > reqHeight || width > reqWidth) {
				if (width > height) {
					sampleSize = Math.round((float) height / reqHeight);
				}else {
					sampleSize = Math.round((float) width / reqWidth);
				}
			}
			options.inSampleSize = sampleSize;

			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeResource(resources, resourceId,
					options);
		}
		return bitmap;
	}

	/**
	 * Fills sizes[0] with the width and sizes[1] with the height and returns the same array; a
	 * file that cannot be decoded gives -1 for both.
	 */
	public static int[] calculateBitmapFromFile(String pathName, int[] sizes) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

		sizes[0] = options.outWidth;
		sizes[1] = options.outHeight;

		if (bitmap != null) {
			bitmap.recycle();
		}

		return sizes;
	}

	/**
	 * Reads the same bounds as calculateBitmapFromFile but returns them in a new two-element
	 * array.
	 */
	public static int[] calculateBitmapSizeFromPath(String filePath) {
		int[] screenSize = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		screenSize[0] = options.outWidth;
		screenSize[1] = options.outHeight;
		return screenSize;
	}
}
