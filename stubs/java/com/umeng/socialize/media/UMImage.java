/*
 * Stand-in for the Umeng share SDK's image content.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage extends BaseMediaObject {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, byte[] bytes) {
        this.bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
