/*
 * Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package): text content of a message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
