/*
 * About screen that shows the app version name, opens two info dialogs and checks for a newer
 * build. Tapping the version text more than 13 times plays a bundled sound and bounces the logo,
 * and a long press on the logo opens the coin screen. The version check reads the installed
 * versionCode and requests the server's version info with RxJava. If the server build is newer it
 * opens the version screen with the download URL; otherwise it shows a toast. The MediaPlayer
 * created in onCreate and the version subscription are released in onDestroy.
 */
package so.nian.android.ui;

import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.datareponse.VersionResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.main.InfoDialogF;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.util.AppBarUtil;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.ScreenUtils;
import so.nian.util.Util;

/**
 * 关于我们 <p/>
 *          so.nian.android.ui.StrategyActivity
 */
public class StrategyActivity extends BaseImplActivity {
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.checkversion)
    TextView checkversion;
    @BindView(R.id.pb)
    ProgressBar pb;
    /**
     * Tap counter for the version text; it is never reset, so every tap from the 14th on plays the
     * sound.
     */
    private int versionEgg;
    private MediaPlayer mediaPlayer;
    private ObjectAnimator anim;
    private float distance;
    private int copyEgg;
    private Subscription versionSubscription;



    @OnClick(R.id.version)
    void version() {
        versionEgg++;
        if (versionEgg > 13) {
            // MediaPlayer.create returns null when it fails, so the sound and animation are
            // skipped in that case.
            if (mediaPlayer != null) {
                // A stopped player cannot start again without being prepared, so a playing one is
                // released and replaced by a newly created, prepared player.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(StrategyActivity.this, R.raw.version);
                }
                mediaPlayer.start();
                // Ending a running bounce first makes the next start begin from zero offset.
                if (anim.isRunning()) {
                    anim.end();
                }
                anim.start();
            }
        }
    }
    @OnClick(R.id.checkversion)
    void checkversion(){
        int verCode = 0;
        try {
            verCode = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionCode;
            checkVersion(verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    @OnClick(R.id.privatemsg)
    void privatemsg() {
        InfoDialogF dialog = new InfoDialogF();
        Bundle args = new Bundle();
        // Type 2 opens the second info dialog; the distinct tags keep the two dialogs apart in the
        // fragment manager.
        args.putInt("type", 2);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "dialog2");
    }
    @OnClick(R.id.what)
    void what() {
        InfoDialogF dialog = new InfoDialogF();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "dialog1");
    }
    @OnClick(R.id.copyright)
    void address() {
        copyEgg++;
        if (copyEgg == 13) {
            // easter egg
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);
        ButterKnife.bind(this);
        AppBarUtil.initAppBar(this,"关于念");
        ExtsKt.enableSwipeBack(this);
        // Created once here and reused by version() until it is replaced there or released in
        // onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.version);
        version.setText(Util.getVersionName(this));
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Router.toCoinA(StrategyActivity.this, 0,0,"birth");
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        distance = ScreenUtils.dp2px(this, 4);
        // The logo moves up by 4dp and back to 0; the duration 200 * 5 / 2 works out to 500 ms.
        anim = ObjectAnimator.ofFloat(logo, "translationY", 0F, -distance, 0F);
        anim.setInterpolator(new BounceInterpolator());
        anim.setDuration(200 * 5 / 2);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending version response from reaching views of a destroyed
        // activity.
        if (versionSubscription != null) {
            versionSubscription.unsubscribe();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
    private void checkVersion(int buildversion) {
        // Shows the spinner and disables the button so only one check runs; checkData or
        // handleNetError undoes both.
        pb.setVisibility(View.VISIBLE);
        checkversion.setEnabled(false);
        versionSubscription = RestClient.api().version()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(data -> checkData(data))
                .subscribe(data -> toNotify(data, buildversion),
                        e -> handleNetError(e));
    }

    private void handleNetError(Throwable e) {
        pb.setVisibility(View.INVISIBLE);
        checkversion.setEnabled(true);
        ErrorHelper.handleWithMsg(e, this);
    }

    /**
     * Restores the spinner and button for every response, whatever the outcome; only error "0"
     * passes on to toNotify.
     */
    private boolean checkData(VersionResponse data) {
        pb.setVisibility(View.INVISIBLE);
        checkversion.setEnabled(true);
        return "0".equals(data.error);
    }

    private void toNotify(VersionResponse data, int buildversion) {
        // Compares the server's Android build number with the installed versionCode. For example,
        // server 120 against installed 118 opens the version screen, while 118 against 118 shows
        // the toast.
        if (data.data.android.build > buildversion) {
            Router.toVersionA(this, data.data.android.url);
        } else {
            Toast.makeText(this, "最最新了！", Toast.LENGTH_SHORT).show();
        }
    }
}
