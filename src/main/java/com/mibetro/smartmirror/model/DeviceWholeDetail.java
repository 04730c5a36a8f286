/*
 * Pairs one device record with an AccountCar, and fastjson renames both: the DBDeviceDetail is
 * read and written under the key device, and the AccountCar under carserviceAccountcar. Either one
 * stays null when its key is missing.
 */
package com.mibetro.smartmirror.model;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceWholeDetail {
    @JSONField(name = "device")
    private DBDeviceDetail dbDeviceDetail;
    @JSONField(name = "carserviceAccountcar")
    private AccountCar carserviceAccountcar;

    public AccountCar getCarserviceAccountcar() {
        return carserviceAccountcar;
    }

    public DBDeviceDetail getDbDeviceDetail() {
        return dbDeviceDetail;
    }

    public void setCarserviceAccountcar(AccountCar carserviceAccountcar) {
        this.carserviceAccountcar = carserviceAccountcar;
    }

    public void setDbDeviceDetail(DBDeviceDetail dbDeviceDetail) {
        this.dbDeviceDetail = dbDeviceDetail;
    }
}
