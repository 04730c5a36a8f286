/*
 * Bundles a device record with its account car object for JSON binding through fastjson.
 */
package com.mibetro.tirepressure.model;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceWholeDetail {

    /**
     * fastjson reads and writes these under the keys device and accountcar rather than the Java
     * field names, so the annotations must match the payload.
     */
    @JSONField(name ="device")
    private DBDevice dbDevice;

    @JSONField(name = "accountcar")
    private CarserviceAccountcar carserviceAccountcar;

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
