/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.utils.Utility).
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
