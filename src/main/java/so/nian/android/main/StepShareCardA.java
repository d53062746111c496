/*
 * Builds a card from a step's text, time and at most one photo, lets the user restyle it, then
 * renders it to a PNG and either saves it or opens the share sheet. onCreate reads the extras,
 * works out a display type, puts the photo into a MultiPhotoF fragment and shows or hides the text
 * views according to that type. The confirm button posts MAKE_IMAGE, and the handler then starts
 * MyTask. MyTask captures the scroll view as a bitmap off the main thread and saves it under the
 * shareCard name. When it finishes, it either posts TO_SHARESA or reports where the file was saved
 * and closes.
 */
package so.nian.android.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import so.nian.android.R;
import so.nian.android.component.PlumbTextView;
import so.nian.android.ext.ExtsKt;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.NianPhoto;
import so.nian.util.AppUtils;
import so.nian.util.BitmapEffect;
import so.nian.util.FileUtils;
import so.nian.util.PermissionUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StepTypeHelper;
import so.nian.util.StrUtils;
import so.nian.util.TimeUtils;
import so.nian.util.UmengUtils;

public class StepShareCardA extends BaseImplActivity implements MultiPhotoF.Listener {
    @BindView(R.id.backgroundAlphaChange)
    AppCompatSeekBar backgroundAlphaChange;

    @BindView(R.id.cardNianLogo)
    View cardNianLogo;

    @BindView(R.id.dividetop)
    View divideTop;

    @BindView(R.id.dividebottom)
    View divideBottom;

    @BindView(R.id.dividemiddle)
    View divide;

    @BindView(R.id.content)
    TextView content;

    @BindView(R.id.vcontent)
    PlumbTextView vcontent;

    private String timeStr;
    private String contentStr;
    private String imageStr;
    private int gridlayoutWidth;
    private boolean isShareMode;
    private int screenHeight;
    private Bitmap bitmap;
    private MyTask mytask;
    /**
     * Base name of the rendered file: the image path with every .jpg and .png removed, plus the
     * time string. For example, "a/b.jpg" and "1500" give "a/b1500". Saving and sharing both
     * derive the PNG path from it.
     */
    private String shareCard;
    /**
     * Set in MyTask.onPreExecute on the main thread, then read in doInBackground; it is null until
     * the first task starts.
     */
    private ScrollView scrollviewLayout;
    /**
     * type comes from the intent, defaulting to -1. When it is below 1, onCreate replaces it with
     * StepTypeHelper's result. apiLevel decides whether setContent fills the text.
     */
    private int type, apiLevel;

    private String imageWidth;
    private String imageHeight;
    private int imageWithShow;

    @BindView(R.id.img_left)
    ImageView imgLeft;

    @BindView(R.id.img_right)
    ImageView imgRight;

    private ArrayList<String> mSelectPath;

    /**
     * Filled only in the type-below-1 branch when the image, width and height extras are all
     * non-empty; otherwise it stays null when it reaches StepTypeHelper.
     */
    private ArrayList<NianPhoto> mNianPhotoPath;

    @BindView(R.id.cardBackgroundImage)
    ImageView cardBackgroundImage;

    @BindView(R.id.cardBackgroundLayout)
    LinearLayout cardBackgroundLayout;

    @BindView(R.id.btn_left)
    TextView btnLeft;

    @BindView(R.id.btn_right)
    TextView btnRight;

    /**
     * Pixel spacing from the space_size dimension, passed to MultiPhotoF together with
     * gridlayoutWidth.
     */
    private int grip;

    private boolean isImageShow;


    private int colorOfWhite;
    private int colorOfText;
    /**
     * The handler's switch matches these values as literals, so changing a constant also means
     * changing its case.
     */
    private static final int TO_SHARESA = 123;
    private static final int MAKE_IMAGE = 124;
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 123:
                    // Opens the share sheet with the saved PNG as its image and an empty title,
                    // url and desc; 10001 is not below 0, so SharesA will act on taps.
                    Router.toSharesA(StepShareCardA.this, new SharesA.Sharer(10001, "", FileUtils.getImagePNGPath(shareCard), "", ""));
                    break;
                case 124:
                    // MyTask ignores this argument.
                    doTask("");
                    break;
            }
        }
    };


    @OnClick(R.id.sharebt2)
    void shareYes() {
        // Both modes post the same delayed MAKE_IMAGE; only the click event name differs.
        if (isShareMode) {
            UmengUtils.click(this, "share_continue");
            handler.sendEmptyMessageDelayed(MAKE_IMAGE, 100);
        } else {
            UmengUtils.click(this, "save_continue");
            handler.sendEmptyMessageDelayed(MAKE_IMAGE, 100);
        }
    }


    @OnClick(R.id.sharebt1)
    void shareNo() {
        if (isShareMode)
            UmengUtils.click(this, "share_cancel");
        else
            UmengUtils.click(this, "save_cancel");
        quit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_step_card);
        ButterKnife.bind(this);
        ExtsKt.enableSwipeBack(this);
        ExtsKt.setStatusBarColor(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        colorOfWhite = Color.argb(255, 255, 255, 255);
        colorOfText = Color.argb(255, 174, 182, 191);

        Intent intent = getIntent();
        imageStr = intent.getStringExtra("image");
        contentStr = intent.getStringExtra("content");
        timeStr = intent.getStringExtra("time");

        imageWidth = intent.getStringExtra("width");
        imageHeight = intent.getStringExtra("height");
        isShareMode = intent.getBooleanExtra("share", false);
        apiLevel = intent.getIntExtra("apilevel", -1);
        type = intent.getIntExtra("type", -1);

        imageWithShow = ScreenUtils.getWidth(this, 96);
        // imageStr is used before any null check, so the image extra must be present.
        shareCard = imageStr.replace(".jpg", "").replace(".png", "") + timeStr;

        grip = this.getResources().getDimensionPixelOffset(R.dimen.space_size);
        // Grid width is the display width minus the pixel size ScreenUtils gives for 48dp.
        gridlayoutWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
            .getWidth() - (int) ScreenUtils.dp2px(this, 16 * 3);

        // Save mode relabels both buttons and swaps their icons; share mode keeps what the layout
        // defines.
        if (!isShareMode) {
            btnLeft.setText("取消");
            btnRight.setText("保存");
            imgLeft.setImageDrawable(getResources().getDrawable(R.drawable.share_card_close));
            imgRight.setImageDrawable(getResources().getDrawable(R.drawable.share_card_download));

        }

        String imagestemp = getIntent().getStringExtra("photos");
        // Below 1, one NianPhoto is built from the image extras, turned into JSON for the grid,
        // and type is derived from the text and that photo. Otherwise the photos JSON is cut down
        // to its first entry, so the card never shows more than one photo.
        if (type < 1) {
            if (imageStr != null && !"".equals(imageStr) && imageHeight != null
                && imageWidth != null && !"".equals(imageHeight) && !"".equals(imageWidth)) {
                NianPhoto item = new NianPhoto();
                ArrayList<NianPhoto> items = new ArrayList<>();
                item.path = imageStr;
                item.width = imageWidth;
                item.height = imageHeight;
                items.add(item);
                // 拿到相应的图片地址，注入进去
                imagestemp = new Gson().toJson(items);
                if (imagestemp != null && !"".equals(imagestemp)) {
                    mNianPhotoPath = new ArrayList<>();
                    mNianPhotoPath.add(item);
                }
            }
            // 图片或者文字
            type = StepTypeHelper.getType(contentStr, null, mNianPhotoPath);
        } else {
            if (imagestemp != null && !"".equals(imagestemp)) {
                ArrayList<NianPhoto> list = new Gson().fromJson(imagestemp,new TypeToken<ArrayList<NianPhoto>>() {}.getType());
                // A list with zero or one entry keeps the original JSON.
                if (list != null && list.size() > 1) {
                    imagestemp = new Gson().toJson(list.subList(0, 1));
                }
            }
        }

        // The grid fragment is added only when there is photo JSON.
        if (imagestemp != null && !"".equals(imagestemp)) {
            updateGridaLayout(imagestemp);
        }
        //没内容的话，加个时间上去
        if (type == 1) {
            showCheckIn();
        } else if (type == 2) {
        } else if (type == 3) {
            showContent();
            setContent();
            content.setPadding(0, (int) ScreenUtils.dp2px(this, 24), 0, 0);
            vcontent.setPadding(0, (int) ScreenUtils.dp2px(this, 24), 0, 0);
        } else if (type == 4) {
            showImage();
        } else if (type == 5) {
            showContent();
            setContent();
            content.setPadding(0, (int) ScreenUtils.dp2px(this, 24), 0, 0);
            vcontent.setPadding(0, (int) ScreenUtils.dp2px(this, 24), 0, 0);

        } else if (type == 6) {
            showImage();
        } else if (type == 7) {
            showContent();
            setContent();
        }


        cardNianLogo.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // When checkSelfPermission returns true, a request with code 101 is made and the
                // picker is not opened; the picker opens only on the other branch.
                if (AppUtils.checkSelfPermission(StepShareCardA.this, PermissionUtils.EXTERNAL_PERMISSIONS)) {
                    AppUtils.requestPermission(StepShareCardA.this, PermissionUtils.EXTERNAL_PERMISSIONS, 101);
                    return false;
                }

                mSelectPath = null;
                int maxNum = 1;
                // Starts with no current selection and a limit of one photo; the chosen path comes
                // back through onActivityResult.
                Router.toPickOnemorePhotoA(StepShareCardA.this, mSelectPath, maxNum);
                return false;


            }
        });
        backgroundAlphaChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is used directly as the alpha of a fixed dark grey (46, 52, 55)
                // overlay. Below 200 the text is white; from 200 up it is colorOfText. For
                // example, the 170 set after picking a photo gives white text.
                int a = progress;
                int r = 46;
                int g = 52;
                int b = 55;
                int color = Color.argb(a, r, g, b);
                cardBackgroundLayout.setBackgroundColor(color);

                if (progress < 200) {
                    content.setTextColor(colorOfWhite);
                    vcontent.setTextColor(colorOfWhite);
                } else {
                    content.setTextColor(colorOfText);
                    vcontent.setTextColor(colorOfText);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 18: result of the photo picker
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            // Only the first path is used, by updateCardBackground.
            mSelectPath = data.getStringArrayListExtra("select_result");

            cardBackgroundLayout.setBackgroundColor(getResources().getColor(R.color.card_image_background));
            updateCardBackground();
            // When the progress changes, this fires the listener, which replaces the background
            // colour set above with the grey overlay at alpha 170.
            backgroundAlphaChange.setProgress(170);
            backgroundAlphaChange.setVisibility(View.VISIBLE);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateCardBackground() {

        if (mSelectPath != null && mSelectPath.size() > 0) {
            // Glide loads the image asynchronously and center-crops it into the background view.
            Glide.with(this).load(mSelectPath.get(0)).centerCrop().into(cardBackgroundImage);
        }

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
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quit() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * One capture-and-save run. onPreExecute shows a progress toast and finds the scroll view on
     * the main thread. doInBackground draws the view and saves the PNG. onPostExecute asks the
     * media scanner to index the file, frees the bitmap, then shares or closes depending on
     * isShareMode.
     */
    class MyTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Any exception during capture or saving is caught, so onPostExecute still runs.
                bitmap = BitmapEffect.getScrollViewBitmap(scrollviewLayout);
                if (bitmap != null) {
                    FileUtils.savePic(StepShareCardA.this, bitmap, shareCard);
                }
            } catch (Exception e) {
                bitmap = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPreExecute();
            try {
                // Uses the same path that TO_SHARESA later passes to SharesA.
                fileScan(FileUtils.getImagePNGPath(shareCard));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null bitmap shows a failure toast and skips the share or save step below.
            if (bitmap != null) {
                BitmapEffect.recycleBitmap(bitmap);
                System.gc();
            } else {
                Toast.makeText(StepShareCardA.this, "太长了，保存失败 _(:3 」∠ )_", Toast.LENGTH_SHORT).show();
                return;
            }

            // Share mode stays open and hands off to SharesA; save mode reports the folder and
            // closes.
            if (isShareMode) {
                handler.sendEmptyMessage(TO_SHARESA);
            } else {
                Toast.makeText(StepShareCardA.this,"保存好了，放在 " + FileUtils.getSaveDir() + " 。", Toast.LENGTH_LONG)
                    .show();
                quit();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isShareMode) {
                Toast.makeText(StepShareCardA.this, "保存中，等一会儿就好...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(StepShareCardA.this, "制图中，等一会儿就好...", Toast.LENGTH_SHORT).show();
            }

            // Looked up here on the main thread so the background step only has to draw the view.
            scrollviewLayout = (ScrollView) findViewById(R.id.scrollviewlayout);
        }

    }

    /**
     * Shows the step time as an English date in "YY MM dd" form, or a fixed label when TimeUtils
     * returns "--". That text is then copied into contentStr.
     */
    private void showCheckIn() {

        showContent();
        String time = TimeUtils.time2DateEnglish(timeStr, "YY MM dd");
        content.setText("--".equals(time) ? "[签到]" : time);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        contentStr = content.getText().toString();

    }

    /**
     * 用于完成耗时操作
     */
    private void doTask(String imagetemp) {

        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting in
        // the serial queue.
        if (mytask != null && mytask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        mytask = new MyTask();
        mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{imagetemp, null, null});
    }

    /**
     * Required by MultiPhotoF.Listener; taps on grid photos do nothing here.
     */
    @Override
    public void onListClicked(ArrayList<String> paths, int currentPosition) {

    }

    private void showImage() {
        divide.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    private void showContent() {
        divide.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    private void showContentAndImage() {
        divide.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
    }

    private void setContent() {
        String t = contentStr;
        // Text of up to 80 characters is centred. contentStr must be non-null here.
        if (contentStr.length() <= 80) {
            content.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Text is set, after StrUtils.deleteHTML, only for apiLevel 1, 2 or 3; -1 or any other
        // value leaves the view as laid out.
        if (apiLevel >= 0) {
            if (apiLevel == 1) {
                content.setText(StrUtils.deleteHTML(t));
            } else if (apiLevel == 2) {
                content.setText(StrUtils.deleteHTML(t));
            } else if (apiLevel == 3) {
                content.setText(StrUtils.deleteHTML(t));
            }
        }
    }

    public void fileScan(String fileName) {
        // 通知图库更新
        Uri localUri = Uri.parse("file://" + fileName);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        sendBroadcast(localIntent);
    }

    // 更新gridLayout
    private void updateGridaLayout(String image) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces whatever is in multi_photo with a new fragment that is sized by gridlayoutWidth
        // and grip.
        MultiPhotoF multiPhotoF = MultiPhotoF.newInstance(2, image, gridlayoutWidth, grip);
        fragmentTransaction.replace(R.id.multi_photo, multiPhotoF);
        // Unlike commit, this does not throw if the activity state has already been saved, but the
        // change can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void changeStyle(View View) {
    }


}
