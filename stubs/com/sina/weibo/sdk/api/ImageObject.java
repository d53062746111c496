/*
 * Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk.api.ImageObject): image of a share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    private Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
