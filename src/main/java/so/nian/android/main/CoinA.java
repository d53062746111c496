/*
 * Shows a single message card whose title, text, image and button label are chosen by the "come4"
 * intent extra, using the "coin" and "totalCoin" integer extras where a branch needs numbers. Most
 * branches report that the user has too few coins for a purchase, quoting either a fixed price or
 * the passed coin amount next to the balance. Others confirm a sent password reset mail, show news
 * text taken from extras, or show the user's own avatar with a start date. Tapping the outer
 * layout or the button, or pressing back, finishes the activity with a fade.
 */
package so.nian.android.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import so.nian.android.R;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.model.local.SPrefsApi;
import so.nian.util.HeadUtils;
import so.nian.util.TimeUtils;

public class CoinA extends BaseImplActivity {

    @BindView(R.id.coin_dialog_title)
    TextView title;
    @BindView(R.id.coin_img)
    ImageView coinImage;
    @BindView(R.id.coin_msg)
    TextView msg;
    @BindView(R.id.coin_id_dialogdismiss)
    Button btnOK;
    /**
     * Kept as a field because quit reads it after onCreate has returned.
     */
    private String come4;

    private Transformation<Bitmap> transf;


    @OnClick(R.id.coin_img)
    void onClick() {
    }

    @OnClick(R.id.outlayout)
    void outlayout() {
        quit();
    }

    @OnClick(R.id.coin_id_dialogdismiss)
    void dismiss() {
        quit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardcoin);
        ButterKnife.bind(this);
        // Missing numeric extras default to 0, so a missing totalCoin shows a balance of 0.
        int coin=getIntent().getIntExtra("coin", 0);
        int totalcoin=getIntent().getIntExtra("totalCoin", 0);
        come4=getIntent().getStringExtra("come4");
        transf = new CropCircleTransformation(Glide.get(this).getBitmapPool());
        // Each test compares against the literal, so a null or unknown come4 matches no branch and
        // leaves the layout's own texts; "version" matches but sets nothing, giving the same
        // result.
        if ("step".equals(come4)) {
            title.setText("获得 " + coin + " 念币");
        } else if ("pet".equals(come4)) {//抽蛋
            title.setText("念币不足");
            msg.setText("抽蛋需要 3 念币，\n 但是你当前只有 " + totalcoin + " 念币...");
            btnOK.setText("知道了");
        }else if("petshow".equals(come4)) {//升级
            title.setText("念币不足");
            // Example: coin 5 and totalCoin 2 give a message saying an upgrade needs 5 coins and
            // the user has only 2.
            msg.setText("升级需要 " + coin + " 念币，\n 但是你当前只有 " + totalcoin + " 念币...");
        } else if ("pswd".equals(come4)) {
            title.setText("发好了");
            msg.setText("重置密码邮件已经发送\n快去查收邮件");
            coinImage.setImageResource(R.drawable.card_float_resetpassword);
        } else if("buyleave".equals(come4)){
            title.setText("念币不足");
            msg.setText("请假需要 2 念币，\n 但是你当前只有 " + totalcoin + " 念币...");
            btnOK.setText("知道了");
        } else if("buygraduate".equals(come4)){
            title.setText("念币不足");
            msg.setText("毕业证需要 100 念币，\n 但是你当前只有 " + totalcoin + " 念币...");
            btnOK.setText("知道了");
        } else if("buypopdream".equals(come4)){
            title.setText("念币不足");
            msg.setText("推广记本需要 20 念币，\n 但是你当前只有 " + totalcoin + " 念币...");
            btnOK.setText("知道了");
        } else if("passport".equals(come4)){
            title.setText("念币不足");
            msg.setText("钥匙需要 10 念币，\n 但是你当前只有 " + totalcoin + " 念币...");
            btnOK.setText("知道了");
        }else if("news".equals(come4)) {
            // Title, button and content come straight from intent extras of the same names.
            coinImage.setImageResource(R.drawable.egg_03);
            title.setText(getIntent().getStringExtra("title"));
            btnOK.setText(getIntent().getStringExtra("button"));
            msg.setText(getIntent().getStringExtra("content"));
        }else if ("version".equals(come4)) {
        }else if("emoji".equals(come4)){
            title.setText("念币不足");
            msg.setText("购买该念币需要 " + coin + " 念币，\n 但是你当前只有 " + totalcoin + " 念币...");
            btnOK.setText("知道了");
        }else if("reward".equals(come4)) {
            coinImage.setImageResource(R.drawable.rewardpay);
            title.setText("失败了");
            msg.setText("余额要不小于 20 元\n 才能提出。");
            btnOK.setText("哦");
        } else if("birth".equals(come4)) {
            // The current uid is passed twice so the avatar shown is the user's own, cropped to a
            // circle.
            HeadUtils.load(CoinA.this, coinImage, getUid(), getUid(), R.drawable.nian_head_default, transf);
            title.setText("你在念的第一瞬间");
            // Shows the stored last date formatted, followed by its day difference from now, with
            // now given in seconds as a decimal string.
            msg.setText(TimeUtils.time2DateYYYYMMDDSHHMM(SPrefsApi.getUserLastdate(CoinA.this))+" "+ TimeUtils.get2DayDiff(SPrefsApi.getUserLastdate(CoinA.this), ""+ System.currentTimeMillis() / 1000L));
            btnOK.setText("念爱你");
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
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through quit so it gets the same fade exit as the
        // buttons; other keys keep default handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    private void quit() {
        if ("pswd".equals(come4)) {
        }
        finish();
        // Called right after finish to replace the activity's exit animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
