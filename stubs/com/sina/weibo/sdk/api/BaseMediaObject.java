/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.BaseMediaObject): the type of
 * WeiboMultiMessage.mediaObject.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
