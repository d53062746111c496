/*
 * Runs the guide screen, which offers username login, registration and three third-party logins:
 * WeChat, Weibo and QQ. On creation it fetches the app keys from the server as Base64 JSON, stores
 * them as an AuthKey in AppContext and creates the WeChat API. The SDK logins read their app ids
 * from that stored key, so they depend on that request having finished. The Weibo and QQ flows
 * each get a third-party identity and ask the server through checkOAuthid whether it is bound. If
 * not, they go to LoginA to bind it; otherwise they call oauthLogin, whose result saves uid and
 * shell and opens the main screen. QQ results come in as bus events, first QQOAuthEvent and then
 * QQUserInfo, so the activity stays registered on the bus from onCreate to onDestroy.
 */
package so.nian.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.squareup.otto.Subscribe;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import so.nian.android.R;
import so.nian.android.datareponse.OauthBindResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.main.LoginA;
import so.nian.android.main.RegisterModeA;
import so.nian.android.model.AuthKey;
import so.nian.android.model.AuthResponse;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.QQOAuthEvent;
import so.nian.android.model.QQUserInfo;
import so.nian.android.model.XLUserinfoResponse;
import so.nian.android.qqapi.BaseUIListener;
import so.nian.android.wxapi.WXAuthHelper;
import so.nian.inject.application.AppContext;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.UserUtils;
import so.nian.util.Util;

/**
 * 引导页
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private Button _login;
    private Button _regist;

    private IWXAPI api_wx;
    private WXAuthHelper wxauthHelper;

    /**
     * Parsed in AuthListener.onComplete; its uid is hashed into the id used for the later bind and
     * login requests.
     */
    private Oauth2AccessToken mAccessToken;
    private AuthInfo mAuthInfo;
    /**
     * Created on each Weibo attempt; onActivityResult forwards results to it only once it is
     * non-null.
     */
    private SsoHandler mSsoHandler;

    // QQ 登录回调
    private BaseUIListener listener;
    // tencent实例
    public Tencent mTencent;

    /**
     * Click handlers wired by GuideActivity_ViewBinding; each starts one provider's login.
     */
    @OnClick(R.id.wx) void wxClick() { loginWX(); }
    @OnClick(R.id.wb) void wbClick() { loginXL(); }
    @OnClick(R.id.qq) void qqClick() { loginTX(); }

    private String lastDream;

    /**
     * Holds every request started here so that onDestroy can cancel them all at once, and no
     * callback reaches a destroyed activity.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        AppContext.bus(this).register(this);

        _login = (Button) findViewById(R.id.btn_login);
        _regist = (Button) findViewById(R.id.btn_regist);

        _login.setOnClickListener(this);
        _regist.setOnClickListener(this);

        // Key request runs on a new thread and delivers on the main thread; only responses passing
        // checkData(AuthResponse) reach toNotify, and others are dropped without a message.
        subscriptions.add(RestClient.api().oauth()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .filter(data -> checkData(data))
            .subscribe(data -> toNotify(data),
                e -> ErrorHelper.handle(e)));
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the QQ SDK with the listener from loginTX; that listener stays
        // null until a QQ login has been tried.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests; in RxJava 1 a CompositeSubscription that has been unsubscribed
        // also unsubscribes anything added to it later.
        subscriptions.unsubscribe();
        AppContext.bus(this).unregister(this);
    }

    /**
     * Sends the login button to LoginA and the register button to RegisterModeA.
     */
    @Override public void onClick(View view) {
        Intent iToA = new Intent();
        switch (view.getId()) {
            case R.id.btn_login:
                iToA.setClass(this, LoginA.class);
                break;
            case R.id.btn_regist:
                iToA.setClass(this, RegisterModeA.class);
                break;
            default:
                break;
        }
        if (iToA.getClass() != null) {
            startActivity(iToA);
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turns the server key blob into AuthKey: Base64 bytes are decoded, made into a String with
     * the platform default charset, and parsed by Gson. The result is stored globally and its
     * WeChat appid creates api_wx for loginWX.
     */
    private void toNotify(AuthResponse data) {
        // base64解码
        byte[] decode = Base64.decode(data.getData().getBytes(), Base64.DEFAULT);
        // string
        String temp = new String(decode);
        // to AuthKey
        AuthKey authKey = new Gson().fromJson(temp, AuthKey.class);
        // 保存key
        AppContext.setAuthKey(authKey);
        // 初始化Api
        api_wx = WXAPIFactory.createWXAPI(this, AppContext.getAuthKey().getWechat().getAppid());
    }

    /**
     * Weibo ids are never sent raw: the id is md5 of "n*A" followed by the uid, so uid "123"
     * becomes md5("n*A123"). It is also stored as the user's access token so that the bind screen
     * and oauthLogin reuse the same value.
     */
    private void toNotify(XLUserinfoResponse data, String uid) {
        data.setAccessToken(Util.md5("n*A" + uid));
        subscriptions.add(RestClient.api().checkOAuthid(Util.md5("n*A" + uid), "weibo")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(result -> checkData(result))
                .subscribe(result -> toNotify(result, data),
                        e -> handleNetError(e)));
    }

    /**
     * A data value of "0" means the Weibo id is not bound yet, so the user goes to LoginA to bind
     * it; any other value logs in with the hashed id.
     */
    private void toNotify(BaseResponse data, XLUserinfoResponse user) {
        if("0".equals(data.getData())) {
            Router.toLoginA(this, user);
        } else {
            subscriptions.add(RestClient.api().oauthLogin(user.getAccessToken(), "weibo")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(result -> checkData(result))
                    .subscribe(result -> toNotify(result),
                            e -> handleNetError(e)));
        }
    }

    /**
     * Passes only non-null responses whose error is "0"; the filter ends every other response
     * quietly.
     */
    private boolean checkData(AuthResponse data) {
        return data != null && "0".equals(data.getError());
    }

    /**
     * Uses api_wx, which is only set after the key request succeeds; any exception is printed and
     * the click does nothing more.
     */
    private void loginWX() {
        try {
            wxauthHelper = new WXAuthHelper(api_wx, "so_nian_android");
            wxauthHelper.login();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Weibo SSO client from the stored appid and redirect URL and starts authorization
     * with AuthListener; any exception, such as a failed key lookup, is only printed.
     */
    private void loginXL() {
        try {
            // InitSDK = init open sdk
            mAuthInfo = new AuthInfo(this, AppContext.getAuthKey().getWeibo()
                    .getAppid(), "https://api.weibo.com/oauth2/default.html", null);
            mSsoHandler = new SsoHandler(this, mAuthInfo);
            mSsoHandler.authorize(new AuthListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a Tencent instance with the stored QQ appid on each click and keeps listener in mode
     * 1 so onActivityResult can route the login result.
     */
    private void loginTX() {
        try {
            // InitSDK = init open sdk
            mTencent = Tencent.createInstance(AppContext.getAuthKey().getQq()
                    .getAppid(), getApplicationContext());
            listener = new BaseUIListener(this, null, 1);
            mTencent.getQQToken();
            // Login starts only without a valid session; with one, this method starts nothing
            // else.
            if (!mTencent.isSessionValid()) {
                // 手Q登录
                mTencent.login(this, "all", listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the QQ profile with the token filled in by onOAuthEnent; the mode 2 listener is
     * given the token's own openid.
     */
    private void getUserInfo(String openid) {
        UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
        mInfo.getUserInfo(new BaseUIListener(this, null, 2, mTencent.getQQToken().getOpenId()));
    }

    /**
     * Fills the SDK token with openid, access token and expiry before the profile request, because
     * that request reads this token.
     */
    @Subscribe public void onOAuthEnent(QQOAuthEvent event) {
        QQToken token = mTencent.getQQToken();
        token.setOpenId(event.getOpenid());
        token.setAccessToken(event.getAccess_token(), event.getExpires());
        getUserInfo(event.getAccess_token());
    }

    /**
     * QQ checks binding with the raw openid, unlike Weibo's hashed uid.
     */
    @Subscribe public void onQQUerInfoEvent(QQUserInfo user) {
        subscriptions.add(RestClient.api().checkOAuthid(user.getOpenid(), "QQ")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(result -> checkData(result))
                .subscribe(result -> toNotify(result, user),
                        e -> handleNetError(e)));
    }

    private boolean checkData(BaseResponse data) {
        return data != null && "0".equals(data.getError());
    }

    private void handleNetError(Throwable e) {
        ErrorHelper.handleWithMsg(e, this);
    }

    /**
     * Same decision as the Weibo branch: "0" routes to binding in LoginA, and anything else logs
     * in with the openid.
     */
    private void toNotify(BaseResponse data, QQUserInfo user) {
        if("0".equals(data.getData())) {
            // 绑定
            Router.toLoginA(this, user);
        } else {
            // 登录
            subscriptions.add(RestClient.api().oauthLogin(user.getOpenid(), "QQ")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(result -> checkData(result))
                    .subscribe(result -> toNotify(result),
                            e -> handleNetError(e)));
        }
    }

    private boolean checkData(OauthBindResponse data) {
        return data != null && "0".equals(data.error);
    }

    /**
     * Saves uid and shell as the session for UserUtils, then opens the main screen.
     */
    private void toNotify(OauthBindResponse data) {
        UserUtils.setShell(this, data.data.uid, data.data.shell);
        Router.toMainA(this);
    }

    /**
     * Weibo SSO callback; it runs after SsoHandler.authorizeCallBack or the SDK's own flow.
     */
    class AuthListener implements WeiboAuthListener {
        @Override public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid token leads to the profile request. That request has no checkData
            // filter, so any response, including an error, reaches toNotify with the uid.
            if (mAccessToken.isSessionValid()) {
                subscriptions.add(RestClient.apiXL().userinfoXL(AppContext.getAuthKey().getWeibo()
                        .getAppid(), mAccessToken.getToken(), mAccessToken.getUid())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> toNotify(result, mAccessToken.getUid()),
                            e -> GuideActivity.this.handleNetError(e)));
            } else {
                // On an invalid session the toast adds the returned code when one is present.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(GuideActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
        @Override public void onCancel() {
            Toast.makeText(GuideActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
        @Override public void onWeiboException(WeiboException e) {
            Toast.makeText(GuideActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
