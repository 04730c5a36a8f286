package com.brareza.zxing;

import android.graphics.Bitmap;

/**
 *
 * 描述:扫描结果处理回调
 *
 */
public interface ScanCallback2 {
    /**
     * 描述:扫描结果回调
     */
    void onResult(String result, Bitmap source);

    /**
     * 描述:相机出现错误回调
     */
    void onCameraError(Exception e);

    /**
     * 描述:解析结果时出现错误的处理
     */
    void onDecodeError(Exception e);
}
