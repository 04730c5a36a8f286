package com.mibetro.dashcam.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Everything the cloud holds on one device (/offlineDeviceApi/V2/getDeviceDetail): the device row, its 4G plug-in, its sub-devices and the car it is linked to.
 */
public class DeviceWholeDetail {

    @JSONField(name = "device")
    private DBDevice dbDevice;
    private SimPluginDetail simPlugin;
    private List<SubDevice> subdeviceList;
    @JSONField(name = "accountcar")
    private CarserviceAccountcar carserviceAccountcar;

    public DBDevice getDbDevice() {
        return dbDevice;
    }

    public void setDbDevice(DBDevice dbDevice) {
        this.dbDevice = dbDevice;
    }

    public SimPluginDetail getSimPlugin() {
        return simPlugin;
    }

    public void setSimPlugin(SimPluginDetail simPlugin) {
        this.simPlugin = simPlugin;
    }

    public List<SubDevice> getSubdeviceList() {
        return subdeviceList;
    }

    public void setSubdeviceList(List<SubDevice> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }

    public CarserviceAccountcar getCarserviceAccountcar() {
        return carserviceAccountcar;
    }

    public void setCarserviceAccountcar(CarserviceAccountcar carserviceAccountcar) {
        this.carserviceAccountcar = carserviceAccountcar;
    }
}
