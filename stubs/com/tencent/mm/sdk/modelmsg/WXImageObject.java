/*
 * Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package): image content of a message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    private String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
