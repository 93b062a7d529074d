/*
 * Stand-in: the Weibo SDK's image message part, not the real SDK; it only holds the image.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap mBitmap;

    public void setImageObject(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
