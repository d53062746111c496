/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). No payment can be made: there is no
 * Alipay account, and every pay() ends as cancelled by the user (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String pay(String orderInfo) {
        return CANCELLED;
    }
}
