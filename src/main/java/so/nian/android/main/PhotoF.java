/*
 * Shows one photo full-screen from a URL and an integer type passed in its arguments. newInstance
 * stores both in the arguments Bundle, and onViewCreated reads them back and takes one of two
 * paths. A URL containing "gif" goes to the Fresco view and plays as an animation. Any other URL
 * is fetched through Glide: type 1 shows the full image in the zoom view at once, while types 2 to
 * 5 show a smaller variant first and then loadImage swaps in the full image. The spinner, the zoom
 * view and the animated view change visibility across these callbacks, and tapping the background
 * leaves the screen.
 */
package so.nian.android.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import so.nian.android.R;
import so.nian.android.component.ZoomImageView;
import so.nian.util.BitmapEffect;
import so.nian.util.Util;

public class PhotoF extends Fragment {
    private ZoomImageView iv;

    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";

    @BindView(R.id.loading) ProgressBar loading;

    private RelativeLayout parentlayout;
    private SimpleDraweeView gif;

    /**
     * Keeps url and type in the arguments Bundle rather than in fields, so they come back when the
     * system re-creates the fragment.
     */
    public static PhotoF newInstance(String url, int type) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putInt(KEY_TYPE, type);
        PhotoF fragment = new PhotoF();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assumes the fragment came from newInstance; without arguments getArguments returns null and
     * this call throws.
     */
    private String getURL() {
        return getArguments().getString(KEY_URL);
    }

    /**
     * getInt yields 0 when the key is missing, and 0 matches none of the type branches below.
     */
    private int getType() {
        return getArguments().getInt(KEY_TYPE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photof, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv = (ZoomImageView) view.findViewById(R.id.iv);
        gif = (SimpleDraweeView) view.findViewById(R.id.gif);
        gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The spinner stays visible until a bitmap arrives or a load fails.
        loading.setVisibility(View.VISIBLE);
        parentlayout = (RelativeLayout) view.findViewById(R.id.parentlayout);
        parentlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        final String url = getURL();
        if (url != null) {
            final int type = getType();
            // pick the thumbnail size variant for the preview
            String tempUrl = "";
            // Example: type 2 with "a.jpg!large" gives "a.jpg!256xx". A URL without "!large"
            // passes through replace unchanged. Type 1 keeps the full URL.
            if (type == 1) {
                tempUrl = url;
            } else if (type == 2) {
                tempUrl = url.replace("!large","!256xx");
            } else if (type == 3){
                tempUrl = url.replace("!large","!168xx");
            } else if (type == 4){
                tempUrl = url.replace("!large","!168x2");
            } else if (type == 5){
                tempUrl = url.replace("!large","!168x3");
            }

            // indexOf > 0 finds "gif" anywhere except at index 0, so a URL that starts with it
            // takes the still-image path.
            if (url.indexOf("gif") > 0) {
                Toast.makeText(getActivity(),"动图加载中...",Toast.LENGTH_SHORT).show();

                loading.setVisibility(View.GONE);
                gif.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                // Replaces the listener set earlier, so on this path a tap finishes the activity
                // instead of calling onBackPressed.
                gif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });

                // Strips all four suffixes so Fresco fetches the bare URL; for example
                // "x.gif!large" becomes "x.gif".
                String urlChange = url.replace("!large","").replace("!head","").replace("!dream","").replace("!step","");
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(urlChange)
                        .setAutoPlayAnimations(true).build();
                gif.setController(controller);
            } else if (!"".equals(tempUrl)) {
                // The zoom view stays hidden until a bitmap arrives; for types 2 to 5 the preview
                // appears in the animated view first.
                iv.setVisibility(View.GONE);
                Glide.with(PhotoF.this)
                        .load(tempUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>(720, 720) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                // Type 1 already fetched the full URL, so it goes straight to the
                                // zoom view; the other types show the preview and then start the
                                // full-size load.
                                if (type == 1) {
                                    loading.setVisibility(View.GONE);
                                    iv.setVisibility(View.VISIBLE);
                                    gif.setVisibility(View.GONE);
                                    // Setting null first makes the view drop its earlier bitmap
                                    // before the new one is set.
                                    iv.setImageBitmap(null);
                                    iv.setImageBitmap(BitmapEffect.mapLongBitmap(bitmap));
                                } else {
                                    gif.setImageBitmap(bitmap);
                                    // Passes the original url, not tempUrl, so this second load
                                    // fetches the "!large" version.
                                    loadImage(url);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                loading.setVisibility(View.GONE);
                                Util.showToast(getActivity(), "图片加载失败");
                            }
                        });
            }
        } else {
            Util.showToast(getActivity(), "未获取到图片资源");
        }
    }

    /**
     * Second stage for types 2 to 5. On success it clears and hides the preview and shows the full
     * bitmap in the zoom view. On failure the preview stays visible, and only the spinner is
     * hidden before a toast is shown.
     */
    private void loadImage(String url){
        Glide.with(PhotoF.this).load(url)
                .asBitmap().into(new SimpleTarget<Bitmap>(720,720) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                loading.setVisibility(View.GONE);
                gif.setImageBitmap(null);
                gif.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(null);
                iv.setImageBitmap(BitmapEffect.mapLongBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                loading.setVisibility(View.GONE);
                Util.showToast(getActivity(), "图片加载失败");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        System.gc();
        // Clears any Glide request that Glide has tied to each of the two views.
        Glide.clear(iv);
        Glide.clear(gif);
        super.onDestroy();
    }
}
