/*
 * Shows a small confirmation dialog that spends the user's coins on one purchase or handles a
 * WeChat withdrawal, depending on the integer extra come4. onCreate reads the intent extras and
 * uses come4 to choose the title, message and image. Pressing yes runs coinBuySth, which branches
 * on the same come4 value. For purchases it checks the balance cached in SPrefsApi, calls the
 * server, and on success lowers the cached balance, posts an event on AppContext.bus and closes.
 * The activity is registered on the bus from onCreate to onDestroy so that onWXBindEnent can
 * receive the WeChat binding result.
 */
package so.nian.android.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import so.nian.android.R;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.CoinBuyEmojiEvent;
import so.nian.android.model.CoinBuyGraduateEvent;
import so.nian.android.model.CoinBuyLeaveEvent;
import so.nian.android.model.CoinBuyPromoteEvent;
import so.nian.android.model.CostResponse;
import so.nian.android.model.ProductsResponse;
import so.nian.android.model.WXBindEvent;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.wxapi.WXAuthHelper;
import so.nian.inject.application.AppContext;
import so.nian.model.local.SPrefsApi;
import so.nian.util.Router;

public class CoinBuyA extends BaseImplActivity {
    @BindView(R.id.imagehead) ImageView imageHead;
    @BindView(R.id.msg) TextView msg;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.btn_yes) Button yes;
    @BindView(R.id.btn_no) Button no;
    @BindView(R.id.pb) ProgressBar pb;
    @BindView(R.id.outlayout) RelativeLayout outLayout;

    /**
     * Set only in the 296 and 304 branches of onCreate; the promote request sends dreamID as its
     * second argument.
     */
    private String dreamID;
    private String dreamTitle;
    /**
     * Price from the "coin" extra, default 0; used in the 304 message, checked against the balance
     * and subtracted after a successful emoji purchase, so a missing extra makes the check pass
     * for any non-negative balance.
     */
    private int coin;
    /**
     * Product code sent to buyProduct and carried in CoinBuyEmojiEvent so subscribers know which
     * item was bought.
     */
    private String code;
    /**
     * Selects the branch in both onCreate and coinBuySth; a value outside the six handled ones
     * leaves the layout's default text, and yes then does nothing.
     */
    private int come4;

    /**
     * Created fresh on each loginWX call; the binding result comes back through the bus, not
     * through these fields.
     */
    private IWXAPI api_wx;
    private WXAuthHelper wxauthHelper;

    /**
     * A tap on the surrounding layout or on the head image closes the dialog the same way as back.
     */
    @OnClick(R.id.outlayout)
    void outlayout() {
        quit();
    }

    @OnClick(R.id.imagehead)
    void dismiss() {
        quit();
    }

    @OnClick(R.id.btn_yes)
    void yes() {
        coinBuySth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coinbuy);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; without it WXBindEvent would never reach
        // onWXBindEnent.
        AppContext.bus(this).register(this);
        ExtsKt.enableSwipeBack(this);
        coin = getIntent().getIntExtra("coin", 0);
        getIntent().getIntExtra("totalCoin", 0);

        code = getIntent().getStringExtra("code");
        come4 = getIntent().getIntExtra("come4", 0);
        // Only the text and image differ between branches here; the prices in the messages must
        // match the amounts coinBuySth checks and subtracts.
        if (294 == come4) {
            title.setText("请假");
            msg.setText("72 小时内不会被停号\n" + "出去玩时记得买张请假条\n\n" + "要花费 2 念币请假吗？");
            imageHead.setImageDrawable(getResources().getDrawable(R.drawable.card_float_absence));
        } else if (295 == come4) {
            title.setText("毕业证");
            msg.setText("永不停号\n" + "希望你已从念获益\n\n" + "要花费 100 念币领取毕业证吗？");
            imageHead.setImageDrawable(getResources().getDrawable(R.drawable.card_float_graduation));
        } else if (296 == come4) {
            title.setText("推广");
            dreamID = getIntent().getStringExtra("id");
            dreamTitle = getIntent().getStringExtra("title");
            msg.setText("要花费 20 念币推广记本" + "「" + dreamTitle + "」" + " 吗？");
            imageHead.setImageDrawable(getResources().getDrawable(R.drawable.card_float_graduation));
        } else if (304 == come4) {
            title.setText("购买表情");
            dreamID = getIntent().getStringExtra("id");
            dreamTitle = getIntent().getStringExtra("title");
            msg.setText("要花费 " + coin + " 念币购买该表情" + "吗？");
            imageHead.setImageDrawable(getResources().getDrawable(R.drawable.coin));
        } else if (297 == come4) {
            title.setText("失败了");
            msg.setText("需要绑定一个微信\n" + "才能提现");
            yes.setText("现在绑定");
            imageHead.setImageDrawable(getResources().getDrawable(R.drawable.rewardpay));
        } else if (305 == come4) {
            title.setText("提现");
            // Shows the WeChat name stored by onWXBindEnent after a successful bind.
            msg.setText("要将所有余额提现到微信账号（" + SPrefsApi.getOAuthInfoWXName(this) + "）吗？");
            yes.setText("嗯！");
            no.setText("不！");
            imageHead.setImageDrawable(getResources().getDrawable(R.drawable.rewardpay));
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
        // Unregistering before super stops bus events from reaching an activity that is being
        // destroyed.
        AppContext.bus(this).unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through quit so it gets the same fade as the other exits; returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void quit() {
        // overridePendingTransition must follow finish to replace the default close animation with
        // a fade.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void coinBuySth() {
        // The local cached balance is the only gate before any request; the server may still
        // reject the purchase.
        final int currentCoin = SPrefsApi.getCoin(this);
        if (294 == come4) {
            // A balance of 1 falls to the else branch and opens the coin screen instead; a balance
            // of 5 sends the request.
            if (currentCoin >= 2) {
                loading(true);
                RestClient.api().coinBuy("leave", "", getUid(), getShell(), new Callback<BaseResponse>() {

                    @Override
                    public void success(BaseResponse data, Response response) {
                        loading(false);
                        if (data != null && "200".equals(data.getStatus())) {
                            // The balance is read again inside the callback rather than reusing
                            // currentCoin, so a stored 10 becomes 8.
                            SPrefsApi.setCoin(CoinBuyA.this, SPrefsApi.getCoin(CoinBuyA.this) - 2);
                            Toast.makeText(CoinBuyA.this, "请假成功", Toast.LENGTH_SHORT).show();
                            AppContext.bus.post(new CoinBuyLeaveEvent(true, 1, ""));
                            quit();
                        } else {
                            Toast.makeText(CoinBuyA.this, "请假失败，等等再试吧", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loading(false);
                        Toast.makeText(CoinBuyA.this, "请假失败，等等再试吧", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Not enough coins: Router.toCoinA gets the current balance and a tag naming this
                // purchase, and the dialog closes.
                Router.toCoinA(this, 0, currentCoin, "buyleave");
                quit();
            }
        } else if (295 == come4) {
            loading(true);
            if (currentCoin >= 100) {
                RestClient.api().coinBuy("graduate", "", getUid(), getShell(), new Callback<BaseResponse>() {

                    @Override
                    public void success(BaseResponse data, Response response) {
                        loading(false);
                        if (data != null && "200".equals(data.getStatus())) {
                            SPrefsApi.setCoin(CoinBuyA.this, SPrefsApi.getCoin(CoinBuyA.this) - 100);
                            // Besides the 100-coin deduction, a graduation marks the user as VIP
                            // in local prefs.
                            SPrefsApi.setVIP(CoinBuyA.this, "1");
                            AppContext.bus.post(new CoinBuyGraduateEvent(true));
                            Toast.makeText(CoinBuyA.this, "恭喜，获得毕业证！", Toast.LENGTH_SHORT).show();
                            quit();
                        } else {
                            Toast.makeText(CoinBuyA.this, "失败，等等再试吧", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loading(false);
                        Toast.makeText(CoinBuyA.this, "失败，等等再试吧", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Router.toCoinA(this, 0, currentCoin, "buygraduate");
                quit();
            }
        } else if (296 == come4) {
            loading(true);

            if (currentCoin >= 20) {
                // Unlike leave and graduate, promote sends the dream id so the server knows which
                // item to promote.
                RestClient.api().coinBuy("promote", dreamID, getUid(), getShell(), new Callback<BaseResponse>() {

                    @Override
                    public void success(BaseResponse data, Response response) {
                        loading(false);
                        if (data != null && "200".equals(data.getStatus())) {
                            Toast.makeText(CoinBuyA.this, "置顶成功！", Toast.LENGTH_SHORT).show();
                            AppContext.bus.post(new CoinBuyPromoteEvent(true));
                            SPrefsApi.setCoin(CoinBuyA.this, SPrefsApi.getCoin(CoinBuyA.this) - 20);
                            quit();
                        } else {
                            Toast.makeText(CoinBuyA.this, "失败，等等再试吧", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loading(false);
                        Toast.makeText(CoinBuyA.this, "失败，等等再试吧", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Router.toCoinA(this, 0, currentCoin, "buypopdream");
                quit();
            }

        } else if (304 == come4) {
            loading(true);
            // With coin 30 and a balance of 25 the user is routed to the coin screen; with a
            // balance of 30 the purchase goes ahead.
            if (currentCoin >= coin) {
                RestClient.api().buyProduct(code, getUid(), getShell())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            toNotify(data);
                        }, e -> handleError(e));
            } else {
                Router.toCoinA(this, 0, currentCoin, "buyemoji");
                quit();
            }
        } else if (297 == come4) {
            // No server call happens here; the progress state lasts until onWXBindEnent receives
            // the binding result.
            loading(true);
            loginWX();
        } else if (305 == come4) {
            loading(true);
            // Withdraws the whole balance; the outcome is decided by the error code handled in
            // toNotifyExchange.
            RestClient.api().exchange(getUid(), getUid(), getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        toNotifyExchange(result);
                    }, e -> handleError(e));
        }
    }

    /**
     * Error path for the Rx subscriptions: their lambdas pass a Throwable, so this overload is the
     * one chosen.
     */
    private void handleError(Throwable e) {
        e.printStackTrace();
        loading(false);
        Toast.makeText(this, "失败，等等再试吧", Toast.LENGTH_SHORT).show();
    }

    private void toNotify(CostResponse data) {
        loading(false);
        // CostResponse carries its status as an int, while BaseResponse is compared as the string
        // "200".
        if (data != null && 200 == data.getStatus()) {
            Toast.makeText(this, "购买成功！", Toast.LENGTH_SHORT).show();
            // After a purchase the product list is fetched again, and toNotifySP closes the dialog
            // only when that fetch succeeds.
            RestClient.api().products(getUid(), getShell())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> toNotifySP(result), e -> handleError(e));
            // The deduction runs right away, before the product list refresh finishes.
            SPrefsApi.setCoin(CoinBuyA.this, SPrefsApi.getCoin(CoinBuyA.this) - coin);
        } else {
            Toast.makeText(this, "失败，等等再试吧", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleError(Exception e) {
        e.printStackTrace();
        quit();
    }

    private void loading(boolean flag) {
        // While loading, yes is disabled and its label made transparent so a second tap cannot
        // send another request; the progress bar is shown.
        yes.setEnabled(!flag);
        yes.setTextColor(flag ? getResources().getColor(R.color.transparent) : getResources().getColor(R.color.white));
        pb.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void toNotifySP(ProductsResponse data) {
        // The prefs file name includes the user id, so each account keeps its own emoji list.
        SharedPreferences sp = CoinBuyA.this.getSharedPreferences("ksp_" + SPrefsApi.getUID(this), MODE_PRIVATE);
        // commit writes synchronously, so the new list is stored before CoinBuyEmojiEvent is
        // posted and subscribers read it.
        sp.edit().putString("emojilist", new Gson().toJson(data)).commit();
        AppContext.bus.post(new CoinBuyEmojiEvent(true, code));
        quit();
    }

    private void loginWX() {
        try {
            // The app id comes from AppContext's auth key; any exception while creating the API or
            // logging in is caught and only a retry toast is shown.
            api_wx = WXAPIFactory.createWXAPI(this, AppContext.getAuthKey().getWechat().getAppid());
            wxauthHelper = new WXAuthHelper(api_wx, "so_nian_android_bind");
            wxauthHelper.login();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onWXBindEnent(WXBindEvent event) {
        loading(false);
        // State 1 means binding failed and 2 means the account is already bound; only state 0
        // stores the bind flag and WeChat name.
        if (event.getState() == 1) {
            Toast.makeText(this, "绑定失败了", Toast.LENGTH_SHORT).show();
        } else if (event.getState() == 2) {
            Toast.makeText(this, "该微信账号已绑定过了", Toast.LENGTH_SHORT).show();
        } else if (event.getState() == 0) {
            SPrefsApi.setOAuthInfoWX(this, 1);
            SPrefsApi.setOAuthInfoWXName(this, event.getName());
            Toast.makeText(this, "微信账号绑定好了", Toast.LENGTH_SHORT).show();
        }
        // The dialog closes for every state, including ones not listed above.
        quit();
    }


    private void toNotifyExchange(BaseResponse data) {
        loading(false);
        // Error "0" means success and sets the cached balance to 0; "1003" and "1001" get their
        // own messages, and any other code gets a general one.
        if ("0".equals(data.getError())) {
            SPrefsApi.setUserBalance(this, 0);
            Toast.makeText(this, "提现好了，在 24 小时内奖励会提现到微信零钱里！", Toast.LENGTH_SHORT).show();
        } else if ("1003".equals(data.getError())) {
            Toast.makeText(this, "念的实验室没有这么多钱！\n去联系 @Helper 试试", Toast.LENGTH_LONG).show();
        } else if ("1001".equals(data.getError())) {
            Toast.makeText(this, "余额要不小于 20 元\n 才能提出", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "失败了，遇到一个奇怪的错误\n去联系下 @Helper 试试！", Toast.LENGTH_LONG).show();
        }
        // Like the binding handler, this closes the dialog whatever the outcome.
        quit();
    }
}
