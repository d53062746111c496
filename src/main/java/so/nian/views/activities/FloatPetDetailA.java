/*
 * Shows a floating pet's picture and message in a dialog-like screen. Both come from intent extras
 * and are wrapped in a FloatPet. The image extra is resolved as a drawable name in this package
 * and loaded with Glide. Tapping the OK button or the outer layout, or pressing back, all go
 * through quit, which closes with a fade.
 */
package so.nian.views.activities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import so.nian.android.R;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.FloatPet;

public class FloatPetDetailA extends BaseImplActivity {

    @BindView(R.id.title) TextView title;
    @BindView(R.id.petimg) ImageView petImg;
    @BindView(R.id.msg) TextView msg;
    @BindView(R.id.yes)
    Button btnOK;
    @BindView(R.id.outlayout)
    RelativeLayout outlayout;
    private FloatPet pet;
    private Resources res;
    private String packageName;
    private Transformation<Bitmap> transformationc;

    @OnClick(R.id.yes)
    void yes(){
        quit();
    }

    @OnClick(R.id.outlayout)
    void outlayout(){
        quit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.floatpetdetail);
        ButterKnife.bind(this);

        // The image extra is used as a drawable resource name, not a URL; the message extra is
        // shown as the text.
        pet = new FloatPet.Builder()
                .image(getIntent().getStringExtra("image"))
                .message(getIntent().getStringExtra("message"))
                .build();

        res = getResources();
        packageName = getPackageName();
        transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());

        msg.setText(pet.message);
        // getIdentifier looks up the name among this package's drawables and returns 0 when none
        // matches.
        Glide.with(this)
                .load(res.getIdentifier(pet.image, "drawable", packageName))
                .into(petImg);
        // Returning false leaves the long press unconsumed, so the button's normal handling still
        // runs.
        btnOK.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed here so that it closes through quit with the fade, rather than through
        // the default transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Calling overridePendingTransition right after finish applies the fade animations to this
     * closing transition.
     */
    private void quit() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
