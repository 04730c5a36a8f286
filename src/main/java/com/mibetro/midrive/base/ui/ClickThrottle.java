/*
 * Reports a click as too fast if it comes within 500 ms of the last accepted click; the timestamp
 * is static and shared by every caller.
 */
package com.mibetro.midrive.base.ui;

/**
 * 防止点击事件触发过于频繁的问题
 */
public class ClickThrottle {
    public static final long MIN_CLICK_INTERVAL=500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if ( currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = currentTime;
            return false;
        }
        return true;
    }

    public static void reset(){
        lastClickTime = 0;
    }
}
