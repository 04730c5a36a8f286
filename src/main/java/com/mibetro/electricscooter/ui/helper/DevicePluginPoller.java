/*
 * Polls the backend for the device's plugin page and hands each result to observers, with at most
 * one fetch every five seconds. run rearms the poller with start() and fetches only while active
 * and once the throttle window has passed. The success callback records lastFetchTime, notifies
 * observers with the page and calls start() again; the error callback also calls start(). register
 * also notifies observers at once, passing the PlatformDevice itself.
 */
package com.mibetro.electricscooter.ui.helper;

import android.content.Context;

import com.mibetro.electricscooter.api.DeviceDetailService;
import com.mibetro.electricscooter.model.DevicePluginPage;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;

public class DevicePluginPoller extends ManagedObservable {
    private final Context context;
    private final PlatformDevice device;
    /**
     * Wall-clock time of the last successful fetch; it stays 0 until then, so the first active run
     * always fetches.
     */
    private long lastFetchTime;

    public DevicePluginPoller(Context context, TaskScheduler scheduler, PlatformDevice device) {
        super(scheduler);
        this.context = context;
        this.device = device;
    }

    private void fetchPluginPage() {
        new DeviceDetailService(context, new ResponseListener<DevicePluginPage>() {
            @Override
            public void onResponse(DevicePluginPage o) {
                // Updated only on success, so after an error the next active run may fetch again
                // straight away.
                lastFetchTime = System.currentTimeMillis();
                setChanged();
                notifyObservers(o);

                start();
            }

            @Override
            public void onError(int ret, String message) {
                setInterval(System.currentTimeMillis());
                start();
            }
        }).requestDeviceDetail(device.getDeviceId());
    }

    @Override
    public void register() {
        super.register();
        setChanged();
        // A new registration hands observers the device object itself, not a plugin page.
        notifyObservers(device);
    }

    @Override
    public void run() throws Exception {
        start();
        // fetch at most once every 5 seconds
        if(isActive() && System.currentTimeMillis() - lastFetchTime > 5000L) {
            fetchPluginPage();
        } else {
            start();
        }
    }
}
