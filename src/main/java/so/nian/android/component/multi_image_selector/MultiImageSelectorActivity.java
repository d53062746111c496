/*
 * Shows the device's images in a grid and hands the chosen file paths back to the caller.
 * loadImages fills images once from the media store. The adapter draws images, with an optional
 * camera cell at position 0 that shifts every image index by one. The selected list is shared by
 * the tap handler, the adapter's checkmarks, the done button and the saved state, and it is what
 * gets returned. A photo goes through takePhoto, then onActivityResult, which reads the new file
 * through cameraPath or deletes the empty entry.
 */
package so.nian.android.component.multi_image_selector;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import so.nian.android.R;
import so.nian.util.AppBarUtil;

/**
 * Image picker: the device's images (media store, newest first) in a grid. In single mode a tap
 * returns that image; in multi mode taps tick up to max_select_count images and the done button
 * returns them. With show_camera the first cell takes a new photo, which is returned together with
 * the ticked ones. The result extra select_result holds the file paths (RESULT_OK).
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * Only the exact value MODE_MULTI shows the done button and checkboxes. onImageClick treats
     * every value other than MODE_SINGLE as multi.
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /**
     * Read only on first creation and only in multi mode; after recreation the saved selection
     * replaces it.
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Matched in onActivityResult so results from other requests are ignored.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final String STATE_SELECTED = "selected";
    private static final String STATE_CAMERA_URI = "camera_uri";

    private boolean showCamera;
    private int maxCount;
    private int mode;
    /**
     * Paths in the order they were ticked, which is also the order returned. Not final because a
     * restored list replaces it.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    /**
     * Filled once by loadImages and only read afterwards. Adapter positions map onto it minus one
     * when the camera cell is shown.
     */
    private final ArrayList<String> images = new ArrayList<String>();
    /**
     * Media store entry created for a pending photo. It is saved with the instance state so the
     * result can still be read if the activity is recreated while the camera runs.
     */
    private Uri cameraUri;

    /**
     * Also read by the adapter, which takes its column width to size cells.
     */
    private GridView grid;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_image_selector);
        AppBarUtil.initAppBar(this, getString(R.string.mis_title));

        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        // Clamped to at least 1, so an extra of 0 or -3 still allows one pick; the default is 9.
        maxCount = Math.max(1, intent.getIntExtra(EXTRA_SELECT_COUNT, 9));
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        // Restored state wins over the defaults so ticks made before a rotation survive.
        if (savedInstanceState != null) {
            selected = savedInstanceState.getStringArrayList(STATE_SELECTED);
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        } else if (defaults != null && mode == MODE_MULTI) {
            selected.addAll(defaults);
        }

        done = (Button) findViewById(R.id.mis_done);
        done.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        // Run before any tap so the label and enabled state already reflect the default selection.
        updateDone();

        // Images are loaded before the adapter is attached so the grid's first layout already has
        // the full count.
        loadImages();
        grid = (GridView) findViewById(R.id.mis_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    takePhoto();
                } else {
                    // With the camera cell shown, position 3 maps to images index 2.
                    onImageClick(images.get(position - (showCamera ? 1 : 0)));
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps both the ticks and a pending camera entry across recreation; onCreate reads them
        // back.
        outState.putStringArrayList(STATE_SELECTED, selected);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes without setResult, so the caller gets the default cancelled result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
            // Only the file path column is read, newest additions first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, so positions stay aligned with drawable files.
                if (path != null) {
                    images.add(path);
                }
            }
        } catch (SecurityException e) {
            // Without storage permission the list stays empty and only the camera cell, if
            // enabled, is shown.
            Toast.makeText(this, R.string.mis_no_permission, Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void onImageClick(String path) {
        // Single mode returns at once and never touches selected.
        if (mode == MODE_SINGLE) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            finishWith(one);
            return;
        }
        // Unticking is always allowed. Ticking at the limit is refused: with maxCount 9 and 9
        // ticked, the tenth tap only shows the toast.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.mis_max_count, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateDone();
        // Redraws the cells so the checkboxes follow the new selection.
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        done.setText(getString(R.string.mis_done_count, selected.size(), maxCount));
        // Disabled when nothing is ticked, so the done button never returns an empty list.
        done.setEnabled(selected.size() > 0);
    }

    /**
     * The camera app writes into a new media store entry, whose file path is returned afterwards.
     */
    private void takePhoto() {
        // Refused when full, because the photo is added on top of the ticked images and would
        // exceed maxCount.
        if (mode == MODE_MULTI && selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.mis_max_count, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The entry is created first so the camera app has a content URI to write into.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (cameraUri == null) {
                // Routed into the catch below so a failed insert is handled like a missing camera.
                throw new IllegalArgumentException("no media store entry");
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Lets the camera app write to this URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException | SecurityException | IllegalArgumentException e) {
            // Removes the entry that may already exist, so no empty image is left behind.
            deleteCameraEntry();
            Toast.makeText(this, R.string.mis_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A cancelled capture, or one that produced no usable file, yields null, and the entry is
        // removed.
        String path = resultCode == RESULT_OK ? cameraPath() : null;
        if (path == null) {
            deleteCameraEntry();
            return;
        }
        ArrayList<String> result = new ArrayList<String>();
        if (mode == MODE_MULTI) {
            // In multi mode the photo comes last after the ticked paths; in single mode it is
            // returned alone.
            result.addAll(selected);
        }
        result.add(path);
        finishWith(result);
    }

    private String cameraPath() {
        if (cameraUri == null) {
            return null;
        }
        Cursor cursor = getContentResolver().query(cameraUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A missing file has length 0 too, so both a missing and an empty file count as no
                // photo.
                return path != null && new File(path).length() > 0 ? path : null;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void deleteCameraEntry() {
        if (cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
            // Cleared so a later call cannot delete the same entry twice.
            cameraUri = null;
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        // Every path back to the caller goes through here with RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // One extra cell for the camera when it is shown.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // null marks the camera cell; getView uses it to choose the cell's look.
            return showCamera && position == 0 ? null : images.get(position - (showCamera ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mis_item_image, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.mis_image);
            TextView camera = (TextView) convertView.findViewById(R.id.mis_camera);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.mis_check);
            // Square cells.
            int side = grid.getColumnWidth();
            if (side > 0 && image.getLayoutParams().height != side) {
                image.getLayoutParams().height = side;
                image.requestLayout();
            }
            String path = (String) getItem(position);
            if (path == null) {
                // Cancels any load still pending on a recycled view so an old picture cannot land
                // in the camera cell.
                Glide.clear(image);
                image.setImageDrawable(null);
                camera.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
            } else {
                Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(image);
                camera.setVisibility(View.GONE);
                check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
                // Checked state comes from selected on every bind, since recycled views keep the
                // previous state.
                check.setChecked(selected.contains(path));
            }
            return convertView;
        }
    };
}
