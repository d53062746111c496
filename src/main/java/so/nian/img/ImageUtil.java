/*
 * Decodes bitmaps from files or resources, optionally downsampling them toward a target size, and
 * does the geometry for fitting one size into another. Sized loads first read only the image
 * bounds without allocating pixels, pick an integer sample factor from them, then decode again
 * with that factor. A zero target width or height decodes at full size instead. The bounds-only
 * decode also reports an image's width and height on its own.
 */
package so.nian.img;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class ImageUtil {
	
	/**
	 * Divides the shorter image side by its matching bound and rounds: a 4000×3000 image for
	 * 1000×1000 gives 3000 / 1000 = 3. Images within both bounds keep 1, and a rounded 0 is
	 * treated by BitmapFactory like 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int pw, int ph) {
	    final int outheight = options.outHeight;
	    final int outwidth = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (outheight > ph || outwidth > pw) {
	        if (outwidth > outheight) {
	            inSampleSize = Math.round((float) outheight / (float) ph);
	        } else {
	            inSampleSize = Math.round((float) outwidth / (float) pw);
	        }
	    }
	    return inSampleSize;
	}
	
    /**
     * Fits a w×h image inside pw×ph, keeping its aspect ratio, and centres it; e.g. 200×100 into
     * 100×100 gives height 50, top 25, bottom 75. The long products compare the two ratios without
     * dividing or overflowing, and when both w and h are 0 the full target rectangle is returned.
     */
    public static Rect calculateScaleRect(int w, int h, int pw, int ph){
        Rect rect = new Rect(0,0,pw,ph);
        if ((long) w * ph > (long) h * pw && w != 0){
            int newh = (int)(h * ((float)pw / w));
            rect.top = (ph - newh) / 2;
            rect.bottom = rect.top + newh;
        } else if (h != 0){
            int neww = (int) (w * ((float)ph / h));
            rect.left = (pw - neww) / 2;
            rect.right = rect.left + neww;
        }      
        return rect;
    }
	
	public static Bitmap loadBitmapFromFile(String file, int pw, int ph) {
	    Bitmap b = null;
	    
	    if (pw != 0 && ph != 0) {
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(file, options);
	
	        options.inSampleSize = calculateInSampleSize(options, pw, ph);
	        options.inInputShareable = true;
	        options.inPurgeable = true;
	        
	        options.inJustDecodeBounds = false;
	        b = BitmapFactory.decodeFile(file, options);
	    } else {
	    	b = BitmapFactory.decodeFile(file);
	    }
	    
	    return b;
	}
	
	public static Bitmap loadBitmapFromResource (Resources res, int resId, int pw, int ph){
		Bitmap b = null;
		
		if (pw != 0 && ph != 0) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);
			
			int inSampleSize = 1;
			final int outHeight = options.outHeight;
			final int outWidth = options.outWidth;
			
			// Same sampling rule as calculateInSampleSize.
			if (outHeight > ph || outWidth > pw) {
				if (outWidth > outHeight) {
					inSampleSize = Math.round((float)outHeight / ph);
				} else {
					inSampleSize = Math.round((float)outWidth / pw);
				}
			}
			
			options.inSampleSize = inSampleSize;
	        options.inInputShareable = true;
	        options.inPurgeable = true;
	        options.inJustDecodeBounds = false;
			b = BitmapFactory.decodeResource(res, resId, options);
		} else {
	    	b = BitmapFactory.decodeResource(res, resId);
	    }
	    
	    return b;
	}
	
	/**
	 *	返回int[2] 分别为 w和h 
	 */
	public static int[] calculateBitmapFromFile(String file, int [] size) {
		// Only bounds are decoded, so the given array is filled with width and height and is
		// itself returned; BitmapFactory sets both to -1 when the file cannot be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(file, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
		if (bm != null) {
			bm.recycle();
		}
		return size;
	}
}
