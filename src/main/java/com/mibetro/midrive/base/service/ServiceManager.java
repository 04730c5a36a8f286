/*
 * Hands out the shared service instances, delegating to NetService.getInstance and
 * ImageLoader.getInstance; the two network getters differ only in the flag they pass, false for
 * the basic service and true for device communication.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;

/**
 * 服务管理类，所有项目中要使用的公共服务，在此统一获取实例
 *
 */
public class ServiceManager {

    /**
     * 返回基础网络服务
     *
     * @param context
     * @return
     */
    public static INetService getNetService(Context context) {
        return NetService.getInstance(context, false);
    }

    /**
     * 返回用于设备通信的网络服务
     *
     * @param context
     * @return
     */
    public static INetService getDeviceNetService(Context context) {
        return NetService.getInstance(context, true);
    }

    /**
     * 返回图片载入(缓存中读取或网络读取)服务
     *
     * @param context
     * @return
     */
    public static IImageLoader getImageService(Context context) {
        return ImageLoader.getInstance(context);
    }
}
