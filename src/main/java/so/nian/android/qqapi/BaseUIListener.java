/*
 * Bridges Tencent QQ SDK callbacks onto the thread that built the listener, and turns successful
 * JSON replies into event-bus posts. Each of onComplete, onError and onCancel wraps its argument
 * in a Message for mHandler unless cancel() was called first. handleMessage then reads requestType
 * and posts either a QQOAuthEvent or a QQUserInfo through AppContext.bus. Only the three- and
 * four-argument constructors register this listener on that bus, and only the four-argument one
 * supplies the openid that a user-info result carries.
 */
package so.nian.android.qqapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import so.nian.android.model.QQOAuthEvent;
import so.nian.android.model.QQUserInfo;
import so.nian.inject.application.AppContext;

public class BaseUIListener implements IUiListener {

    private Context mContext;
    /**
     * Set by cancel(). Once true, every later SDK callback is dropped before it reaches mHandler,
     * so a cancelled request posts no event.
     */
    private boolean mIsCaneled;
    private String mScope;
    private int requestType;
    /**
     * Not read from the reply; it is copied into each QQUserInfo. A requestType 2 listener built
     * without the four-argument constructor therefore posts null here.
     */
    private String openid;

    public BaseUIListener(Context context) {
        mContext = context;
    }

    public BaseUIListener(Context context, String scope) {
        mContext = context;
        mScope = scope;
    }

    public BaseUIListener(Context context, String scope, int requestType) {
        this.requestType = requestType;
        mContext = context;
        mScope = scope;
        AppContext.bus(mContext).register(this);
    }


    public BaseUIListener(Context context, String scope, int requestType, String openid) {
        this.requestType = requestType;
        mContext = context;
        mScope = scope;
        this.openid = openid;
        AppContext.bus(mContext).register(this);
    }

    public void cancel() {
        mIsCaneled = true;
    }


    @Override
    public void onComplete(Object response) {
        if (!mIsCaneled) {
            Message msg = mHandler.obtainMessage();
            msg.what = ON_COMPLETE;
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

    private static final int ON_COMPLETE = 0;
    private static final int ON_ERROR = 1;
    private static final int ON_CANCEL = 2;
    /**
     * The default Handler constructor binds to the Looper of the thread that creates the listener,
     * so bus posts happen on that thread, not on the SDK's callback thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_COMPLETE:
                    JSONObject obj = (JSONObject) msg.obj;
                    // 1: OAuth login result, 2: user info result
                    if(requestType==1) {
                        try {
                            // Events go out only when "ret" is the string "0". A reply lacking
                            // ret, openid, access_token or expires_in throws JSONException, which
                            // is printed, and nothing is posted.
                            if ("0".equals(obj.getString("ret"))) {
                                QQOAuthEvent event = new QQOAuthEvent(obj.getString("openid"), obj.getString("access_token"), obj.getString("expires_in"));
                                AppContext.bus(mContext).post(event);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(requestType==2) {
                        try {
                            if ("0".equals(obj.getString("ret"))) {
                                // The first field is always empty here; only nickname comes from
                                // the reply.
                                QQUserInfo event = new QQUserInfo("",obj.getString("nickname"), openid);
                                AppContext.bus(mContext).post(event);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case ON_ERROR:
                    UiError obj1 = (UiError) msg.obj;
                    break;
                case ON_CANCEL:
                    break;
            }
        }
    };

    @Override
    public void onCancel() {
        if (!mIsCaneled) {
            Message msg = mHandler.obtainMessage();
            msg.what = ON_CANCEL;
            mHandler.sendMessage(msg);
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onError(UiError e) {
        if (!mIsCaneled) {
            Message msg = mHandler.obtainMessage();
            msg.what = ON_ERROR;
            msg.obj = e;
            mHandler.sendMessage(msg);
        }
    }
}
