/*
 * Loads images into ImageViews through Glide bound to a Context, catching and printing any
 * exception so a failed load never propagates. The constructor builds the current user's
 * head-image URL once, and loadRound compares each request against it. A match goes to the
 * circular loader, which turns disk caching off and keys the request on a signature read from
 * preferences, so a new signature forces a fresh load. loadRoundNoHolder instead decodes a bitmap
 * and hands it to BitmapEffect.mapLongBitmap before display.
 */
package so.nian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import so.nian.model.local.SharedPreferencesApi;

public class BitmapLoaderInActivity {

    private Context context;
    /**
     * Head-image URL for uid plus ".jpg", matched against request URLs by exact string equality.
     */
    private String myURL;

    public BitmapLoaderInActivity(Context context, String uid){
        this.context = context;
        this.myURL = Util.imageUrl(uid + ".jpg", Util.ImageType.Head);
    }

    public void loadCircleWithSinature(String urlStr, ImageView image, int default_resid){
        if(context != null) {
            // A non-empty stored path replaces urlStr as the source. Otherwise the given URL is
            // used.
            String urlInsp = SharedPreferencesApi.getHeadIamgeRealPath(context);
            try {
                Glide.with(context)
                        .load(!"".equals(urlInsp) ? urlInsp : urlStr)
                        .signature(new StringSignature(SharedPreferencesApi.getHeadSignature(context)))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
                        .placeholder(default_resid)
                        .into(image);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void loadRound(String urlStr, ImageView image, int default_resid, Transformation<Bitmap> bitmapTransformation) {
        if(context != null) {
            try {
                // A null urlStr throws here and is caught below, so nothing loads and no
                // placeholder is shown.
                if (urlStr.equals(myURL)) {
                    loadCircleWithSinature(urlStr, image, default_resid);
                } else {
                    Glide.with(context)
                            .load(urlStr)
                            .bitmapTransform(bitmapTransformation)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(default_resid)
                            .into(image);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void loadRoundNoHolder(String urlStr, final ImageView image, Transformation<Bitmap> bitmapTransformation){
        if(context != null && image != null) {
            try {
                // The view is not handed to Glide here, so no placeholder is set and Glide does
                // not size the request from the view.
                Glide.with(context)
                        .load(urlStr)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<Bitmap>(720, 720) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                image.setImageBitmap(null);
                                image.setImageBitmap(BitmapEffect.mapLongBitmap(bitmap));
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
