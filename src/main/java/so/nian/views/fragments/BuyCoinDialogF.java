/*
 * Runs a dialog where the user picks one of five coin packs and then a payment method, and hands
 * the choice to the host CoinStoreA's pay. Picking a pack plays a chain of animations: the other
 * four rows fade, the chosen row slides to the top, the pack list shrinks, and the payment rows
 * and the change button fade in. The change button plays the same chain in reverse. The state
 * field guards both chains, so taps made during an animation are ignored. The fragment listens on
 * the app bus between onCreate and onDestroy, and on a WXPayEvent it posts a WXPayCoinEvent with
 * the same state and closes.
 */
package so.nian.views.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import so.nian.android.R;
import so.nian.android.main.CoinStoreA;
import so.nian.android.model.WXPayCoinEvent;
import so.nian.android.model.WXPayEvent;
import so.nian.inject.application.AppContext;
import so.nian.util.ConnectManager;
import so.nian.util.ErrorHelper;
import so.nian.util.ScreenUtils;

public class BuyCoinDialogF extends DialogFragment {

    @BindView(R.id.diaglogtitle)
    TextView diaglogtitle;
    @BindView(R.id.cboxali)
    AppCompatRadioButton cboxali;
    @BindView(R.id.cboxwx)
    AppCompatRadioButton cboxwx;
    @BindView(R.id.cancel)
    Button cancel;
    @BindView(R.id.change)
    Button change;
    @BindView(R.id.nianb01)
    LinearLayout nianb01;
    @BindView(R.id.nianb02)
    LinearLayout nianb02;
    @BindView(R.id.nianb03)
    LinearLayout nianb03;
    @BindView(R.id.nianb04)
    LinearLayout nianb04;
    @BindView(R.id.nianb05)
    LinearLayout nianb05;
    /**
     * Both arrays are indexed by pack position minus one, so positions 1 to 5 use the first five
     * entries; e.g. position 3 gives price 25 and coin 65.
     */
    private static final int[] price = new int[]{6, 12, 25, 50, 98, 0};
    private static final int[] coin = new int[]{12, 30, 65, 140, 295, 0};
    @BindView(R.id.nianbs)
    LinearLayout nianbs;
    private static final String KEY_TYPE = "type";
    private static final int ANIM_TIME = 200;
    /**
     * Height of one pack row in pixels, set in onViewCreated from 56dp; it sets the slide distance
     * and both target list heights.
     */
    private int itemHeight;
    @BindView(R.id.paylayout)
    LinearLayout paylayout;
    @BindView(R.id.alipay)
    RelativeLayout alipay;
    @BindView(R.id.wxpay)
    RelativeLayout wxpay;
    /**
     * Goes from STATE_INIT to STATE_CHANGEING when a pack is tapped, to STATE_CHOOSEPAY once the
     * payment rows have appeared, back to STATE_CHANGEING on change, and to STATE_INIT when the
     * rows are restored.
     */
    private int state = 0;
    private final int STATE_INIT = 0;
    private final int STATE_CHOOSEPAY = 1;
    private final int STATE_CHANGEING = 2;
    /**
     * Position 1 to 5 of the tapped pack, or -1 before any pick.
     */
    private int choose = -1;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.playout)
    RelativeLayout playout;

    @OnClick(R.id.cancel)
    void cancel() {
        // The button bound to R.id.cancel starts the purchase through submit.
        submit();
    }

    @OnClick(R.id.nianb01)
    void nianb01() {
        // Each row passes its own position and the other four rows; the order of those four does
        // not matter, since all of them fade together.
        alphaView(nianb01, 1, nianb02, nianb03, nianb04, nianb05);
    }

    @OnClick(R.id.nianb02)
    void nianb02() {
        alphaView(nianb02, 2, nianb01, nianb05, nianb03, nianb04);
    }

    @OnClick(R.id.nianb03)
    void nianb03() {
        alphaView(nianb03, 3, nianb01, nianb02, nianb05, nianb04);
    }

    @OnClick(R.id.nianb04)
    void nianb04() {
        alphaView(nianb04, 4, nianb01, nianb02, nianb03, nianb05);
    }

    @OnClick(R.id.nianb05)
    void nianb05() {
        alphaView(nianb05, 5, nianb01, nianb02, nianb03, nianb04);
    }

    @OnClick(R.id.wxpay)
    void onWxpayClick() {
        // Acts only while cboxwx is unchecked and then unchecks cboxali; tapping the row that is
        // already checked does nothing, so the two row handlers keep exactly one method checked.
        if (!cboxwx.isChecked()) {
            cboxwx.setChecked(!cboxwx.isChecked());
            if (cboxwx.isChecked()) {
                cboxali.setChecked(false);
            }
        }
    }

    @OnClick(R.id.alipay)
    void alipay() {
        if (!cboxali.isChecked()) {
            cboxali.setChecked(!cboxali.isChecked());
            if (cboxali.isChecked()) {
                cboxwx.setChecked(false);
            }
        }
    }

    @OnClick(R.id.change)
    void change() {
        // Acts only in STATE_CHOOSEPAY (1), and the button stays disabled until the payment rows
        // next finish appearing.
        if (state == 1) {
            state = STATE_CHANGEING;
            change.setEnabled(false);
            alphaBack();
        }
    }

    private void alphaView(View v, int position, View... gones) {
        // Taps outside STATE_INIT, including any made while an animation runs, are dropped.
        if (state == STATE_INIT) {
            state = STATE_CHANGEING;
            choose = position;
            final ObjectAnimator gone1 = ObjectAnimator.ofFloat(gones[0], "alpha", 1.0f, 0.0f);
            gone1.setDuration(ANIM_TIME);
            final ObjectAnimator gone2 = ObjectAnimator.ofFloat(gones[1], "alpha", 1.0f, 0.0f);
            gone2.setDuration(ANIM_TIME);
            final ObjectAnimator gone3 = ObjectAnimator.ofFloat(gones[2], "alpha", 1.0f, 0.0f);
            gone3.setDuration(ANIM_TIME);
            final ObjectAnimator gone4 = ObjectAnimator.ofFloat(gones[3], "alpha", 1.0f, 0.0f);
            gone4.setDuration(ANIM_TIME);
            // Slides the chosen row up by its distance from the first slot; e.g. position 4 with
            // itemHeight 168 px moves it up 3 × 168 = 504 px.
            final ObjectAnimator up1 = ObjectAnimator.ofFloat(v, "translationY", 0, -itemHeight * (position - 1));
            up1.setDuration(ANIM_TIME);
            AnimatorSet set = new AnimatorSet();
            // The four fades run together, and the slide starts only after they finish.
            set.play(gone1).with(gone2).with(gone3).with(gone4).before(up1);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The list shrinks only after the slide ends, so the chosen row is already in
                    // the top slot.
                    nianbslayout();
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
    }

    private void nianbslayout() {
        float changeHeight = change.getHeight();
        // Animates the list height from its current value to one row plus the change button; e.g.
        // itemHeight 168 and a change height of 120 give 288.
        ValueAnimator anim = ValueAnimator.ofFloat(nianbs.getHeight(), itemHeight + changeHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = nianbs.getLayoutParams();
                    // Layout height is an int, so each animated value is truncated.
                    layoutParams.height = (int) val;
                    nianbs.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        anim.setDuration(ANIM_TIME);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The payment rows fade in while the list is still shrinking, not after it.
                paylayout();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    private void paylayout() {
        final ObjectAnimator down = ObjectAnimator.ofFloat(paylayout, "alpha", 0.0f, 1.0f);
        down.setDuration(ANIM_TIME);
        final ObjectAnimator show = ObjectAnimator.ofFloat(change, "alpha", 0.0f, 1.0f);
        show.setDuration(ANIM_TIME);
        AnimatorSet set = new AnimatorSet();
        set.play(down).with(show);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The views are made visible before they fade in, because alphaBack leaves them
                // INVISIBLE.
                paylayout.setVisibility(View.VISIBLE);
                change.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The change button is re-enabled and STATE_CHOOSEPAY opened only after the
                // fade-in, so change cannot start the reverse chain partway through.
                change.setEnabled(true);
                state = STATE_CHOOSEPAY;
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

    public static BuyCoinDialogF newInstance(int type) {
        // The type travels in the arguments Bundle, so it is restored together with the fragment.
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_TYPE, type);
        BuyCoinDialogF fragment = new BuyCoinDialogF();
        fragment.setArguments(arguments);
        return fragment;
    }

    private int getType() {
        // Reads the type stored by newInstance.
        return getArguments().getInt(KEY_TYPE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onWXPayEvent receives events only between
        // these two calls.
        AppContext.bus(getActivity()).register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title is requested here, before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_buycoin, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemHeight = (int) ScreenUtils.dp2px(getActivity(), 56);
        // cboxali starts checked, so a payment method is selected by default.
        cboxali.setChecked(true);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, undoing the register made in onCreate.
        AppContext.bus(getActivity()).unregister(this);
        super.onDestroy();
    }

    private void alphaBack() {
        // Reverses paylayout: it fades the payment rows and the change button out, hides them,
        // then restores the list height.
        final ObjectAnimator down = ObjectAnimator.ofFloat(paylayout, "alpha", 1.0f, 0.0f);
        down.setDuration(ANIM_TIME);
        final ObjectAnimator show = ObjectAnimator.ofFloat(change, "alpha", 1.0f, 0.0f);
        show.setDuration(ANIM_TIME);
        AnimatorSet set = new AnimatorSet();
        set.play(down).with(show);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                paylayout.setVisibility(View.INVISIBLE);
                change.setVisibility(View.INVISIBLE);
                nianbslayoutBack();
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

    private void nianbslayoutBack() {
        float changeHeight = change.getHeight();
        // The target is five rows tall, the full pack list; e.g. itemHeight 168 gives 840 px.
        ValueAnimator anim = ValueAnimator.ofFloat(nianbs.getHeight(), itemHeight * 5);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = nianbs.getLayoutParams();
                    layoutParams.height = (int) val;
                    nianbs.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        anim.setDuration(ANIM_TIME);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // choose decides which row slides back and which four rows fade in again.
                if (choose == 1) {
                    alphaViewBack(nianb01, 1, nianb05, nianb02, nianb03, nianb04);
                } else if (choose == 2) {
                    alphaViewBack(nianb02, 2, nianb01, nianb05, nianb03, nianb04);
                } else if (choose == 3) {
                    alphaViewBack(nianb03, 3, nianb01, nianb05, nianb02, nianb04);
                } else if (choose == 4) {
                    alphaViewBack(nianb04, 4, nianb01, nianb05, nianb03, nianb02);
                } else if (choose == 5) {
                    alphaViewBack(nianb05, 5, nianb01, nianb02, nianb03, nianb04);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    private void alphaViewBack(View v, int position, View... gones) {
        final ObjectAnimator gone1 = ObjectAnimator.ofFloat(gones[0], "alpha", 0.0f, 1.0f);
        gone1.setDuration(ANIM_TIME);
        final ObjectAnimator gone2 = ObjectAnimator.ofFloat(gones[1], "alpha", 0.0f, 1.0f);
        gone2.setDuration(ANIM_TIME);
        final ObjectAnimator gone3 = ObjectAnimator.ofFloat(gones[2], "alpha", 0.0f, 1.0f);
        gone3.setDuration(ANIM_TIME);
        final ObjectAnimator gone4 = ObjectAnimator.ofFloat(gones[3], "alpha", 0.0f, 1.0f);
        gone4.setDuration(ANIM_TIME);
        // Slides from the offset set in alphaView back to 0, and only then fades the other rows
        // in, the reverse of alphaView's order.
        final ObjectAnimator up1 = ObjectAnimator.ofFloat(v, "translationY", -itemHeight * (position - 1), 0);
        up1.setDuration(ANIM_TIME);
        AnimatorSet set = new AnimatorSet();
        set.play(gone1).with(gone2).with(gone3).with(gone4).after(up1);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This ends the whole reverse chain, so taps on pack rows are accepted again.
                state = STATE_INIT;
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


    /**
     * Calls getCoin and getPrice with choose; if no pack was picked (-1), a prompt is shown and
     * pay does not run.
     */
    private void submit() {
        if (choose < 1) {
            Toast.makeText(getActivity(), "念币数量忘记选了？", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a network connection ErrorHelper.reportNoNet is called and pay does not run.
        if (ConnectManager.isNetworkConnected(getActivity())) {
            if (checkboxCheck()) {
                // Every control is disabled and pb shown before pay, so no control can start a
                // second purchase.
                lockView();
                // type is 1 for cboxali and 2 for cboxwx; cboxali is tested last, so it wins if
                // both are checked.
                int type = 0;
                if (cboxwx.isChecked()) {
                    type = 2;
                }
                if (cboxali.isChecked()) {
                    type = 1;
                }
                ((CoinStoreA) getActivity())
                        .pay(type, getCoin(choose), getPrice(choose));

            } else {
                Toast.makeText(getActivity(), "支付方式忘记选了？", Toast.LENGTH_SHORT).show();
            }

        } else {
            ErrorHelper.reportNoNet(getActivity());
        }
    }

    private boolean checkboxCheck() {
        return cboxali.isChecked() || cboxwx.isChecked();
    }

    private void lockView() {
        cancel.setText("");
        change.setEnabled(false);
        alipay.setEnabled(false);
        wxpay.setEnabled(false);
        cancel.setEnabled(false);
        cboxali.setEnabled(false);
        cboxwx.setEnabled(false);
        pb.setVisibility(View.VISIBLE);
    }

    private int getPrice(int position) {
        // Callers pass 1 to 5, because submit rejects any choose below 1 before calling this.
        return price[position - 1];
    }

    private int getCoin(int position) {
        return coin[position - 1];
    }

    @Subscribe
    public void onWXPayEvent(WXPayEvent event) {
        // Forwards the payment state as a WXPayCoinEvent, then closes the dialog.
        AppContext.bus(getActivity()).post(new WXPayCoinEvent(event.getState()));
        dismiss();
    }
}
