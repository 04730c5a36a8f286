/*
 * Polls a device's full detail over and over and pushes the results to observers through the
 * inherited observable. run only polls when the task is active and at least 5000 ms have passed
 * since the last response. The detail callback saves the device and its subdevices and notifies
 * observers, then, if a SIM plugin id is present, chains a SIM card lookup. Each completed path
 * ends by calling start() once, which schedules the next cycle. Observers receive the device, a
 * DeviceWholeDetail, a SimCardInfo or an EmptySimList, so they must branch on the type.
 */
package com.mibetro.dashcam.ui.download;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.offlinedevice.DeviceDetail;
import com.mibetro.dashcam.simcard.SimCardSearch;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DeviceWholeDetail;
import com.mibetro.dashcam.model.EmptySimList;
import com.mibetro.dashcam.model.SimCardInfo;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;

import java.util.List;

public class DeviceInfoSyncTask extends ManagedObservable {

    /**
     * Time of the last detail response, set even when the detail is null; it is zero until then,
     * so the first active run polls.
     */
    private long lastSyncTime;
    private Context context;
    private PlatformDevice device;

    public DeviceInfoSyncTask(Context context, TaskScheduler taskScheduler, PlatformDevice device) {
        super(taskScheduler);
        this.context = context;
        this.device = device;
    }

    private void requestDeviceDetail() {
        new DeviceDetail(context, new ResponseListener<DeviceWholeDetail>() {
            @Override
            public void onResponse(DeviceWholeDetail detail) {
                lastSyncTime = System.currentTimeMillis();
                if (detail != null) {
                    if (detail.getDbDevice() != null) {
                        DeviceDbService.getInstance(context).saveDevice(detail.getDbDevice());
                    }

                    if (detail.getCarserviceAccountcar() != null) {
                        BaseApplication.from(context).onError(JSON.toJSONString(detail.getCarserviceAccountcar()));
                    }

                    DeviceDbService.getInstance(context).syncSubDevices(device.getDeviceId(), detail.getSubdeviceList());
                    setChanged();
                    notifyObservers(detail);

                    if (detail.getSimPlugin() != null && !TextUtils.isEmpty(detail.getSimPlugin().getPluginDeviceId())) {
                        requestSimInfo(detail.getSimPlugin().getPluginDeviceId());
                        // Returns here so start() is left to the SIM lookup callbacks instead of
                        // being called twice in one cycle.
                        return;
                    }
                }

                start();
            }

            @Override
            public void onError(int code, String msg) {
                setInterval(System.currentTimeMillis());
                start();
            }
        }).getDeviceDetail(device.getDeviceId());
    }

    @Override
    public void run() throws Exception {
        // E.g. a response at t=10000 blocks polling until t>15000; runs in between only
        // reschedule.
        if (isActive() && System.currentTimeMillis() - lastSyncTime > 5000) {
            requestDeviceDetail();
        } else {
            start();
        }
    }

    @Override
    public void register() {
        super.register();
        setChanged();
        // Observers get the bare device on registration, before any detail has arrived.
        notifyObservers(device);
    }

    private void requestSimInfo(String simDeviceId) {
        new SimCardSearch(context, new ResponseListener<List<SimCardInfo>>() {
            @Override
            public void onResponse(List<SimCardInfo> simCardInfos) {
                setChanged();
                // Only the first SIM card in the list is reported; an empty or null result sends
                // an EmptySimList marker instead.
                if (simCardInfos != null && simCardInfos.size() > 0) {
                    notifyObservers(simCardInfos.get(0));
                } else {
                    notifyObservers(new EmptySimList());
                }
                start();
            }

            @Override
            public void onError(int code, String msg) {
                setInterval(System.currentTimeMillis());
                start();
            }
        }).searchSimCards(simDeviceId);
    }
}
