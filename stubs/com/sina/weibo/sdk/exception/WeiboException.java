/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.exception.WeiboException).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
