/*
 * Wraps Glide loads into ImageViews, binding each request to the Context taken from the Fragment
 * or Activity it is given. Every load method returns early when the context or target view is
 * null. Each one catches exceptions thrown while the request is built and prints them through
 * ThrowableExtension instead of rethrowing. The variants differ in placeholder, bitmap
 * transformation, fade and a fixed-size bitmap target.
 */
package so.nian.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BitmapLoader{
    private Context context;
    private String myURL;

    public BitmapLoader(Fragment fragment,String url){
        // getContext() returns null while the fragment is detached; each load method then returns
        // without doing any work.
        this.context = fragment.getContext();
        this.myURL = url;
    }
    public BitmapLoader(Activity activity,String url){
        this.context = activity;
        this.myURL = url;
    }


    /**
     * Builds the same request chain as loadWithTransf; the transformation passed in decides the
     * shape.
     */
    public void loadCircle(String downloadUrl, final ImageView back, int placeholderRes, Transformation<Bitmap> transformation) {
        if(context==null || back==null) return;
        try {
            Glide.with(context).load(downloadUrl).bitmapTransform(transformation).placeholder(placeholderRes).into(back);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public void loadWithTransf(String path, ImageView back, int placeholderRes, Transformation<Bitmap> transformation) {
        if(context==null || back==null) return;
        try {
            Glide.with(context).load(path).bitmapTransform(transformation).placeholder(placeholderRes).into(back);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void loadWithTransfNofade(String path, ImageView back, int placeholderRes,Transformation<Bitmap> transformation) {
        if(context==null || back==null) return;
        try {
            // dontAnimate turns off Glide's default fade from the placeholder to the image.
            Glide.with(context).load(path).bitmapTransform(transformation).dontAnimate().placeholder(placeholderRes).into(back);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public void loadWithXY(String path, final ImageView back) {
        if(context==null || back==null) return;
        try {
            // The bitmap is decoded for a DOWNLOAD_IMG_WH by DOWNLOAD_IMG_WH target and delivered
            // to this callback instead of the view, so that it can be processed first.
            Glide.with(context).load(path).asBitmap().into(new SimpleTarget<Bitmap>(Const.DOWNLOAD_IMG_WH, Const.DOWNLOAD_IMG_WH) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    // Clearing the view first detaches the old bitmap before the result of
                    // BitmapEffect.mapLongBitmap is set.
                    back.setImageBitmap(null);
                    back.setImageBitmap(BitmapEffect.mapLongBitmap(bitmap));
                }
            });

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public void loadWithHolder(String path, ImageView back,int placeholderRes) {
        if(context==null || back==null) return;
        try {
            Glide.with(context).load(path).placeholder(placeholderRes).into(back);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void load(String path, final ImageView back) {
        if(context==null || back==null) return;
        try {
            // No placeholder or transformation is set, so Glide's defaults apply.
            Glide.with(context).load(path).into(back);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
