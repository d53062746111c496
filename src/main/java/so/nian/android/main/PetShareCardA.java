/*
 * Builds a shareable card image for a pet and hands it to the share screen. onCreate fills the
 * card from Intent extras, loads the pet picture and posts MAKE_IMAGE after 200 ms. The handler
 * then starts MyTask, which finds the scroll view on the main thread, captures it as a bitmap in
 * the background and saves it under imageName. When the task ends, or when the user taps share
 * after it has ended, TO_SHARESA frees the bitmap and opens the share screen with the saved PNG
 * path.
 */
package so.nian.android.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import so.nian.android.R;
import so.nian.android.model.Pet;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.AppUtils;
import so.nian.util.BitmapEffect;
import so.nian.util.FileUtils;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.URLUtils;
import so.nian.util.UmengUtils;

public class PetShareCardA extends BaseImplActivity {
  /**
   * Set only in MyTask.onPreExecute, so it is null until the capture task starts.
   */
  private ScrollView scrollviewLayout;
  private final static int TO_SHARESA = 123;
  private final static int MAKE_IMAGE = 124;
  @BindView(R.id.petimage)
  ImageView petImage;
  @BindView(R.id.imagebg)
  ImageView petImageBg;
  @BindView(R.id.footname)
  TextView footName;
  @BindView(R.id.title)
  TextView title;
  private Bitmap bitmap;
  private Pet pet;
  private boolean hasPet;
  private String imageName;
  /**
   * The Handler is built while the activity is constructed on the main thread, so both messages
   * are handled on that thread.
   */
  final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case TO_SHARESA:
          if (bitmap != null) {
            BitmapEffect.recycleBitmap(bitmap);
            System.gc();
          }
          // The path is rebuilt from imageName, the same name the task used when saving the
          // picture.
          Router.toSharesA(PetShareCardA.this, new SharesA.Sharer(10001, "",
              FileUtils.getImagePNGPath(imageName), "", ""));
          break;
        case MAKE_IMAGE:
          doTask("");
          break;
      }
    }
  };

  @OnClick(R.id.shareyes)
  void shareYes() {
    UmengUtils.click(this, "pet_share_continue");
    // Until the capture has ended, the task itself opens the share screen when it is done.
    if (mytask != null && mytask.getStatus() == AsyncTask.Status.FINISHED) {
      handler.sendEmptyMessage(TO_SHARESA);
    }
  }

  @OnClick(R.id.shareno)
  void shareNo() {
    UmengUtils.click(this, "pet_share_cancel");
    quit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.share_pet_card);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    String desc = intent.getStringExtra("description");
    // A missing description becomes empty and a missing level becomes "1", so the card still
    // builds without those extras.
    if (desc == null) desc = "";
    String level = intent.getStringExtra("level");
    if (level == null) level = "1";
    pet = new Pet(intent.getStringExtra("id"), level, intent.getStringExtra("name"), "",
        intent.getStringExtra("image"), "", "", "", desc, "");
    hasPet = intent.getBooleanExtra("haspet", false);
    // The name joins the stored user name, pet name and level with underscores. For user name u,
    // pet p and level 3 it is u_p_3, so the same pet and level always map to one file name per
    // user.
    imageName = SPrefsApi.getName(this)+"_"+pet.getName()+"_"+pet.getLevel();
    if (hasPet) {
      title.setText("我在念里拿到了可爱的「" + pet.getName() + "」");
    } else {
      title.setText("这是念里可爱的「" + pet.getName() + "」");
    }
    Glide.with(this)
        .load(URLUtils.getPetImage(pet.getImage()))
        .asBitmap()
        .into(new SimpleTarget<Bitmap>(720, 720) {
          @Override
          public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
            petImage.setImageBitmap(bitmap);
          }
        });
    footName.setText(SPrefsApi.getName(this));
    int m = (int) ScreenUtils.dp2px(this, 200);
    // The capture starts 200 ms after onCreate and runs independently of the image load above.
    handler.sendEmptyMessageDelayed(MAKE_IMAGE, 200);
    AppUtils.showExternal(this);
  }

  // 生命周期************************************************************************************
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
    // Removing all pending messages keeps a delayed MAKE_IMAGE or a queued TO_SHARESA from running
    // after the activity is destroyed.
    handler.removeCallbacksAndMessages(null);
    System.gc();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) // 重写返回键操作
  {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      quit();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  // 方法************************************************************************************

  private void quit() {
    finish();
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  private MyTask mytask;

  @SuppressLint("NewApi")
  private void doTask(String tag) {
    mytask = new MyTask();
    // From Honeycomb on, executeOnExecutor with the thread pool runs the task in parallel instead
    // of on the serial default executor. The params array is never read by doInBackground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { tag,
          null, null });
    else
      mytask.execute(new String[] { tag, null, null });
  }

  class MyTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {

      try {
        // An exception from the capture or the save is swallowed, and a null bitmap skips the
        // save. Errors here therefore do not stop the task from reaching onPostExecute.
        bitmap = BitmapEffect.getScrollViewBitmap(scrollviewLayout);
        if (bitmap == null) {
          Toast.makeText(PetShareCardA.this, "太长了，_(:3 」∠ )_", 0).show();
        } else {
          FileUtils.savePic(PetShareCardA.this, bitmap, imageName);
        }
      } catch (Exception e) {
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      super.onPreExecute();
      // When the task ends the share screen opens, whether or not the save worked, unless the
      // card has been closed meanwhile.
      if (!isFinishing()) {
        handler.sendEmptyMessage(TO_SHARESA);
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // This lookup runs on the main thread, just before doInBackground reads the field.
      scrollviewLayout = (ScrollView) findViewById(R.id.scrollviewlayout);
    }

  }
}
