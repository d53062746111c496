/*
 * Runs a dialog-style screen for buying a key with coins and reports the result to its caller.
 * Tapping yes starts updatePet, a 240 ms fade-and-ripple animation whose end calls
 * updatePetCommit. updatePetCommit shrinks layout1, loads the pet image into egg_02, sets
 * dataLoading and sends passportExchange. toNotify handles the reply: on success it stores the
 * passport, lowers the stored coin balance by cost and fades in layout2 with btnYes2; otherwise it
 * quits. Every finish goes through quit(), which returns RESULT_OK with an "update" flag and does
 * nothing while dataLoading is true.
 */
package so.nian.android.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.model.BaseResponse;
import so.nian.android.datareponse.PetUpdateResponse;
import so.nian.android.datareponse.PickPetResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.util.BitmapLoaderInActivity;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.URLUtils;
import so.nian.android.mvp.views.activities.BaseImplActivity;

public class PassportA extends BaseImplActivity {
    /**
     * These fields are package-private rather than private because the generated binder in the
     * same package assigns them directly.
     */
    @Bind(R.id.pettitle)
    TextView title;
    @Bind(R.id.petmsg)
    TextView msg;
    @Bind(R.id.pettitle2)
    TextView title2;
    @Bind(R.id.petmsg2)
    TextView msg2;
    @Bind(R.id.pet_btn_yes)
    Button btnYes;
    @Bind(R.id.pet_btn_yes2)
    Button btnYes2;
    @Bind(R.id.pet_btn_no)
    Button btnNo;
    @Bind(R.id.petimg)
    ImageView petImg;
    @Bind(R.id.newpet)
    ImageView petUpImg;

    @Bind(R.id.linearScale)
    LinearLayout ripple;
    @Bind(R.id.ripple2)
    LinearLayout ripple2;
    @Bind(R.id.pb)
    ProgressBar pb;
    @Bind(R.id.layout1)
    RelativeLayout layout1;
    @Bind(R.id.layout2)
    RelativeLayout layout2;
    @Bind(R.id.outlayout)
    RelativeLayout outlayout;
    @Bind(R.id.threepet)
    LinearLayout threePet;
    @Bind(R.id.egg_02)
    ImageView egg_02;

    private int layoutAHeight;
    private int layoutBHeight;
    private float paddingOffset;

    /**
     * Taken from the "coin" extra with a default of 0. It is subtracted from the stored balance
     * only after a successful exchange.
     */
    private int cost;
    private boolean dataLoading;
    private int pickIndex = -1;


    @OnClick(R.id.pet_btn_yes)
    void yes() {
        updatePet();
    }

    @OnClick(R.id.pet_btn_yes2)
    void yes2() {
        // quit() still checks dataLoading, so while a request is in flight the forum screen opens
        // but this screen stays.
        Router.toForumA(this, "0", SharedPreferencesApi.getUID(this), 1);
        quit();
    }

    @OnClick(R.id.pet_btn_no)
    void no() {
        quit();
    }

    private PickPetResponse.Data.Pet pet;

    private PetUpdateResponse.Pet petUp;
    private Transformation<Bitmap> transformationc;
    private boolean isPetUp;
    private boolean isPetUped = false;
    /**
     * Sent back as the "update" extra. It becomes true only in the success branch of toNotify.
     */
    private boolean isPetUpdate = false;
    private Bitmap petUpBitmap;

    /**
     * Message codes for handler. The two values only need to differ from each other.
     */
    private static final int UPING = 367;
    private static final int UPED = 368;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpassportbuy);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // The pet is rebuilt from intent extras; updatePetCommit later loads pet.image into
        // egg_02.
        pet = new PickPetResponse.Data.Pet();
        cost = intent.getIntExtra("coin", 0);
        pet.name = intent.getStringExtra("name");
        pet.image = intent.getStringExtra("image");
        pet.id = intent.getStringExtra("id");
        pet.level = intent.getStringExtra("level");
        msg.setText("要以 10 念币购买一把\n广场钥匙吗？");
        title.setText("购买钥匙");
        // Built once and reused for the circular crop in updatePetCommit, drawing its bitmaps from
        // Glide's shared pool.
        transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());
        layoutAHeight = (int) ScreenUtils.dp2px(this, 344);
        layoutBHeight = (int) ScreenUtils.dp2px(this, 300);
        // The ratio becomes layout1's final scaleY and barely depends on density: 300/344 ≈ 0.872,
        // for example 600/688 at density 2.0, with only int truncation shifting it.
        paddingOffset = (float) layoutBHeight / layoutAHeight;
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

    @OnClick(R.id.outlayout)
    void outlayout() {
        quit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled even when quit() does nothing, so the key never falls
        // through to the default finish while a request runs.
        boolean ret=true;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                quit();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void quit() {
        // Leaving is blocked while the exchange request is in flight, so the Back key, the outside
        // tap and the "no" button all do nothing until the request succeeds or fails.
        if (!dataLoading) {
            Intent iResult = new Intent();
            iResult.putExtra("update", isPetUpdate);
            setResult(RESULT_OK, iResult);
            finish();
            // Replaces the default exit animation with a fade; it is applied right after finish().
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void updatePet() {
        ripple.setVisibility(View.VISIBLE);
        // The ripple grows from 0 to 200 times its size while fading out, and in the same 240 ms
        // the first page's image, texts and buttons fade to 0.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ripple, "scaleX", 0, 200);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ripple, "scaleY", 0, 200);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ripple, "alpha", 1, 0);
        ObjectAnimator petimg = ObjectAnimator.ofFloat(petImg, "alpha", 1, 0);
        ObjectAnimator title1 = ObjectAnimator.ofFloat(title, "alpha", 1, 0);
        ObjectAnimator msg1 = ObjectAnimator.ofFloat(msg, "alpha", 1, 0);
        ObjectAnimator btnYes1 = ObjectAnimator.ofFloat(btnYes, "alpha", 1, 0);
        ObjectAnimator btnNo1 = ObjectAnimator.ofFloat(btnNo, "alpha", 1, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(240);
        animatorSet.playTogether(scaleX, scaleY, alpha, petimg, title1, msg1, btnYes1, btnNo1);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling the button at start keeps a second tap during the animation from
                // starting another exchange.
                btnYes.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The network request starts only after the fade-out ends, chaining the two steps.
                updatePetCommit();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void updatePetCommit() {
        pb.setVisibility(View.VISIBLE);
        // layout1 scales vertically from 1 to paddingOffset, so its 344dp height looks like 300dp
        // (about 688px to 600px at density 2.0) while title2 fades in.
        ObjectAnimator animScale = ObjectAnimator.ofFloat(layout1, "scaleY", 1, paddingOffset);
        ObjectAnimator title = ObjectAnimator.ofFloat(title2, "alpha", 0, 1);

        AnimatorSet animatorSetS = new AnimatorSet();
        animatorSetS.setDuration(240);
        animatorSetS.playTogether(animScale, title);
        animatorSetS.start();

        // The pet image loads into egg_02 with the circular crop while the exchange is pending.
        new BitmapLoaderInActivity(PassportA.this, getUid()).loadRoundNoHolder(URLUtils.getPetImage(pet.image), egg_02, transformationc);
        // Set before the request is subscribed, so quit() is blocked from this point until a
        // response or an error arrives.
        dataLoading = true;
        // The call runs on a new thread and its result or error is delivered on the main thread,
        // so toNotify and the error lambda can change views.
        RestClient.api().passportExchange(SharedPreferencesApi.getUID(PassportA.this), SharedPreferencesApi.getShell(PassportA.this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> toNotify(data),
                        e -> {
                            // Cleared before quit(); otherwise quit() would ignore the call and
                            // leave the dialog open after a failure.
                            dataLoading = false;
                            ErrorHelper.handle(e);
                            quit();
                        });

    }

    private void toNotify(BaseResponse data) {
        dataLoading = false;
        // Success needs a non-null response, non-null data and error equal to the string "0". Any
        // other reply, including a null one, goes to quit().
        if (data != null && data.getData() != null && "0".equals(data.getError())) {
            isPetUpdate = true;
            // The key is kept as the server's "1", which TopicF checks before opening ForumA.
            SharedPreferencesApi.setPassport(PassportA.this, data.getData());
            msg2.setText("你获得了一把个广场钥匙\n请尽量让自己的话题对他人有帮助");
            // The new balance is computed locally from cost, not taken from the response: a stored
            // 50 with cost 10 becomes 40.
            SharedPreferencesApi.setCoin(PassportA.this, SharedPreferencesApi.getCoin(PassportA.this) - cost);
            layout2.setVisibility(View.VISIBLE);
            // The progress bar fades out while layout2's texts, the pet row and btnYes2 fade in,
            // all over 240 ms.
            ObjectAnimator pb1 = ObjectAnimator.ofFloat(pb, "alpha", 1, 0);
            ObjectAnimator title = ObjectAnimator.ofFloat(title2, "alpha", 0, 1);
            ObjectAnimator msg = ObjectAnimator.ofFloat(msg2, "alpha", 0, 1);
            ObjectAnimator threepet = ObjectAnimator.ofFloat(threePet, "alpha", 0, 1);
            ObjectAnimator btnYes21 = ObjectAnimator.ofFloat(btnYes2, "alpha", 0, 1);
            AnimatorSet animatorSetS = new AnimatorSet();
            animatorSetS.setDuration(240);
            animatorSetS.playTogether(title, msg, threepet, pb1, btnYes21);
            animatorSetS.start();
        } else {
            quit();
        }
    }

    /**
     * Turns the first page into an evolution result: it shows petUp's name, relabels the buttons
     * and re-enables btnYes, which updatePet disabled, then fades in the new image and buttons.
     * petUp and petUpBitmap must be set first, since petUp.name is read directly.
     */
    private void showPetUP() {
        title.setText(petUp.name);
        msg.setText("进化成了" + petUp.name + "！");
        btnYes.setText("分享");
        btnYes.setEnabled(true);
        btnNo.setText("好");
        petUpImg.setImageBitmap(petUpBitmap);
        isPetUped = true;
        ObjectAnimator petup = ObjectAnimator.ofFloat(petUpImg, "alpha", 0, 1);
        ObjectAnimator btnYes1 = ObjectAnimator.ofFloat(btnYes, "alpha", 0, 1);
        ObjectAnimator btnNo1 = ObjectAnimator.ofFloat(btnNo, "alpha", 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(240);
        animatorSet.playTogether(petup, btnYes1, btnNo1);
        animatorSet.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * UPED calls showPetUP, while UPING and any other code do nothing.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPED: {
                    showPetUP();
                    break;
                }

                case UPING: {
                    break;
                }

                default:
                    break;
            }
        }
    };
}
