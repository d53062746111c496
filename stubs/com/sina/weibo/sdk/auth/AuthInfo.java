/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.auth.AuthInfo): the app key, redirect URL and
 * scope of an authorization. This stand-in never authorizes, so nothing reads them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
