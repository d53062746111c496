/*
 * Runs a pet-egg draw card that either closes or, once the user confirms, reveals three eggs,
 * sends a pick request for the tapped egg and shows what was won. Control moves in a fixed order:
 * yes() starts eggShow(), an egg tap enters onClick(), the end of its animation calls pickEgg(),
 * and pickEgg's success callback chooses between a regular pet and a float pet. The float-pet path
 * reads floatPetNum, which the presenter fills through showList(), and uses it to index the
 * injected floatPets list. Each way out goes through quit(), which returns whether a pick
 * succeeded.
 */
package so.nian.android.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.List;

import javax.inject.Inject;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.PickPetResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.model.Pet;
import so.nian.android.mvp.views.activities.BaseActivity;
import so.nian.inject.activity.ActivityModule;
import so.nian.inject.activity.DaggerActivityComponent;
import so.nian.inject.application.ApplicationComponent;
import so.nian.model.FloatPet;
import so.nian.model.local.SPrefsApi;
import so.nian.mvp.presenters.FloatPetListPresenter;
import so.nian.mvp.views.FloatPetListView;
import so.nian.util.BitmapLoader;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.StrUtils;
import so.nian.util.URLUtils;
import so.nian.util.UmengUtils;

public class PetA extends BaseActivity implements FloatPetListView {

    /**
     * Read from the "come4" intent extra. "coinstore" swaps the card image, and "main" or "dream"
     * replace the title with the coin count.
     */
    private String come4;
    /**
     * Becomes true only after a pick response that carries a pet. It decides what the confirm
     * button does and is returned to the caller as the "pick" extra.
     */
    private boolean isPicked = false;
    /**
     * isPicking is set on the first egg tap and cleared only when the pick request fails, so a
     * screen instance runs at most one pick request at a time.
     */
    private boolean isPicking = false;
    /**
     * Set when the picked pet has own "1"; the confirm button then closes the screen instead of
     * sharing.
     */
    private boolean isFloatpet = false;
    /**
     * Holds 0 to 2, the position of the tapped egg; the end of onClick's animation turns it into
     * the request's pet id.
     */
    private int pickIndex = -1;
    /**
     * Holds the pet from the last successful pick; the reveal animation and share() both read it.
     */
    private Pet pet;
    private Resources res;
    private String packageName;
    @Inject FloatPetListPresenter floatPetListPresenter;
    @Inject List<FloatPet> floatPets;
    /**
     * Index into floatPets for the next float pet. It stays at the field default 0 until showList
     * runs, and a pick here does not advance it; only the stored preference changes.
     */
    private int floatPetNum;
    private Transformation<Bitmap> transformationc;
    @BindView(R.id.petimg) ImageView petImg;
    @BindView(R.id.pettitle) TextView title;
    @BindView(R.id.pettitle2) TextView title2;
    @BindView(R.id.petmsg2) TextView msg2;
    @BindView(R.id.petmsg) TextView msg;
    @BindView(R.id.threepet) LinearLayout threePet;
    @BindView(R.id.pet_btn_yes) Button btnYes;
    @BindView(R.id.pet_btn_no) Button btnNo;
    @BindView(R.id.pb) ProgressBar pb;
    @BindView(R.id.egg_01) ImageView egg_01;
    @BindView(R.id.egg_02) ImageView egg_02;
    @BindView(R.id.egg_03) ImageView egg_03;
    @BindView(R.id.egg_01_btn) LinearLayout egg01;
    @BindView(R.id.egg_02_btn) LinearLayout egg02;
    @BindView(R.id.egg_03_btn) LinearLayout egg03;
    @BindView(R.id.outlayout) RelativeLayout outlayout;
    @BindView(R.id.linearScale) LinearLayout ripple;
    @BindView(R.id.layout1) RelativeLayout layout1;
    @BindView(R.id.layout2) RelativeLayout layout2;
    /**
     * Equals layoutBHeight / layoutAHeight and is used as layout1's vertical scale while the eggs
     * are shown. With 240 and 344 dp it is about 0.70 at any density, because both heights are
     * converted the same way.
     */
    private float paddingOffset;
    private int layoutAHeight;
    private int layoutBHeight;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpet);
        ButterKnife.bind(this);
        // A missing extra gives 0 coins.
        int coin=getIntent().getIntExtra("coin",0);
        come4=getIntent().getStringExtra("come4");
        if("coinstore".equals(come4)){
            petImg.setImageDrawable(getResources().getDrawable(R.drawable.card_float_egg));
        }
        title.setText("抽蛋");
        // Runs after the default title is set, so only these two sources replace it.
        if("main".equals(come4)||"dream".equals(come4)){
            title.setText("获得 " + coin + " 念币");
        }
        transformationc = new CropCircleTransformation(Glide.get(this).getBitmapPool());
        // Both heights are converted from dp to pixels so the ratio below is taken in the same
        // units; at density 2 they become 688 and 480.
        layoutAHeight = (int) ScreenUtils.dp2px(this, 344);
        layoutBHeight = (int) ScreenUtils.dp2px(this, 240);
        paddingOffset = (float) layoutBHeight / layoutAHeight;
        // The injected presenter must already exist at this point; the stored float pet count is
        // passed to it.
        initPresenter(SPrefsApi.getFloatPetNum(this));
        res = getResources();
        packageName = getPackageName();
    }

    @Override protected void setupActivityComponent(ApplicationComponent appComponent) {
        DaggerActivityComponent.builder()
            .applicationComponent(appComponent)
            .activityModule(new ActivityModule(this))
            .build()
            .inject(this);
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
        floatPetListPresenter.onStop();
    }

    @Override protected void onDestroy() {
        // Tears down the presenter before the activity's own destroy runs.
        floatPetListPresenter.onDestoryView();
        super.onDestroy();
    }

    /**
     * Attaches this view and the launching intent to the presenter before starting it, so its
     * later showList or showError calls reach this screen.
     */
    private void initPresenter(int floatPetNum) {
        floatPetListPresenter.attachView(this);
        floatPetListPresenter.attachIncomingIntent(getIntent());
        floatPetListPresenter.initPresenter(floatPetNum);
    }

    /**
     * A non-empty list is gathered on a new thread and delivered as one list on the main thread; a
     * null or empty list sets the count to 0 directly.
     */
    @Override public void showList(List<FloatPet> floatPetList) {
        if (floatPetList != null && floatPetList.size() != 0) {
            Observable.from(floatPetList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .subscribe(news -> showFloatPet(news), e -> ErrorHelper.handle(e));
        } else {
            floatPetNum = 0;
        }
    }

    /**
     * Ignores the list contents and reads the stored count back from preferences.
     */
    private void showFloatPet(List<FloatPet> freshpets) {
        floatPetNum = SPrefsApi.getFloatPetNum(this);
    }

    @Override public void showError(String error) {

    }

    /**
     * Before a pick this starts the egg reveal. After a pick it closes the screen for a float pet
     * or opens sharing for a regular pet.
     */
    @OnClick(R.id.pet_btn_yes) void yes() {
        UmengUtils.click(this, "pet_egg_confirm");
        if (isPicked) {
            if (isFloatpet) {
                quit();
            } else {
                share();
            }
        } else {
            eggShow();
        }
    }

    @OnClick(R.id.pet_btn_no) void no() {
        UmengUtils.click(this, "pet_egg_cancel");
        quit();
    }

    /**
     * Tapping the outer area closes the screen, just like the cancel button.
     */
    @OnClick(R.id.outlayout) void outlayout() {
        quit();
    }

    /**
     * Fades out the first card while a ripple scales from 0 to 200 over it. It then shows layout2
     * and shrinks layout1 to paddingOffset while the egg text and the three eggs fade in, each
     * stage taking 240 ms.
     */
    private void eggShow() {
        ripple.setVisibility(View.VISIBLE);
        ObjectAnimator rippleX = ObjectAnimator.ofFloat(ripple, "scaleX", 0, 200);
        ObjectAnimator rippleY = ObjectAnimator.ofFloat(ripple, "scaleY", 0, 200);
        ObjectAnimator rippleAlpha = ObjectAnimator.ofFloat(ripple, "alpha", 1, 0);
        ObjectAnimator petimgAlpha = ObjectAnimator.ofFloat(petImg, "alpha", 1, 0);
        ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(title, "alpha", 1, 0);
        ObjectAnimator msgAlpha = ObjectAnimator.ofFloat(msg, "alpha", 1, 0);
        ObjectAnimator btnYesAlpha = ObjectAnimator.ofFloat(btnYes, "alpha", 1, 0);
        ObjectAnimator btnNoAlpha = ObjectAnimator.ofFloat(btnNo, "alpha", 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(240);
        set.playTogether(rippleX, rippleY, rippleAlpha, petimgAlpha, titleAlpha, msgAlpha,
            btnYesAlpha, btnNoAlpha);
        set.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {
                // Disabling the button when the animation starts keeps a second tap from
                // restarting the reveal.
                btnYes.setEnabled(false);
            }

            @Override public void onAnimationEnd(Animator animator) {
                layout2.setVisibility(View.VISIBLE);
                ObjectAnimator animScale = ObjectAnimator.ofFloat(layout1, "scaleY", 1, paddingOffset);
                ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(title2, "alpha", 0, 1);
                ObjectAnimator msgAlpha = ObjectAnimator.ofFloat(msg2, "alpha", 0, 1);
                ObjectAnimator threePetAlpha = ObjectAnimator.ofFloat(threePet, "alpha", 0, 1);
                AnimatorSet setScale = new AnimatorSet();
                setScale.setDuration(240);
                setScale.playTogether(animScale, titleAlpha, msgAlpha, threePetAlpha);
                setScale.start();
            }

            @Override public void onAnimationCancel(Animator animator) {
            }

            @Override public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    /**
     * Back is consumed and routed through quit, so the result intent is still set.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Result code -1 equals Activity.RESULT_OK, and the "pick" extra tells the caller whether a
     * pet was won.
     */
    private void quit() {
        Intent intent = new Intent();
        intent.putExtra("pick", isPicked);
        setResult(-1, intent);
        finish();
        // Called after finish so the screen closes with fade animations.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out );
    }

    /**
     * petid is 1 to 3, matching the egg's position. On an empty response nothing changes, so
     * isPicked stays false and the picker stays on screen. On failure the error is reported, the
     * progress bar is hidden and the egg can be tapped again.
     */
    private void pickEgg(final int petid) {
        // SHA-256 of uid + shell, sent along with the pick request
        String code = StrUtils.Encrypt(getUid() + getShell(), "SHA-256");
        RestClient.api().pickPet(code, "" + petid, getUid(), getShell(),
                new Callback<PickPetResponse>() {
                    @Override public void success(PickPetResponse pickPetResponse, Response response) {
                        // Each level is checked, and a response without a pet changes nothing.
                        if (pickPetResponse != null
                                && pickPetResponse.data != null
                                && pickPetResponse.data.pet != null) {
                            // The local coin balance in preferences is lowered by 3 without
                            // reading any amount from the server response.
                            SPrefsApi.setCoin(PetA.this,
                                    SPrefsApi.getCoin(PetA.this) - 3);
                            isPicked = true;
                            Router.startUserPetService(PetA.this, 12);
                            pet = pickPetResponse.data.pet;
                            // layout2, which holds the eggs, fades out first; the result is filled
                            // in once that fade ends.
                            ObjectAnimator layoutAlpha = ObjectAnimator.ofFloat(layout2, "alpha",
                                    1, 0);
                            AnimatorSet setScale = new AnimatorSet();
                            setScale.setDuration(240);
                            setScale.playTogether(layoutAlpha);
                            setScale.addListener(new Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator animator) {

                                }

                                @Override public void onAnimationEnd(Animator animator) {
                                    // own "0" shows a regular pet with share and ok buttons, and
                                    // own "1" shows a float pet. Any other value fills nothing but
                                    // still runs the grow animation below.
                                    if ("0".equals(pet.getOwn())) {
                                        title.setText(pet.getName());
                                        msg.setText("你获得了" + pet.getName());
                                        new BitmapLoader(PetA.this,getUid()).load(URLUtils
                                                .getPetImage(pet.getImage()), petImg);
                                        btnYes.setText("分享");
                                        btnYes.setEnabled(true);
                                        btnNo.setText("好");
                                        layout1.setVisibility(View.VISIBLE);
                                    } else if ("1".equals(pet.getOwn())) {
                                        isFloatpet = true;
                                        FloatPet floatpet;
                                        // With 16 or more float pets already counted, one of the
                                        // first 16 entries is picked at random and floatPetAdd is
                                        // not called. Below 16 the entry at the count is taken;
                                        // for example, a count of 3 gives floatPets.get(3).
                                        if (floatPetNum >= 16) {
                                            floatpet = floatPets.get(StrUtils.randomof(0, 15));
                                        } else {
                                            floatpet = floatPets.get(floatPetNum);
                                            RestClient.api()
                                                    .floatPetAdd(getUid(), getShell())
                                                    .subscribeOn(Schedulers.newThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(data -> {
                                                        if (data == null) {
                                                            return;
                                                        }
                                                        // Only an error value of "0" raises the stored count
                                                        // by one, so the next draw takes the following
                                                        // entry.
                                                        if ("0".equals(data.getError())) {
                                                            SPrefsApi.setFloatPetNum(
                                                                    PetA.this,
                                                                    floatPetNum + 1);
                                                        }
                                                    }, e -> ErrorHelper.handle(e));
                                        }
                                        title.setText("浮游生物");
                                        msg.setText(floatpet.message);
                                        // The image is looked up by name as a drawable in this
                                        // package. Any exception while loading is printed, and the
                                        // rest of the reveal continues.
                                        try {
                                            Glide.with(PetA.this)
                                                    .load(res.getIdentifier(floatpet.image,
                                                            "drawable", packageName))
                                                    .into(petImg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The no button is hidden, leaving only confirm, which
                                        // closes the screen because isFloatpet is now set.
                                        btnYes.setVisibility(View.VISIBLE);
                                        btnYes.setEnabled(true);
                                        btnNo.setText("好");
                                        btnNo.setVisibility(View.GONE);
                                        layout1.setVisibility(View.VISIBLE);
                                    }
                                    // layout1 grows back from paddingOffset to full height while
                                    // the title is held at alpha 0. The text, image and buttons
                                    // fade in only after this ends.
                                    ObjectAnimator animScale = ObjectAnimator.ofFloat(layout1,
                                            "scaleY", paddingOffset, 1);
                                    ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(title,
                                            "alpha", 0, 0);
                                    AnimatorSet setScale = new AnimatorSet();
                                    setScale.setDuration(240);
                                    setScale.playTogether(animScale, titleAlpha);
                                    setScale.addListener(new Animator.AnimatorListener() {
                                        @Override public void onAnimationStart(Animator animation) {

                                        }

                                        @Override public void onAnimationEnd(Animator animation) {
                                            ObjectAnimator titleAlpha =
                                                    ObjectAnimator.ofFloat(title, "alpha", 0, 1);
                                            ObjectAnimator msgAlpha =
                                                    ObjectAnimator.ofFloat(msg, "alpha", 0, 1);
                                            ObjectAnimator imgAlpha =
                                                    ObjectAnimator.ofFloat(petImg, "alpha", 0, 1);
                                            ObjectAnimator yesAlpha =
                                                    ObjectAnimator.ofFloat(btnYes, "alpha", 0, 1);
                                            ObjectAnimator noAlpha =
                                                    ObjectAnimator.ofFloat(btnNo, "alpha", 0, 1);
                                            AnimatorSet setScale = new AnimatorSet();
                                            setScale.setDuration(240);
                                            setScale.playTogether(titleAlpha, msgAlpha, yesAlpha,
                                                    noAlpha, imgAlpha);
                                            setScale.start();
                                        }

                                        @Override public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    setScale.start();
                                }

                                @Override public void onAnimationCancel(Animator animation) {

                                }

                                @Override public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            setScale.start();
                        }
                    }

                    // Clearing isPicking allows another egg tap once the error is shown.
                    @Override public void failure(RetrofitError error) {
                        ErrorHelper.handleWithMsg(error, PetA.this);
                        pb.setVisibility(View.GONE);
                        isPicking = false;
                    }
                });
    }

    /**
     * Handles taps on the three egg images, and the guard drops taps while a pick is in progress.
     */
    public void onClick(View view) {
        if (isPicking) {
            return;
        }
        isPicking = true;
        AnimatorSet setScale = new AnimatorSet();
        ObjectAnimator rippleX = null;
        ObjectAnimator rippleY = null;
        ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(title2, "alpha", 1, 0);
        ObjectAnimator msgAlpha = ObjectAnimator.ofFloat(msg2, "alpha", 1, 0);
        ObjectAnimator pbAlpha = ObjectAnimator.ofFloat(pb, "alpha", 0, 1);
        ObjectAnimator otherEggAlpha1 = null;
        ObjectAnimator otherEggAlpha2 = null;
        // All three egg containers are made visible first, then the switch hides the two that were
        // not tapped.
        pb.setVisibility(View.VISIBLE);
        egg01.setVisibility(View.VISIBLE);
        egg02.setVisibility(View.VISIBLE);
        egg03.setVisibility(View.VISIBLE);
        // The tapped egg's container scales from 0 to 200 while the other two egg images fade out.
        // For example, tapping egg_02 animates egg02, fades egg_01 and egg_03, and sets pickIndex
        // to 1.
        switch (view.getId()) {
            case R.id.egg_01:
                rippleX = ObjectAnimator.ofFloat(egg01, "scaleX", 0, 200);
                rippleY = ObjectAnimator.ofFloat(egg01, "scaleY", 0, 200);
                otherEggAlpha1 = ObjectAnimator.ofFloat(egg_02, "alpha", 1, 0);
                otherEggAlpha2 = ObjectAnimator.ofFloat(egg_03, "alpha", 1, 0);
                egg02.setVisibility(View.GONE);
                egg03.setVisibility(View.GONE);
                pickIndex = 0;
                break;
            case R.id.egg_02:
                rippleX = ObjectAnimator.ofFloat(egg02, "scaleX", 0, 200);
                rippleY = ObjectAnimator.ofFloat(egg02, "scaleY", 0, 200);
                otherEggAlpha1 = ObjectAnimator.ofFloat(egg_01, "alpha", 1, 0);
                otherEggAlpha2 = ObjectAnimator.ofFloat(egg_03, "alpha", 1, 0);
                egg01.setVisibility(View.GONE);
                egg03.setVisibility(View.GONE);
                pickIndex = 1;
                break;
            case R.id.egg_03:
                rippleX = ObjectAnimator.ofFloat(egg03, "scaleX", 0, 200);
                rippleY = ObjectAnimator.ofFloat(egg03, "scaleY", 0, 200);
                otherEggAlpha1 = ObjectAnimator.ofFloat(egg_01, "alpha", 1, 0);
                otherEggAlpha2 = ObjectAnimator.ofFloat(egg_02, "alpha", 1, 0);
                egg02.setVisibility(View.GONE);
                egg01.setVisibility(View.GONE);
                pickIndex = 2;
                break;
        }
        setScale.setDuration(240);
        setScale.playTogether(rippleX, rippleY, titleAlpha, msgAlpha, otherEggAlpha1, otherEggAlpha2, pbAlpha);
        setScale.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {

            }

            // The untapped eggs become unclickable only when the animation ends, and the request
            // is sent after that. For example, pickIndex 1 becomes petid 2.
            @Override public void onAnimationEnd(Animator animation) {
                // the server numbers the eggs from 1
                int petid = -1;
                switch (pickIndex) {
                    case 0:
                        egg_02.setClickable(false);
                        egg_03.setClickable(false);
                        petid = 1;
                        break;
                    case 1:
                        egg_01.setClickable(false);
                        egg_03.setClickable(false);
                        petid = 2;
                        break;
                    case 2:
                        egg_02.setClickable(false);
                        egg_01.setClickable(false);
                        petid = 3;
                        break;
                }
                pickEgg(petid);
            }

            @Override public void onAnimationCancel(Animator animation) {

            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        setScale.start();
    }

    /**
     * Opens the share card for the won pet, then closes this screen so the result is still
     * delivered.
     */
    private void share() {
        Router.toPetShareCardA(this, pet, true);
        quit();
    }
}
