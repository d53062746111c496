/*
 * Shows one pet's details from values passed in the launching Intent: name, description, an image
 * and a level line. The "haspet" extra decides the image variant (colour or grey), the level text,
 * the button label and what the button does. For owners the button opens the share card; for
 * others it just closes the screen. Closing by the button, the outer area or the back key finishes
 * with a fade.
 */
package so.nian.android.main;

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
import so.nian.android.model.Pet;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.util.Router;
import so.nian.util.URLUtils;
import so.nian.util.UmengUtils;

public class PetDetailA extends BaseImplActivity {
  @BindView(R.id.title)
  TextView title;
  @BindView(R.id.petimg)
  ImageView petImg;
  @BindView(R.id.msg)
  TextView msg;
  @BindView(R.id.levelmsg)
  TextView levelMsg;
  @BindView(R.id.yes)
  Button btnOK;
  @BindView(R.id.outlayout)
  RelativeLayout outlayout;

  private Pet pet;
  private Bitmap imageBitmap;
  private Transformation<Bitmap> transformationc;
  private boolean hasPet;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.petdetail);
    ButterKnife.bind(this);
    // Only level, name, image and description come from the Intent; the other constructor slots
    // get empty strings.
    pet = new Pet("", getIntent().getStringExtra("level"), getIntent()
        .getStringExtra("name"), "", getIntent().getStringExtra("image"), "", "",
        "", getIntent().getStringExtra("description"), "");
    hasPet = getIntent().getBooleanExtra("haspet", false);
    transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());
    title.setText(pet.getName());
    msg.setText(pet.getDescription());
    // The level must be a decimal integer string, otherwise parseInt throws and the screen fails
    // to open.
    int level = Integer.parseInt(pet.getLevel());
    // Levels 5 and 10 mark evolutions and 15 is the top. At level 7 the text reports 10 - 7 = 3
    // levels to the next evolution, and at level 12 it reports 3 levels to the top. At 15 or more
    // the full-level text is kept.
    if (hasPet) {
      String levelmsg = "这只宠物满级了！";
      if (level < 5) {
        levelmsg = "距离下次进化还有 " + (5 - level) + " 级";
      } else if (level < 10) {
        levelmsg = "距离下次进化还有 " + (10 - level) + " 级";
      } else if (level < 15) {
        levelmsg = "距离满级还有 " + (15 - level) + " 级";
      }
      levelMsg.setText(levelmsg);
      btnOK.setText("分享");
    } else {
      levelMsg.setText("还没有获得这个宠物");
      btnOK.setText("哦");
    }
    Glide.with(this)
        .load(hasPet ? URLUtils.getPetImage(pet.getImage()) : URLUtils.getPetImageGrey(pet.getImage()))
        .into(petImg);
    // Returning false reports the long press as not consumed.
    btnOK.setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View arg0) {
        return false;
      }
    });
  }

  @OnClick(R.id.yes)
  void yes() {
    UmengUtils.click(this, "pet_share");
    if (hasPet) {
      share();
    } else {
      quit();
    }
  }

  @OnClick(R.id.outlayout)
  void outlayout() {
    quit();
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
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) // 重写返回键操作
  {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back is consumed here so that the exit goes through quit() and gets the fade instead of
      // the default transition.
      quit();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  // 方法************************************************************************************

  private void quit() {
    finish();
    // overridePendingTransition takes effect for this close only because it directly follows
    // finish().
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  private void share() {
    Router.toPetShareCardA(this, pet, hasPet);
    // Finishing after routing removes the detail screen, so backing out of the share card does not
    // return to it.
    finish();
  }
}
