/*
 * Shows and changes which WeChat, QQ and Weibo sign-ins and which email are bound to the current
 * account. Tapping a row either asks to unbind or starts that service's SDK sign-in. Results come
 * back through onActivityResult, SDK listeners and event-bus events, and lead to a server check
 * request followed by a bind request. Bind flags and nicknames are cached in SPrefsApi. update()
 * refreshes that cache from the server on resume and on pull-to-refresh, then updateView() redraws
 * the switches and subtitles from it. Every request runs on a new thread and delivers its result
 * on the main thread.
 */
package so.nian.android.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

import so.nian.android.R;
import so.nian.android.datareponse.OAuthInfoResponse;
import so.nian.android.dataservice.RestClient;
import so.nian.android.ext.ExtsKt;
import so.nian.android.model.BaseResponse;
import so.nian.android.model.EmailBindEvent;
import so.nian.android.model.QQOAuthEvent;
import so.nian.android.model.QQUserInfo;
import so.nian.android.model.WXBindEvent;
import so.nian.android.mvp.views.activities.BaseImplActivity;
import so.nian.android.qqapi.BaseUIListener;
import so.nian.android.wxapi.WXAuthHelper;
import so.nian.inject.application.AppContext;
import so.nian.model.local.SPrefsApi;
import so.nian.util.AppBarUtil;
import so.nian.util.ErrorHelper;
import so.nian.util.Router;
import so.nian.util.Util;

public class SettingOauthA extends BaseImplActivity implements
        SwipeRefreshLayout.OnRefreshListener{

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.wx_switch)
    SwitchCompat wxSwitch;
    @BindView(R.id.qq_switch)
    SwitchCompat qqSwitch;
    @BindView(R.id.xl_switch)
    SwitchCompat xlSwitch;
    @BindView(R.id.subtitle_wx)
    TextView subtitle_wx;
    @BindView(R.id.subtitle_xl)
    TextView subtitle_xl;
    @BindView(R.id.subtitle_qq)
    TextView subtitle_qq;


    /**
     * A checked switch means the account is bound, so a tap asks to unbind type 1. Otherwise the
     * WeChat sign-in starts and the switch is turned on; onWXBindEnent turns it back for failure
     * states 1 and 2.
     */
    @OnClick(R.id.wxlayout)
    void  wxLayout() {
        if(wxSwitch.isChecked()){
            unbind(1);
        }else{
            loginWX();
            wxSwitch.setChecked(wxSwitch.isChecked() ? false : true);
        }
    }

    /**
     * Type 2 is QQ throughout this class. The switch is turned on here, and toNotifyQQBindError
     * turns it back when the server reports the QQ account as already bound.
     */
    @OnClick(R.id.qqlayout)
    void qqLayout() {
        if(qqSwitch.isChecked()){
            unbind(2);
        }else {
            loginTX();
            qqSwitch.setChecked(qqSwitch.isChecked() ? false : true);
        }
    }

    @OnClick(R.id.xllayout)
    void xlLayout() {
        if(xlSwitch.isChecked()){
            unbind(3);
        }else{
            // Same flip as the WeChat row, made before the sign-in starts so a cancelled or failed
            // sign-in can turn it off again; a Weibo bind failure flips it again in
            // toNotifyXLBindError.
            xlSwitch.setChecked(xlSwitch.isChecked() ? false : true);
            loginXL();
        }
    }

    /**
     * Passes 4 to the login screen when no email is stored and 5 when one is; the outcome arrives
     * as an EmailBindEvent.
     */
    @OnClick(R.id.emaillayout)
    void emailLayout(){
        if("未设置".equals(getEmail())){
            Router.toLoginA(SettingOauthA.this,4);
        }else{
            Router.toLoginA(SettingOauthA.this,5);
        }
    }
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.emailupdate)
    TextView emailUpdate;

    private IWXAPI api_wx;
    private AuthInfo mAuthInfo;
    private Oauth2AccessToken mAccessToken; // Token 信息
    /**
     * Set by loginXL; onActivityResult forwards results to it only once it exists.
     */
    private SsoHandler mSsoHandler;
    /**
     * Public and static, so it outlives this instance; onOAuthEvent and getUserInfo dereference
     * it, so loginTX must have run before a QQOAuthEvent arrives.
     */
    public static Tencent mTencent;
    /**
     * Kept so onActivityResult can hand the QQ login result to it; null until loginTX runs.
     */
    private BaseUIListener listener;

    private WXAuthHelper wxauthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingoauths);
        ButterKnife.bind(this);
        AppContext.bus(this).register(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.accent));
        AppBarUtil.initAppBar(this, "账户和绑定设置");
        ExtsKt.enableSwipeBack(this);
        // update() never touches the email row, so it is drawn here and again in onEmailBindEvent.
        setEmail(getEmail());
        // A missing WeChat app id is only logged, and api_wx stays null.
        try {
            api_wx = WXAPIFactory.createWXAPI(this, AppContext.getAuthKey().getWechat().getAppid());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads bind state each time the screen returns, for example after another app's sign-in
        // screen closes.
        update();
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
        AppContext.bus(this).unregister(this);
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
                break;
        }
        return handled;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the QQ SDK, and also to the Weibo SSO handler once a Weibo sign-in
        // has created it.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                listener);
        if (this.mSsoHandler != null) {
            this.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /*************************************工具类*************************************/
    private boolean checkData(OAuthInfoResponse data) {
        // Stops the spinner on any response, including a rejected one, because it is the filter
        // step in update(). A response passes only when it is non-null and its error is "0".
        swipeLayout.setRefreshing(false);
        return (data != null && "0".equals(data.error));
    }

    /**
     * Copies the server's bind flags and nicknames into SPrefsApi first, because updateView reads
     * only that cache.
     */
    private void toNotify(OAuthInfoResponse data) {
        SPrefsApi.setOAuthInfoWX(this, data.data.wechat);
        SPrefsApi.setOAuthInfoXL(this, data.data.weibo);
        SPrefsApi.setOAuthInfoTX(this, data.data.QQ);
        SPrefsApi.setOAuthInfoTXName(this,data.data.QQ_username);
        SPrefsApi.setOAuthInfoWXName(this,data.data.wechat_username);
        SPrefsApi.setOAuthInfoXLName(this,data.data.weibo_username);
        updateView();
    }

    /**
     * An empty stored email becomes the placeholder "未设置", which setEmail, isEmailBind and
     * emailLayout all compare against.
     */
    private String getEmail(){
        return "".equals(SPrefsApi.getEmail(this)) ? "未设置" : SPrefsApi.getEmail(this);
    }
    /**
     * The placeholder is shown but never saved, and it hides the update link; a real address is
     * saved and shows the link.
     */
    private void setEmail(String emailStr){
        if("未设置".equals(emailStr)){
            emailUpdate.setVisibility(View.GONE);
        }else{
            emailUpdate.setVisibility(View.VISIBLE);
            SPrefsApi.setEmail(this,emailStr);
        }
        email.setText(emailStr);
    }

    private boolean isEmailBind(){
        return !"未设置".equals(getEmail());
    }
    /**
     * Treats each flag as 0 or 1, so a sum above 1 means at least two sign-ins are bound. For
     * example, WeChat 1, QQ 1 and Weibo 0 give 2, so removing one leaves another.
     */
    private boolean isAuthOverOne(){
        return SPrefsApi.getOAuthInfoTX(this) + SPrefsApi.getOAuthInfoWX(this) + SPrefsApi.getOAuthInfoXL(this) >1;
    }

    /*************************************unbind*************************************/
    private void unbindDialog(final int type){
        // The type code picks the account name in the message; only the positive button starts
        // removeBind.
        String typeStr = getTypeChinese(type);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingOauthA.this, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true)
                .setTitle("解除绑定")
                .setMessage("解除绑定该" + typeStr + "账号？")
                .setPositiveButton("解除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeBind(type);
                    }
                })
                .setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * The row is updated before the request is sent; a failed request reloads the rows through
     * update().
     */
    private void removeBind(int type){
        // Types 1, 2 and 3 map to the server names wechat, QQ and weibo. Any other type sends an
        // empty name and changes no row.
        String typePara = "";
        if (type == 1) {
            // The switch was checked for the unbind to be offered, so this flip turns it off. The
            // cached flag is cleared at once so isAuthOverOne sees the change.
            wxSwitch.setChecked(wxSwitch.isChecked() ? false : true);
            subtitle_wx.setText("未绑定");
            SPrefsApi.setOAuthInfoWX(this, 0);
            typePara = "wechat";
        } else if (type == 2) {
            qqSwitch.setChecked(qqSwitch.isChecked() ? false : true);
            subtitle_qq.setText("未绑定");
            SPrefsApi.setOAuthInfoTX(this, 0);
            typePara = "QQ";
        } else if (type == 3) {
            xlSwitch.setChecked(xlSwitch.isChecked() ? false : true);
            subtitle_xl.setText("未绑定");
            SPrefsApi.setOAuthInfoXL(this, 0);
            typePara = "weibo";
        }
        // A rejected response shows a toast and reloads in doOnNext. The filter then drops it, so
        // only accepted responses reach toNotify.
        RestClient.api().oauthUnbind(typePara,getUid(),getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> {
                    if (!checkData(result)) {
                        Toast.makeText(this, "解除绑定失败了", Toast.LENGTH_SHORT).show();
                        update();
                    }
                })
                .filter(result -> checkData(result))
                .subscribe(result -> toNotify(result),
                        e -> handleNetError(e));
    }

    /**
     * Unlike the OAuthInfoResponse overload, this leaves the spinner alone; it gates the check and
     * bind responses.
     */
    private boolean checkData(BaseResponse data){
        return (data != null && "0".equals(data.getError()) );
    }
    /**
     * Reloads from the server after reporting the error, so any switch change made before the
     * request is undone.
     */
    private void handleNetError(Throwable error) {
        ErrorHelper.handleWithMsg(error, this);
        update();
    }
    private void toNotify(BaseResponse data){
        Toast.makeText(this, "解除绑定好了",Toast.LENGTH_SHORT).show();
    }

    /**
     * Unbinding is offered when an email is bound or another sign-in would remain. The last
     * sign-in therefore cannot be removed without a bound email.
     */
    private void unbind(int type){
        if(isEmailBind()){
            unbindDialog(type);
        }else if(isAuthOverOne()){
            unbindDialog(type);
        }else{
            Toast.makeText(this,"解除绑定" +getTypeChinese(type) +"，需要先绑定邮箱并设置密码", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Any type other than 1, 2 or 3 gives an empty name.
     */
    private String getTypeChinese(int type){
        String typeStr = "";
        if (type == 1) {
            typeStr = "微信";
        } else if (type == 2) {
            typeStr = "QQ";
        } else if (type == 3) {
            typeStr = "微博";
        }
        return typeStr;
    }
    /*************************************微信绑定*************************************/
    private void loginWX() {

        try {
            // A new helper is built for each sign-in. Any exception from building it or starting
            // the login only shows a retry toast.
            wxauthHelper = new WXAuthHelper(api_wx, "so_nian_android_bind");
            wxauthHelper.login();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onWXBindEnent(WXBindEvent event){
        if(event.getState() == 1){
            Toast.makeText(this, "绑定失败了", Toast.LENGTH_SHORT).show();
            wxSwitch.setChecked(wxSwitch.isChecked() ? false : true);
        }else if(event.getState() == 2){
            Toast.makeText(this, "该微信账号已绑定过了", Toast.LENGTH_SHORT).show();
            wxSwitch.setChecked(wxSwitch.isChecked() ? false : true);
        }else if(event.getState() == 0){
            // Set to true instead of flipped, so the row ends up checked whatever its state was
            // before the event.
            wxSwitch.setChecked(true);
            subtitle_wx.setText("已绑定");
            SPrefsApi.setOAuthInfoWX(this,1);
            SPrefsApi.setOAuthInfoWXName(this,event.getName());
            Toast.makeText(this, "微信账号绑定好了", Toast.LENGTH_SHORT).show();
            updateView();
        }
    }

    /*************************************新浪绑定*************************************/
    private void loginXL() {
        try {
            // A fresh AuthInfo and SsoHandler are made for each attempt. mSsoHandler has to stay
            // set until onActivityResult passes the SSO result to it.
            mAuthInfo = new AuthInfo(this, AppContext.getAuthKey().getWeibo().getAppid(), "https://api.weibo.com/oauth2/default.html", null);
            mSsoHandler = new SsoHandler(this, mAuthInfo);
            mSsoHandler.authorize(new AuthListener());
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Callbacks from the Weibo SSO flow. Each failure path turns off the switch that xlLayout
     * turned on.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid token starts a chain: checkOAuthid with the hashed uid, then the Weibo user
            // info, then oauthBind. Each server step is filtered by checkData, so a rejected reply
            // ends the chain silently.
            if (mAccessToken.isSessionValid()) {
               RestClient.api().checkOAuthid(Util.md5("n*A" + mAccessToken.getUid()), "weibo")
                       .subscribeOn(Schedulers.newThread())
                       .observeOn(AndroidSchedulers.mainThread())
                       .filter(result -> checkData(result))
                       .subscribe(result -> toNotifyCheckXL(result,mAccessToken),
                               e -> handleNetError(e));

            } else {
                // An invalid session may still carry a code in the bundle; if so, it is appended
                // to the toast.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(SettingOauthA.this, message, Toast.LENGTH_LONG).show();
                xlSwitch.setChecked(false);
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(SettingOauthA.this, "取消授权", Toast.LENGTH_LONG).show();
            xlSwitch.setChecked(false);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(SettingOauthA.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            xlSwitch.setChecked(false);
        }

    }
    /**
     * Marks the row bound locally; update() then brings in the nickname from the server.
     */
    private void toNotifyBindXL(BaseResponse data) {
        subtitle_xl.setText("已绑定");
        SPrefsApi.setOAuthInfoXL(this, 1);
        Toast.makeText(this, "新浪微博账号绑定好了", Toast.LENGTH_SHORT).show();
        update();
    }
    private void toNotifyCheckXL(BaseResponse data,Oauth2AccessToken mAccessToken){
        // Data "0" from checkOAuthid means the hashed Weibo id is free, so the nickname is fetched
        // and the bind is sent. Any other value is treated as already bound.
        if("0".equals(data.getData())){
            RestClient.apiXL().userinfoXL(AppContext.getAuthKey().getWeibo().getAppid(),mAccessToken.getToken(), mAccessToken.getUid())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> toNotifyBind(mAccessToken.getUid(), result.getName()),
                            e -> handleNetError(e));
        }else{
            toNotifyXLBindError(data);
        }
    }
    private void toNotifyBind(String uid,String nickname) {
        // The uid is hashed the same way as in the check, so both calls send the server the same
        // id.
        RestClient.api().oauthBind(Util.md5("n*A" + uid), "weibo", nickname, getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(result -> checkData(result))
                .subscribe(result -> toNotifyBindXL(result),
                        e -> handleNetError(e));
    }
    /**
     * Flips the switch back from on and reloads the true state from the server.
     */
    private void toNotifyXLBindError(BaseResponse data) {
        Toast.makeText(this, "该微博账号已绑定过了", Toast.LENGTH_SHORT).show();
        xlSwitch.setChecked(xlSwitch.isChecked() ? false : true);
        update();
    }


    /*************************************QQ绑定*************************************/
    private void loginTX() {
        try {
            // A new Tencent instance is made for each attempt and kept in the static field that
            // the QQ event handlers read.
            mTencent = Tencent.createInstance(AppContext.getAuthKey().getQq().getAppid(), this.getApplicationContext());
            // Passes 1 for the login listener; getUserInfo builds its own listener with 2 and the
            // open id.
            listener = new BaseUIListener(this, null, 1);
            // A still-valid QQ session is dropped first, so the login always starts and a
            // QQOAuthEvent follows.
            if (mTencent.isSessionValid()) {
                mTencent.logout(this);
            }
            mTencent.login(this, "all", listener);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
    @Subscribe
    public void onOAuthEvent(QQOAuthEvent event){
        // Loads the posted open id and token into the SDK token so the later UserInfo request
        // carries them. It then asks the server whether this open id is already bound.
        QQToken qqToken = mTencent.getQQToken();
        qqToken.setOpenId(event.getOpenid());
        qqToken.setAccessToken(event.getAccess_token(), event.getExpires());

        RestClient.api().checkOAuthid(event.getOpenid(), "QQ")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(result -> checkData(result))
                .subscribe(result -> toNotifyCheckQQ(result,event.getOpenid(),event.getAccess_token()),
                        e -> handleNetError(e));
    }
    private void toNotifyBindQQ(BaseResponse data) {
        subtitle_qq.setText("已绑定");
        SPrefsApi.setOAuthInfoTX(this, 1);
        Toast.makeText(this, "QQ账号绑定好了", Toast.LENGTH_SHORT).show();
        update();
    }
    private void toNotifyCheckQQ(BaseResponse data,String openid,String access_token){
        // Data "0" means not yet bound, so user info is requested and the bind continues in
        // onQQUerInfoEvent. Anything else counts as already bound.
        if("0".equals(data.getData())){
            getUserInfo(access_token);
        }else{
            toNotifyQQBindError(data);
        }
    }
    private void getUserInfo( String openid) {
        // Authorised by the token set in onOAuthEvent; the current open id is handed to the
        // listener with the request.
        UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
        mInfo.getUserInfo(new BaseUIListener(SettingOauthA.this, null, 2,
                mTencent.getQQToken().getOpenId()));
    }
    @Subscribe
    public void onQQUerInfoEvent(QQUserInfo user){
        // Sends the raw QQ open id, where Weibo ids are sent hashed, together with the nickname.
        // An accepted bind marks the row and reloads.
        RestClient.api().oauthBind(user.getOpenid(), "QQ", user.getNickname(), getUid(), getShell())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(result -> checkData(result))
                .subscribe(result -> toNotifyBindQQ(result),
                        e -> handleNetError(e));
    }
    private void toNotifyQQBindError(BaseResponse data) {
        Toast.makeText(this, "该QQ账号已绑定过了", Toast.LENGTH_SHORT).show();
        // Flips the QQ switch back from the on position qqLayout set, then reloads.
        qqSwitch.setChecked(qqSwitch.isChecked() ? false : true);
        update();
    }


    /*************************************绑定邮箱*************************************/
    @Subscribe
    public void onEmailBindEvent(EmailBindEvent event){
        // State 0 saves and shows the new address; any other state only shows a toast.
        if(event.getState() == 0){
            setEmail(event.getEmail());
            Toast.makeText(this, "邮箱绑定好了",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, "绑定异常，等会儿再试",Toast.LENGTH_SHORT).show();
        }
    }


    /*************************************更新数据*************************************/
    private void update(){
        // checkData turns the spinner off when the response arrives; the error path turns it off
        // when the request fails.
        swipeLayout.setRefreshing(true);
       // A rejected response is dropped by the filter, leaving the rows as they were.
       RestClient.api().oauthInfo(getUid(), getShell())
               .subscribeOn(Schedulers.newThread())
               .observeOn(AndroidSchedulers.mainThread())
               .filter(data -> checkData(data))
               .subscribe(data -> toNotify(data),
                       e -> {
                           swipeLayout.setRefreshing(false);
                           ErrorHelper.handle(e);
                       });
    }
    private void updateView(){
        // Only a flag of exactly 1 counts as bound; any other value shows the row as unbound.
        bindView(subtitle_wx, wxSwitch, SPrefsApi.getOAuthInfoWX(this) == 1, SPrefsApi.getOAuthInfoWXName(this));
        bindView(subtitle_qq, qqSwitch, SPrefsApi.getOAuthInfoTX(this) == 1, SPrefsApi.getOAuthInfoTXName(this));
        bindView(subtitle_xl, xlSwitch, SPrefsApi.getOAuthInfoXL(this) == 1, SPrefsApi.getOAuthInfoXLName(this));
    }
    private void bindView(TextView tx,SwitchCompat switcher,boolean isCheck,String nickName) {
        switcher.setChecked(isCheck);
        if(switcher.isChecked()){
            // A bound row with an empty nickname shows the generic label. For example, flag 1 with
            // name "" shows 已绑定, while flag 0 shows 未绑定 whatever the name is.
            tx.setText(("".equals(nickName))?"已绑定":nickName);
        }else{
            tx.setText("未绑定");
        }
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same reload as onResume.
        update();
    }
}
