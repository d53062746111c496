/*
 * Opens the image in a window without the status bar, lets Glide fetch and decode the URL into the
 * view, and closes on a tap on the surrounding layout.
 */
package so.nian.android.ui;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import so.nian.android.R;
import so.nian.android.mvp.views.activities.BaseImplActivity;

/**
 * Shows the image at the "url" extra full screen; a tap closes it.
 */
public class PopupImageActivity extends BaseImplActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popupimage);
        ImageView image = (ImageView) findViewById(R.id.image);
        // Glide.with(this) ties the load to the activity's lifecycle, so it stops when the screen
        // closes.
        Glide.with(this).load(getIntent().getStringExtra("url")).into(image);
        findViewById(R.id.outlayout).setOnClickListener(v -> finish());
    }
}
