/*
 * Polls the cloud for one device's full detail and broadcasts the results to observers.
 * Registering pushes the PlatformDevice itself to observers. Each run then fetches only while
 * active and more than 5 seconds after the last response. Each response saves the database device,
 * passes the car account as JSON to the application's onError, and notifies observers with the
 * DeviceWholeDetail. lastFetchTime is shared between run and the response callback.
 */
package com.mibetro.airpurifier.ui.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.cloud.GetDeviceDetailRequest;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DeviceWholeDetail;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;

public class DeviceRefreshTask extends ManagedObservable {

    private Context context;
    private PlatformDevice device;
    /**
     * Set only in onResponse, so errors leave it unchanged; its starting value of 0 makes the
     * first active run fetch at once.
     */
    private long lastFetchTime;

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

        // Fetch the device detail at most once every 5 seconds while active
        if (isActive() && System.currentTimeMillis() - lastFetchTime > 5000) {
            fetchDeviceDetail();
        } else {
            start();
        }
    }

    private void fetchDeviceDetail() {
        GetDeviceDetailRequest req = new GetDeviceDetailRequest(context, new ResponseListener<DeviceWholeDetail>() {
            @Override
            public void onResponse(DeviceWholeDetail response) {
                // Set even for a null response, which still delays the next fetch by 5 seconds
                // though nothing is saved or broadcast.
                lastFetchTime = System.currentTimeMillis();
                if (response != null) {
                    if (response.getDbDevice() != null) {
                        // The record is saved before observers are notified, so observers reading
                        // the database see the new data.
                        DatabaseService.getInstance(context).saveDevice(response.getDbDevice());
                    }
                    if (response.getCarserviceAccountcar() != null) {
                        BaseApplication.from(context).onError(JSON.toJSONString(response.getCarserviceAccountcar()));
                    }
                    setChanged();
                    notifyObservers(response);
                }
                start();
            }

            @Override
            public void onError(int errorCode, String msg) {
                setInterval(System.currentTimeMillis());
                start();
            }
        });
        req.fetchDetail(device.getDeviceId());
    }
}
