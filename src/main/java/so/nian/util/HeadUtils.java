/*
 * Loads avatars, local images and covers into ImageViews through Glide. Each method returns
 * quietly when there is no Context and prints any exception thrown while the request starts. load
 * and loadlocal apply the given bitmap transformation and show a placeholder resource while
 * loading; setCover decodes the cover as a bitmap and shows the default cover drawable when the
 * URL is empty.
 */
package so.nian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import so.nian.android.R;

public class HeadUtils {

	public static void load(final Context context, final ImageView imageView, String uid, String imageUid,
			int res, Transformation<Bitmap> transf) {
		if (context == null)
			return;
		try {

			// Only imageUid goes into the head URL; uid is not read here.
			Glide.with(context).load(URLUtils.getHead(imageUid)).bitmapTransform(transf).placeholder(res)
		.into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void loadlocal(Context context, ImageView imageView, String localImage, int res, Transformation<Bitmap> transf){
		if (context == null)
			return;
		try {
			Glide.with(context).load(localImage).bitmapTransform(transf).placeholder(res)
					.into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCover(Context ctx, final ImageView imageView, String coverURL){
		// A null coverURL is not equal to "", so it takes the Glide branch and is passed to
		// URLUtils.getCover.
		if(!"".equals(coverURL)) {
			if (ctx != null) {
				try {
					Glide.with(ctx).load(URLUtils.getCover(coverURL))
							.asBitmap()
							.into(new SimpleTarget<Bitmap>(720, 720) {
								@Override
								public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
									if(this != null)
										imageView.setImageBitmap(bitmap);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			imageView.setImageResource(R.drawable.default_cover);
		}
	}

}
