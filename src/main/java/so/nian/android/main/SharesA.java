/*
 * Shows a share sheet that slides up from below and passes the user's choice on to ShareA.
 * onCreate rebuilds a Sharer from the launching intent's extras. Each of the five target taps
 * becomes an index from 0 to 4 in onClick, which copies the stored Sharer fields into a new ShareA
 * and calls show with that index plus one. Tapping outlayout, pressing back or finishing a share
 * all close through quit with a fade. The home menu item finishes without the fade.
 */
package so.nian.android.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import so.nian.android.R;
import so.nian.util.ScreenUtils;

public class SharesA extends AppCompatActivity {
    @BindView(R.id.inlayout)
    RelativeLayout inlayout;
    /**
     * Built once in onCreate and read by onClick; its shareType decides whether a tap shares
     * anything at all.
     */
    private Sharer sharer;

    /**
     * Bound to the outlayout view; closes the sheet the same way as the back key.
     */
    @OnClick(R.id.outlayout)
    void outlayout() {
        quit();
    }
    /**
     * The five target handlers differ only in the index they pass, and the switch in onClick
     * depends on this 0 to 4 order.
     */
    @OnClick(R.id.shares_wb)
    void shares_wb() {
        onClick(0);
    }
    @OnClick(R.id.shares_wx)
    void shares_wx() {
        onClick(1);
    }
    @OnClick(R.id.shares_pyq)
    void shares_pyq() {
        onClick(2);
    }

    @OnClick(R.id.shares_qq)
    void shares_qq() {
        onClick(3);
    }
    @OnClick(R.id.shares_more)
    void shares_more() {
        onClick(4);
    }

    public static class Sharer{
        public int shareType;
        public String title;
        public String desc;
        public String image;
        public String webURL;

        /**
         * Arguments come in the order image, webURL, desc, not the order the fields are declared
         * in, so callers must match this signature.
         */
        public Sharer(int shareType, String title, String image, String webURL, String desc) {
            this.shareType = shareType;
            this.title = title;
            this.image = image;
            this.webURL = webURL;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return "Sharer{" +
                    "shareType=" + shareType +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", image='" + image + '\'' +
                    ", webURL='" + webURL + '\'' +
                    '}';
        }
    }

    @Override
    public void onCreate(Bundle Bundle) {
        super.onCreate(Bundle);

        setContentView(R.layout.sharea);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // A missing shareType extra becomes -1, which makes onClick ignore taps; missing strings
        // stay null and are handed to ShareA unchanged.
        sharer = new Sharer(intent.getIntExtra("shareType",-1),
                intent.getStringExtra("title"),
                intent.getStringExtra("image"),
                intent.getStringExtra("url"),
                intent.getStringExtra("desc"));

        // The panel starts 296dp below its resting place and moves to 0 over 240 ms on an
        // accelerating curve.
        int trans = (int)ScreenUtils.dp2px(this, 296);
        ObjectAnimator ytrans = ObjectAnimator.ofFloat(inlayout, "translationY", trans, 0);
        ObjectAnimator alphas = ObjectAnimator.ofFloat(inlayout, "alpha", 1, 1);
        AnimatorSet setScale = new AnimatorSet();
        setScale.setDuration(240);
        setScale.setDuration(240);
        setScale.setInterpolator(new AccelerateInterpolator());
        setScale.playTogether(ytrans, alphas);
        setScale.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quit(){
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The index is shifted by one before show, so position 2 calls show(3). Any other position
     * builds ShareA, shows nothing and still closes. If shareType is below 0, the tap does nothing
     * and the sheet stays open.
     */
    public void onClick(int position) {
        if (sharer.shareType >= 0) {
            ShareA share = new ShareA(this,this, sharer.shareType, sharer.title);
            share.setImagePath(sharer.image);
            share.setWebpageUrl(sharer.webURL);
            share.setDesc(sharer.desc);
            switch (position){
                case 0:
                    share.show(1);
                    break;
                case 1:
                    share.show(2);
                    break;
                case 2:
                    share.show(3);
                    break;
                case 3:
                    share.show(4);
                    break;
                case 4:
                    share.show(5);
                    break;
                default:
                    break;
            }
            quit();
        }
    }
}
