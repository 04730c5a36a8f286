/*
 * Supplies configuration to the shared base layer through IConfigProvide, registered with ARouter
 * under "/app/config". Each getter reads from the AppConfigManager singleton. That singleton is
 * looked up only in init, so init must run before any getter is called. Socket access is fetched
 * by passing the device serial straight to ApiRequests.getSocketAccess.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.ui.route.IConfigProvide;

import io.reactivex.Observable;

@Route(path = "/app/config")
public class ConfigProvide implements IConfigProvide {

    private AppConfigManager configManager;


    @Override
    public String getServerAddress() {
        return configManager.getResourceUrl();
    }

    @Override
    public int getTimeoutMillis() {
        return configManager.getWxMinProgramEnvironment();
    }

    @Override
    public String getBaseUrl() {
        return configManager.getHost();
    }

    @Override
    public void init(Context context) {
        configManager = AppConfigManager.getInstance();
    }

    @Override
    public Observable<MaiCommonResult<SocketAccessInfo>> fetchSocketAccess(String deviceSN) {
        return ApiRequests.getSocketAccess(deviceSN);
    }
}
