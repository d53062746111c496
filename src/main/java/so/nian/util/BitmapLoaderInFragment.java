/*
 * Fragment-scoped counterpart of BitmapLoaderInActivity: Glide requests are bound to the fragment,
 * while the head signature and bitmap pool are reached through fragment.getActivity(). Each load
 * method that matches a URL against the user's own head-image URL routes a match to a circular
 * loader that disables disk caching and keys on the stored signature. The other methods vary in
 * whether they apply a transformation, set a placeholder, or decode a bitmap for
 * BitmapEffect.mapLongBitmap. Every call catches and prints its exceptions.
 */
package so.nian.util;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import so.nian.model.local.SharedPreferencesApi;

public class BitmapLoaderInFragment {

    private Fragment fragment;
    private String myURL;

    /**
     * The head-image URL is built once here, so a later change of uid needs a new loader.
     */
    public BitmapLoaderInFragment(Fragment fragment, String uid) {
        this.fragment = fragment;
        this.myURL = Util.imageUrl(uid + ".jpg", Util.ImageType.Head);
    }

    /**
     * Unlike the Activity version, urlStr is always loaded as given, with no check for a stored
     * real path.
     */
    public void loadCircleWithSinature(String urlStr, ImageView image, int default_resid) {
        if (fragment != null) {
            try {
                Glide.with(fragment)
                        .load(urlStr)
                        .signature(new StringSignature(SharedPreferencesApi.getHeadSignature(fragment.getActivity())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(fragment.getActivity()).getBitmapPool()))
                        .placeholder(default_resid)
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same circular, signature-keyed, uncached load as loadCircleWithSinature, but with no
     * placeholder drawable set.
     */
    public void loadCircleWithSinatureNoHolder(String urlStr, ImageView image) {
        if (fragment != null) {
            try {
                Glide.with(fragment)
                        .load(urlStr)
                        .signature(new StringSignature(SharedPreferencesApi.getHeadSignature(fragment.getActivity())))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(fragment.getActivity()).getBitmapPool()))
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadRound(String urlStr, ImageView image, int default_resid, Transformation<Bitmap> bitmapTransformation) {
        if (fragment != null) {
            try {
                // Exact string match only, so a URL differing in any character takes the cached,
                // transformed branch.
                if (urlStr.equals(myURL)) {
                    loadCircleWithSinature(urlStr, image, default_resid);
                } else {
                    Glide.with(fragment)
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
        if (fragment != null && image != null) {
            try {
                // Decodes to a 720 by 720 target, then swaps the result through mapLongBitmap.
                Glide.with(fragment)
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

    /**
     * Like loadRound, but non-matching URLs are shown untransformed with full disk caching, while
     * a match still gets the circle crop.
     */
    public void loadRoundWithNoTrans(String urlStr, ImageView image, int default_resid){
        if (fragment != null) {
            try {
                if (urlStr.equals(myURL)) {
                    loadCircleWithSinature(urlStr, image, default_resid);
                } else {
                    Glide.with(fragment)
                            .load(urlStr)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(default_resid)
                            .into(image);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Combines the untransformed path with no placeholder; a match goes to
     * loadCircleWithSinatureNoHolder.
     */
    public void loadRoundWithNoTransHolder(String urlStr, ImageView image){
        if (fragment != null) {
            try {
                if (urlStr.equals(myURL)) {
                    loadCircleWithSinatureNoHolder(urlStr, image);
                } else {
                    Glide.with(fragment)
                            .load(urlStr)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
