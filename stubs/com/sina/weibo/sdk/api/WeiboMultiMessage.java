/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.WeiboMultiMessage): the parts of a share.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
