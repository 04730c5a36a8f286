/*
 * Loads the data for a device's detail page in a fixed chain and hands each result to observers as
 * it arrives. fetchStep requests device detail, then last trip, then SIM traffic, and each request
 * is started from the previous one's success callback. An unhandled error calls setInterval with
 * the current time and start(), dropping the later steps. run() starts the chain only when the
 * observable is active and the last SIM traffic result is more than five seconds old, and
 * register() pushes the current device straight away. Observers must tell results apart by type:
 * PlatformDevice, DeviceWholeDetail, DBLastTrip, Integer error code, List of usage rows, or
 * Boolean true.
 */
package com.mibetro.smartmirror.ui.sim;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.smartmirror.network.service.DeviceDetailService;
import com.mibetro.smartmirror.network.service.LastTripService;
import com.mibetro.smartmirror.network.service.SimHomestreamService;
import com.mibetro.smartmirror.network.service.UnicomSimTrafficService;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDevicePatchSimTrafficUsage;
import com.mibetro.smartmirror.model.DBDeviceSimTrafficUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.smartmirror.model.DeviceWholeDetail;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.util.List;

/**
 * 车辆详情（设备详情） 流量 模块数据 获取
 */
public class SimTrafficFetcher extends ManagedObservable {

    private Context context;
    private PlatformDevice device;

    /**
     * Set only when a SIM traffic request succeeds, so for devices without SIM support it stays 0
     * and every active run() refetches.
     */
    private long lastUpdateTime;

    public SimTrafficFetcher(Context context, TaskScheduler scheduler, PlatformDevice device) {
        super(scheduler);
        this.context = context;
        this.device = device;
    }

    @Override
    public void run() throws Exception {
        // For example, with lastUpdateTime 10000 and now 13000, the 3000 ms gap is not over 5000,
        // so the chain is skipped and observers get true instead of data.
        if(isActive() && System.currentTimeMillis() - lastUpdateTime > 5 * 1000){
            fetchStep(0);
        }else{
            start();
            // The inactive case with older data also lands in this branch, calling start() but
            // notifying nothing.
            if(System.currentTimeMillis() - lastUpdateTime <=  5 * 1000){
                setChanged();
                notifyObservers(true);// empty notify
            }
        }
    }

    @Override
    public void register() {
        super.register();
        setChanged();
        notifyObservers(device);// last old data
    }

    /**
     * step is 0 to 2 for a request and 3 or more to end. Each step moves on only from a success
     * callback, so within one chain the requests never overlap.
     */
    private void fetchStep(int step){
        if(step >= 3) {
            start();
            return;
        }
        if(step == 0){
            new DeviceDetailService(context, new ResponseListener<DeviceWholeDetail>() {
                @Override
                public void onResponse(DeviceWholeDetail response) {
                    // When the account-car part of the detail is present, it is serialised to JSON
                    // and passed to BaseApplication.onError; observers get the whole response,
                    // null included.
                    if(response != null && response.getCarserviceAccountcar() != null){
                        BaseApplication.from(context).onError(JSON.toJSONString(response.getCarserviceAccountcar()));
                    }
                    setChanged();
                    notifyObservers(response);
                    fetchStep(1);
                }

                @Override
                public void onError(int errno, String msg) {
                    setInterval(System.currentTimeMillis());
                    start();
                }
            }).getDeviceDetail(device.getDeviceId());
        }else if(step == 1){
            new LastTripService(context, new ResponseListener<DBLastTrip>() {
                @Override
                public void onResponse(DBLastTrip response) {
                    setChanged();
                    notifyObservers(response);
                    // A preference keyed by the device ID is set to false on success and to true
                    // for error 501205 or 501207.
                    PreferenceUtils.putPreference(context, device.getDeviceId(), false);
                    fetchStep(2);
                }

                @Override
                public void onError(int errno, String msg) {
                    // These two codes are handled as a normal outcome: stored last trips are
                    // cleared, observers get the code as an Integer, and the chain continues to
                    // step 2.
                    if(errno == 501205 || errno == 501207){
                        DeviceRepository.getInstance(context).clearLastTrips();
                        PreferenceUtils.putPreference(context, device.getDeviceId(), true);
                        setChanged();
                        notifyObservers(errno);
                        fetchStep(2);
                    }else{
                        setInterval(System.currentTimeMillis());
                        start();
                    }
                }
            }).getLastTrip(device.getDeviceId());
        }else if(step == 2){
            // The plugin's SIM support picks the request: SIM_NORMAL and SIM_PATCH query different
            // services, while SIM_NO or any other value ends the chain without a traffic request.
            switch (MirrorHelper.getSupportSim(device.getPlugin())){
                case SIM_NO:
                    fetchStep(3);
                    break;
                case SIM_NORMAL:
                    new SimHomestreamService(context, new ResponseListener<List<DBDeviceSimTrafficUsage>>() {
                        @Override
                        public void onResponse(List<DBDeviceSimTrafficUsage> response) {
                            lastUpdateTime = System.currentTimeMillis();
                            setChanged();
                            notifyObservers(response);
                            fetchStep(3);
                        }

                        @Override
                        public void onError(int errno, String msg) {
                            setInterval(System.currentTimeMillis());
                            start();
                        }
                    }).searchSimHomestream(device.getDeviceId());
                    break;
                case SIM_PATCH:
                    new UnicomSimTrafficService(context, new ResponseListener<List<DBDevicePatchSimTrafficUsage>>() {
                        @Override
                        public void onResponse(List<DBDevicePatchSimTrafficUsage> response) {
                            lastUpdateTime = System.currentTimeMillis();
                            setChanged();
                            notifyObservers(response);
                            fetchStep(3);
                        }

                        @Override
                        public void onError(int errno, String msg) {
                            setInterval(System.currentTimeMillis());
                            start();
                        }
                    }).searchUnicomSimTraffic(device.getDeviceId());
                    break;
                default:
                    fetchStep(3);
                    break;
            }
        }
    }
}
