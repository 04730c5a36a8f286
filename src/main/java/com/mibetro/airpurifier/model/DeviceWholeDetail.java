/*
 * Combines an account-car record with a DBDevice for fastjson, which maps them to and from the
 * JSON keys accountcar and device instead of the field names.
 */
package com.mibetro.airpurifier.model;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceWholeDetail {

    /**
     * Renaming the Java field leaves the JSON key unchanged, while changing name here changes the
     * wire format.
     */
    @JSONField(name = "accountcar")
    private CarserviceAccountcar carserviceAccountcar;
    @JSONField(name = "device")
    private DBDevice dbDevice;

    public CarserviceAccountcar getCarserviceAccountcar() {
        return carserviceAccountcar;
    }

    public DBDevice getDbDevice() {
        return dbDevice;
    }

    public void setCarserviceAccountcar(CarserviceAccountcar carserviceAccountcar) {
        this.carserviceAccountcar = carserviceAccountcar;
    }

    public void setDbDevice(DBDevice dbDevice) {
        this.dbDevice = dbDevice;
    }
}
