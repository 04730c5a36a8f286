package com.mibetro.midrive.base;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The base application with the router started and the two session hooks recorded, as the app
 * does.
 */
public class TestApp extends BaseApplication {
    public int prepareCalls;
    public Long timeChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        ARouter.init(this);
    }

    @Override
    public void onPrepare() {
        prepareCalls++;
    }

    @Override
    public void onTimeChanged(long currentTime) {
        timeChanged = currentTime;
    }
}
