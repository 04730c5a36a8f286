/*
 * Bundles a device detail record, its vehicle and last-month data usage into one object for JSON
 * binding. The fastjson JSONField names map the keys device, devicevehicle and lastMonthDataUsage
 * to these fields. Renaming a Java field therefore keeps the JSON format, but changing a name
 * attribute stops it matching existing JSON.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.smartmirror.model.DBLastMonthDataUsage;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceWholeDetail {
    @JSONField(name = "device")
    private DBDeviceDetail dbDeviceDetail;
    @JSONField(name = "devicevehicle")
    private DBVehicle dbVehicle;
    @JSONField(name = "lastMonthDataUsage")
    private DBLastMonthDataUsage dbLastMonthDataUsage;

    public DBDeviceDetail getDbDeviceDetail() {
        return dbDeviceDetail;
    }

    public void setDbDeviceDetail(DBDeviceDetail dbDeviceDetail) {
        this.dbDeviceDetail = dbDeviceDetail;
    }

    public DBVehicle getDbVehicle() {
        return dbVehicle;
    }

    public void setDbVehicle(DBVehicle dbVehicle) {
        this.dbVehicle = dbVehicle;
    }

    public DBLastMonthDataUsage getDbLastMonthDataUsage() {
        return dbLastMonthDataUsage;
    }

    public void setDbLastMonthDataUsage(DBLastMonthDataUsage dbLastMonthDataUsage) {
        this.dbLastMonthDataUsage = dbLastMonthDataUsage;
    }
}
