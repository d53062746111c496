package so.nian.android.wxapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Sends the WeChat sign-in request; the state ("so_nian_android" to sign in,
 * "so_nian_android_bind" to bind) comes back with WeChat's answer in WXEntryActivity.
 */
public class WXAuthHelper {
    private final IWXAPI api;
    private final String state;

    public WXAuthHelper(IWXAPI api, String state) {
        this.api = api;
        this.state = state;
    }

    /**
     * Throws when WeChat is not there or does not take the request: the callers catch it and
     * show their "try again later" path.
     */
    public void login() {
        if (!api.isWXAppInstalled()) {
            throw new IllegalStateException("WeChat is not installed");
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        if (!api.sendReq(req)) {
            throw new IllegalStateException("WeChat did not take the sign-in request");
        }
    }
}
