/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.share.IWeiboShareAPI): the share client.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
