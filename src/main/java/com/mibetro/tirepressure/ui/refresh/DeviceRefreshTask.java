/*
 * Periodically refreshes one device's full detail from the server and passes it to observers.
 * Registering pushes the device itself to observers at once. Each run then either sends a
 * DeviceDetailRequest or just calls start() again, so a fetch happens at most once per five-second
 * window. A response saves the device record to DatabaseService and notifies observers with the
 * DeviceWholeDetail.
 */
package com.mibetro.tirepressure.ui.refresh;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DeviceWholeDetail;
import com.mibetro.tirepressure.api.DeviceDetailRequest;

public class DeviceRefreshTask extends ManagedObservable {

    /**
     * Minimum gap in milliseconds between two detail requests.
     */
    private static final long INTERVAL = 5 * 1000L;
    private Context context;
    private PlatformDevice device;
    /**
     * Time of the last response. It starts at 0, so the first active run always fetches. Only
     * onResponse sets it; an error leaves it unchanged.
     */
    private long lastRefreshTime;

    public DeviceRefreshTask(Context context, TaskScheduler taskScheduler, PlatformDevice device) {
        super(taskScheduler);
        this.context = context;
        this.device = device;
    }

    @Override
    public void register() {
        super.register();
        setChanged();
        notifyObservers(device);
    }

    @Override
    public void run() throws Exception {
        start();
        // Fetch the full device detail at most once per interval
        if (isActive() && (System.currentTimeMillis() - lastRefreshTime) > INTERVAL) {
            // Example: with the last response at t, a run at t+3000 only calls start(), while a
            // run at t+6000 fetches.
            fetchDeviceDetail();
        } else {
            start();
        }
    }

    private void fetchDeviceDetail() {
        new DeviceDetailRequest(context, new ResponseListener<DeviceWholeDetail>() {
            @Override
            public void onResponse(DeviceWholeDetail response) {
                // This is set even when the response is null, so an empty reply still holds off
                // the next request for the full interval.
                lastRefreshTime = System.currentTimeMillis();
                if (response != null) {
                    if (response.getDbDevice() != null)
                        DatabaseService.getInstance(context).insertOrReplaceDevice(response.getDbDevice());
                    if (response.getCarserviceAccountcar() != null)
                        BaseApplication.from(context).onError(JSON.toJSONString(response.getCarserviceAccountcar()));
                    setChanged();
                    notifyObservers(response);
                }
                // start() runs after both a response and an error, so the task keeps being
                // scheduled after each request.
                start();
            }

            @Override
            public void onError(int code, String message) {
                setInterval(System.currentTimeMillis());
                start();
            }
        }).getDeviceDetail(device.getDeviceId());
    }
}
