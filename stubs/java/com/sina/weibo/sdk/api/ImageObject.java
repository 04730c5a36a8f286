/*
 * Stand-in for the older Weibo SDK's image message part (not served by any registry): it holds
 * what the app's legacy SnsManager sets.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String title;
    public String description;
    public byte[] thumbData;
    public Bitmap imageBitmap;

    public void setImageObject(Bitmap bitmap) {
        imageBitmap = bitmap;
    }
}
