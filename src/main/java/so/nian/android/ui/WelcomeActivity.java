/*
 * Splash screen that dims the logo and, half a second after each resume, opens the main screen if
 * a user is stored or the guide otherwise. The stored-user flag is read once in onCreate. The
 * timer is cancelled in onPause, so leaving before it fires skips navigation, and a later resume
 * starts a new timer.
 */
package so.nian.android.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;

public class WelcomeActivity extends BaseImplActivity {

    /**
     * Read from preferences in onCreate and not re-read on resume.
     */
    private boolean hasUser = false;
    private Subscription timerSubscription;
    @BindView(R.id.iv_welcome)
    ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        hasUser = SPrefsApi.hasUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        beginFadeOut();
        checkGameOver();
    }

    @Override
    protected void onPause() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
        super.onPause();
    }

    private void checkGameOver() {
        // Fires once after 500 ms; the result is observed on the main thread, so the routing runs
        // on the UI thread.
        timerSubscription = Observable.timer(500L, TimeUnit.MILLISECONDS).map(aLong -> {
            return aLong;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            if (hasUser) {
                Router.toMainA(this);
            } else {
                Router.toGuideA(this);
            }
        }, e -> {
            ErrorHelper.handle(e);
        });
    }

    private void beginFadeOut() {
        // Fades the logo alpha from 0.5 to 0.4 over 500 ms, the same length as the routing delay.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(logo, "alpha", 0.5f, 0.4f);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setDuration(500L);
        fadeOut.start();
    }


}
