/*
 * Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package): web page content of a message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
