package com.mibetro.midrive.base.util;

import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/**
 * Bitmaps to bytes, for share thumbnails and uploads.
 */
public class BitmapUtil {

    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Scales the bitmap to fit maxWidth x maxHeight and lowers the JPEG quality until the bytes
     * fit in maxKb kilobytes, off the main thread; the callback gets the bytes on the main thread,
     * or null when the bitmap cannot be compressed.
     */
    public static void compressAsync(final Bitmap bitmap, final float maxWidth, final float maxHeight,
                                     final float maxKb, final Consumer<byte[]> callback) {
        Observable.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                byte[] data;
                int quality = 100;
                do {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    data = out.toByteArray();
                    quality -= 10;
                } while (data.length > maxKb * 1024 && quality > 0);
                return data;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.logError("BitmapUtil", "compress failed", throwable);
                        callback.accept(null);
                    }
                });
    }
}
