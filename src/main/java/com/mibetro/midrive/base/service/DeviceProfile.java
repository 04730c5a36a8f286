/*
 * Abstract description of a device: a subclass is initialized with a Context, configured with a
 * DeviceType, and then reports a category number, display name and drawable icon resource.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.model.DeviceType;

/**
 * 设备基本信息
 */
public abstract class DeviceProfile {
    public DeviceProfile() {
    }

    /**
     * 初始化
     */
    public abstract void initialize(Context context);

    /**
     * 配置设备类型
     */
    public abstract void configure(DeviceType type);

    /**
     * 获取设备分类
     */
    public abstract int getCategory();

    /**
     * 获取设备名称
     */
    public abstract String getDisplayName();

    /**
     * 获取设备图片
     */
    @DrawableRes
    public abstract int getIconRes();

}
