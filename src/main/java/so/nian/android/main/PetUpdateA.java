/*
 * Runs a dialog-style screen that spends coins to level up one pet and, when the new level calls
 * for it, plays an evolution reveal. The caller passes the pet's id, level, name and image as
 * intent extras, and onCreate builds a Pet from them and prices the upgrade. Confirming plays a
 * ripple fade-out, then updatePetCommit calls the petUpdate endpoint while layout1 shrinks and a
 * progress bar shows. On success the stored coin count drops by cost and layout2 reports the new
 * level; if that level is a multiple of five other than 15, checkback and the Handler drive a
 * blink sequence that ends in showPetUP. quit sends back whether an update happened and is ignored
 * while the request is in flight.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.Pet;
import so.nian.android.model.PetUpdateResponse;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.BitmapEffect;
import so.nian.util.BitmapLoader;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.URLUtils;
import so.nian.util.UmengUtils;

public class PetUpdateA extends BaseImplActivity {
    @BindView(R.id.pettitle) TextView title;
    @BindView(R.id.petmsg) TextView msg;

    @BindView(R.id.pettitle2) TextView title2;
    @BindView(R.id.petmsg2) TextView msg2;

    @BindView(R.id.pet_btn_yes) Button btnYes;
    @BindView(R.id.pet_btn_yes2) Button btnYes2;
    @BindView(R.id.pet_btn_no) Button btnNo;
    @BindView(R.id.petimg) ImageView petImg;
    @BindView(R.id.newpet) ImageView petUpImg;

    @BindView(R.id.linearScale) LinearLayout ripple;
    @BindView(R.id.ripple2) LinearLayout ripple2;
    @BindView(R.id.outlayout) RelativeLayout outlayout;

    @BindView(R.id.layout1) RelativeLayout layout1;
    @BindView(R.id.layout2) RelativeLayout layout2;
    @BindView(R.id.threepet) LinearLayout threePet;

    @BindView(R.id.egg_02) ImageView egg_02;
    @BindView(R.id.pb) ProgressBar pb;

    /**
     * The pet being upgraded, built from intent extras; only id, level, name and image are filled
     * in, and the other constructor slots get empty strings.
     */
    private Pet pet;
    /**
     * The pet returned by the server after an evolving upgrade; set only when isPetUp becomes
     * true, and read by showPetUP and share.
     */
    private Pet petUp;

    /**
     * Image of the evolved pet, filled asynchronously by Glide in the success handler and shown
     * unprocessed by showPetUP.
     */
    private Bitmap petUpBitmap;
    private int pickIndex = -1;

    private int cost;
    /**
     * isPetUped is set once the evolution has been revealed and switches the yes button to
     * sharing, isPetUp says the server response calls for an evolution, and isPetUpdate says the
     * upgrade call succeeded and is reported back by quit.
     */
    private boolean isPetUped = false;
    private boolean isPetUp = false;
    private boolean isPetUpdate = false;

    private Transformation<Bitmap> transformationc;

    /**
     * One button serves two stages: before the evolution reveal it starts the upgrade, and after
     * showPetUP has set isPetUped it shares the evolved pet.
     */
    @OnClick(R.id.pet_btn_yes) void yes() {
        UmengUtils.click(this, "pet_update_confirm");
        if(isPetUped) {
            // 分享
            share();
        } else {
            // 升级宠物
            updatePet();
        }
    }
    /**
     * Button on the result panel (layout2); it either continues into the evolution sequence or
     * closes the screen.
     */
    @OnClick(R.id.pet_btn_yes2) void yes2() {
        checkback();
    }
    @OnClick(R.id.pet_btn_no) void no() {
        UmengUtils.click(this, "pet_update_cancel");
        quit();
    }
    /**
     * A tap outside the card closes through quit, so it is ignored while the request runs.
     */
    @OnClick(R.id.outlayout) void outlayout() {
        quit();
    }

    /**
     * Heights of the two card layouts in pixels. paddingOffset is their ratio, for example 300/344
     * ≈ 0.872, and is used as the scaleY that squeezes layout1 to layout2's size while the result
     * shows, then restores it in checkback.
     */
    private int layoutAHeight;
    private int layoutBHeight;
    private float paddingOffset;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpetupdate);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        pet = new Pet(
                intent.getStringExtra("id"), // id
                intent.getStringExtra("level"), // level
                intent.getStringExtra("name"), // name
                "",
                intent.getStringExtra("image"), // image
                "",
                "",
                "",
                "",
                "");

        int coin = intent.getIntExtra("coin", 0);

        // The level arrives as a string extra and is parsed here, so a missing or non-numeric
        // level throws NumberFormatException before the screen appears.
        int levelint = Integer.parseInt(pet.getLevel());
        // Price by level band: below 5 costs 5, 5 to 9 costs 10, and 10 to 14 costs 15. For
        // example, level "7" fails the first test and passes levelint < 10, giving 10. Levels of
        // 15 and above match no branch and keep this initial 5.
        cost = 5;
        if(levelint < 5) {
            cost = 5;
        }else if(levelint < 10) {
            cost = 10;
        }else if(levelint < 15){
            cost = 15;
        }
        msg.setText("要花费 "+cost+" 念币使\n"+pet.getName()+"升级吗？");
        title.setText("升级");

        transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());

        layoutAHeight = (int)ScreenUtils.dp2px(this, 344);
        layoutBHeight = (int)ScreenUtils.dp2px(this, 300);
        paddingOffset = (float)layoutBHeight/(float)layoutAHeight;
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is consumed and routed through quit, so it closes the screen only when no request is
     * running, and always with the update result.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            quit();
            rv = true;
        } else {
            rv = super.onKeyDown(keyCode, event);
        }
        return rv;
    }

    /**
     * Does nothing while dataLoading is true, which keeps the screen open until petUpdate answers.
     * Otherwise it returns RESULT_OK with an "update" boolean telling the caller whether the level
     * changed, then closes with a fade.
     */
    private void quit() {
        if(!dataLoading) {
            Intent intent = new Intent();
            intent.putExtra("update", isPetUpdate);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * True from the moment petUpdate is sent until either callback runs; only quit reads it.
     */
    private boolean dataLoading;

    /**
     * First stage of the upgrade: a ripple grows from scale 0 to 200 while fading, and the pet
     * image, title, message and both buttons fade out, all over 240 ms. The yes button is disabled
     * when the set starts so a second tap cannot start another upgrade, and the network call waits
     * for the animation to end.
     */
    private void updatePet() {
        ripple.setVisibility(View.VISIBLE);

        ObjectAnimator rippleX = ObjectAnimator.ofFloat(ripple, "scaleX", 0, 200f);
        ObjectAnimator rippleY = ObjectAnimator.ofFloat(ripple, "scaleY", 0, 200f);
        ObjectAnimator rippleAlpha = ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f);
        ObjectAnimator petimgAlpha = ObjectAnimator.ofFloat(petImg, "alpha", 1f, 0f);

        ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(title, "alpha", 1f, 0f);
        ObjectAnimator msgAlpha = ObjectAnimator.ofFloat(msg, "alpha", 1f, 0f);

        ObjectAnimator btnYesAlpha = ObjectAnimator.ofFloat(btnYes, "alpha", 1f, 0f);
        ObjectAnimator btnNoAlpha = ObjectAnimator.ofFloat(btnNo, "alpha", 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(240);
        set.playTogether(rippleX, rippleY, rippleAlpha, petimgAlpha, titleAlpha, msgAlpha, btnYesAlpha, btnNoAlpha);
        set.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                btnYes.setEnabled(false);
            }
            @Override public void onAnimationEnd(Animator animation) {
                updatePetCommit();
            }
            @Override public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Second stage: switches layout1 to the progress view, sends the upgrade and handles both
     * outcomes. The squeeze and fade here run alongside the request rather than before it.
     */
    private void updatePetCommit() {
        pb.setVisibility(View.VISIBLE);

        // Squeezes layout1 vertically to paddingOffset while the title2 text fades in.
        ObjectAnimator animScale = ObjectAnimator.ofFloat(layout1, "scaleY", 1f, paddingOffset);

        ObjectAnimator pbAlpha = ObjectAnimator.ofFloat(title2, "alpha", 0f, 1f);
        AnimatorSet setScale = new AnimatorSet();
        setScale.setDuration(240);
        setScale.playTogether(animScale, pbAlpha);
        setScale.start();

        new BitmapLoader(this, getUid()).load(URLUtils.getPetImage(pet.getImage()), egg_02);
        // Set right after the call starts being prepared and before it returns, so quit is blocked
        // for the whole round trip.
        dataLoading = true;

        RestClient.api().petUpdate(pet.getId(), getUid(), getShell(), new Callback<PetUpdateResponse>() {
            @Override public void success(PetUpdateResponse data, Response response) {
                // Cleared first, so the screen can close even when the body turns out empty.
                dataLoading = false;

                // An empty body or empty data leaves the progress view as it is, and neither marks
                // the update nor charges coins.
                if(data==null || data.getData()==null) {
                    return;
                }

                isPetUpdate = true;

                msg2.setText(pet.getName()+"升级到"+data.getData().getLevel()+"啦！");

                // Coins are deducted locally from the stored balance using the cost computed in
                // onCreate, not a figure from the response.
                int coin = SPrefsApi.getCoin(PetUpdateA.this);
                coin -= cost;
                SPrefsApi.setCoin(PetUpdateA.this, coin);

                layout2.setVisibility(View.VISIBLE);

                // Evolution happens at levels divisible by five except 15. For example, a returned
                // level of "10" gives 10 % 5 == 0 and is not "15", so isPetUp is set, while "15"
                // or "7" take the else branch. A non-numeric level would throw here.
                if(Integer.parseInt(data.getData().getLevel())%5 == 0 && !"15".equals(data.getData().getLevel())) {
                    isPetUp = true;
                    petUp = data.getData();

                    Router.startUserPetServiceWithData(PetUpdateA.this, 15, pet.getId());
                    // Catches only exceptions thrown while starting the load; the bitmap itself
                    // arrives later in onResourceReady.
                    try {
                        Glide.with(PetUpdateA.this)
                                .load(URLUtils.getPetImage(petUp.getImage()))
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>(720, 720) {
                                    @Override public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                        petUpBitmap = bitmap;
                                        // Before the reveal the evolved pet is shown through
                                        // BitmapEffect.getBlack, while the unprocessed bitmap is
                                        // kept in petUpBitmap for showPetUP.
                                        petUpImg.setImageBitmap(isPetUped ? bitmap : BitmapEffect.getBlack(bitmap));
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isPetUp = false;
                }
                Router.startUserPetService(PetUpdateA.this, 12);

                // Fades out the progress bar and fades in the result text, the pet row and the
                // continue button. title2 already faded in during the commit stage, so its
                // animator here restarts it from 0.
                ObjectAnimator pbAlpha = ObjectAnimator.ofFloat(pb, "alpha", 1f, 0f);
                ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(title2, "alpha", 0f, 1f);
                ObjectAnimator msgAlpha = ObjectAnimator.ofFloat(msg2, "alpha", 0f, 1f);

                ObjectAnimator threePetAlpha = ObjectAnimator.ofFloat(threePet, "alpha", 0f, 1f);
                ObjectAnimator btnYes2Alpha = ObjectAnimator.ofFloat(btnYes2, "alpha", 0f, 1f);

                AnimatorSet setScale = new AnimatorSet();
                setScale.setDuration(240);
                setScale.playTogether(titleAlpha, msgAlpha, threePetAlpha, pbAlpha, btnYes2Alpha);
                setScale.start();
            }

            // Restores every property that updatePet and updatePetCommit changed (layout1 scale,
            // the alphas, the progress bar and the disabled yes button) so the user can retry from
            // the confirm view.
            @Override public void failure(RetrofitError error) {
                dataLoading = false;
                pb.setVisibility(View.GONE);
                layout1.setScaleY(1f);
                title2.setAlpha(0f);
                petImg.setAlpha(1f);
                title.setAlpha(1f);
                msg.setAlpha(1f);
                btnYes.setAlpha(1f);
                btnNo.setAlpha(1f);
                btnYes.setEnabled(true);
                Toast.makeText(PetUpdateA.this, "升级失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only after a successful upgrade. With no evolution it just closes. Otherwise a second
     * ripple fades out the result panel; when that ends, layout1 grows back from paddingOffset to
     * full height with the pet's name and an evolving message, and 480 ms later the Handler starts
     * blinking.
     */
    private void checkback() {
        if(isPetUp) {
            ripple2.setVisibility(View.VISIBLE);

            // Replaces the pet image with the getBlack version of the current pet, so the old and
            // evolved pictures alternate in the same processed form during the blink.
            Glide.with(PetUpdateA.this)
                    .load(URLUtils.getPetImage(pet.getImage()))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(720, 720) {
                        @Override public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            petImg.setImageBitmap(BitmapEffect.getBlack(bitmap));
                        }
                    });

            ObjectAnimator rippleX = ObjectAnimator.ofFloat(ripple2, "scaleX", 0, 200f);
            ObjectAnimator rippleY = ObjectAnimator.ofFloat(ripple2, "scaleY", 0, 200f);
            ObjectAnimator rippleAlpha = ObjectAnimator.ofFloat(ripple2, "alpha", 1f, 0f);
            ObjectAnimator layout2Alpha = ObjectAnimator.ofFloat(layout2, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(240);
            set.playTogether(rippleX, rippleY, rippleAlpha, layout2Alpha);
            set.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {
                }
                @Override public void onAnimationEnd(Animator animation) {
                    title.setText(pet.getName());
                    msg.setText("...它好像在进化？");
                    layout2.setVisibility(View.GONE);

                    // Reverses the squeeze applied in updatePetCommit.
                    ObjectAnimator animScale = ObjectAnimator.ofFloat(layout1, "scaleY", paddingOffset, 1f);

                    ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(title, "alpha", 0f, 1f);
                    ObjectAnimator msgAlpha = ObjectAnimator.ofFloat(msg, "alpha", 0f, 1f);

                    ObjectAnimator petimgAlpha = ObjectAnimator.ofFloat(petImg, "alpha", 0f, 1f);

                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(240);
                    set.playTogether(animScale, titleAlpha, msgAlpha, petimgAlpha);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Pause before the first blink.
                            handler.sendEmptyMessageDelayed(UPING, 480);
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set.start();
                }
                @Override public void onAnimationCancel(Animator animation) {

                }
                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        } else {
            quit();
        }
    }

    private ObjectAnimator objectAnimator;
    /**
     * Message codes for the reveal Handler: UPING advances the blink loop and UPED shows the
     * evolved pet.
     */
    private static final int UPING = 367;
    private static final int UPED = 368;
    // Blinks between the old and new pet a few times, then reveals the evolved pet
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPING:
                    // blink posts UPING again after its 240 ms cycle, so this case loops: counts 0
                    // to 3 each run one blink, then at 4 the old image is hidden and UPED follows
                    // 480 ms later.
                    if(blinkCount < 4) {
                        blink();
                    } else {
                        petImg.setVisibility(View.INVISIBLE);
                        handler.sendEmptyMessageDelayed(UPED, 480);
                    }
                    break;
                case UPED:
                    showPetUP();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Final reveal: swaps in the unprocessed petUpBitmap, relabels the buttons for sharing or
     * closing, re-enables yes and sets isPetUped so the yes button now shares. The image and
     * buttons fade in from 0 because updatePet left the buttons at alpha 0.
     */
    private void showPetUP() {
        title.setText(petUp.getName());
        msg.setText("进化成了"+petUp.getName()+"！");

        btnYes.setText("分享");
        btnYes.setEnabled(true);

        btnNo.setText("好");

        petUpImg.setImageBitmap(petUpBitmap);

        isPetUped = true;

        ObjectAnimator petUpImgAlpha = ObjectAnimator.ofFloat(petUpImg, "alpha", 0f, 1f);

        ObjectAnimator btnYesAlpha = ObjectAnimator.ofFloat(btnYes, "alpha", 0f, 1f);
        ObjectAnimator btnNoAlpha = ObjectAnimator.ofFloat(btnNo, "alpha", 0f, 1f);

        AnimatorSet setScale = new AnimatorSet();
        setScale.setDuration(240);
        setScale.playTogether(petUpImgAlpha, btnYesAlpha, btnNoAlpha);
        setScale.start();
    }

    /**
     * Number of blinks run so far; it is never reset, so the sequence runs once per screen.
     */
    private int blinkCount = 0;

    /**
     * One blink lasts 120 ms with only the evolved image visible, then 120 ms with only the old
     * image. Each ObjectAnimator holds a fixed alpha (0→0 or 1→1) for its duration, and the end of
     * the second half posts UPING to the handler.
     */
    private void blink() {
        petUpImg.setVisibility(View.VISIBLE);

        blinkCount++;

        ObjectAnimator petImgAlpha1 = ObjectAnimator.ofFloat(petImg, "alpha", 0f, 0f);
        ObjectAnimator petUpImgAlpha1 = ObjectAnimator.ofFloat(petUpImg, "alpha", 1f, 1f);
        AnimatorSet set1 = new AnimatorSet();
        set1.setDuration(120);
        set1.playTogether(petImgAlpha1, petUpImgAlpha1);
        set1.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {

            }
            @Override public void onAnimationEnd(Animator animation) {
                ObjectAnimator petImgAlpha2 = ObjectAnimator.ofFloat(petImg, "alpha", 1f, 1f);
                ObjectAnimator petUpImgAlpha2 = ObjectAnimator.ofFloat(petUpImg, "alpha", 0f, 0f);
                AnimatorSet set2 = new AnimatorSet();
                set2.setDuration(120);
                set2.playTogether(petImgAlpha2, petUpImgAlpha2);
                set2.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {

                    }
                    @Override public void onAnimationEnd(Animator animation) {
                        handler.sendEmptyMessage(UPING);
                    }
                    @Override public void onAnimationCancel(Animator animation) {

                    }
                    @Override public void onAnimationRepeat(Animator animation) {

                    }
                });
                set2.start();
            }
            @Override public void onAnimationCancel(Animator animation) {

            }
            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        set1.start();
    }

    /**
     * Opens the share card for the evolved pet and closes this screen. Only the success path
     * reaches this point, so dataLoading is already false and quit returns update=true.
     */
    private void share() {
        Router.toPetShareCardA(this, petUp, true);
        quit();
    }
}
