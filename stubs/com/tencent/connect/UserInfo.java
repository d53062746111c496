/*
 * Stand-in for the QQ open SDK (com.tencent.connect.UserInfo). No QQ API is called: the request
 * ends at once with onCancel().
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onCancel();
    }
}
