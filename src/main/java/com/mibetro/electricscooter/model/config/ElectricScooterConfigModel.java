/*
 * Plain fastjson target for app config strings. NotifySIMMsgBody.requestScanTraffic reads
 * h5MobileData from the instance returned by ElectricScooter.getElectricScooterConfigModel() and
 * uses it as the web page URL.
 */
package com.mibetro.electricscooter.model.config;

import com.alibaba.fastjson.annotation.JSONField;

public class ElectricScooterConfigModel {
    @JSONField(name = "wxMinAppShareKey")
    public String wxMinAppShareKey;
    @JSONField(name = "wxMinAppShareKeyUrl")
    public String wxMinAppShareKeyUrl;
    @JSONField(name = "h5MobileData")
    public String h5MobileData;
    @JSONField(name = "h5SimRealNameAuth")
    public String h5SimRealNameAuth;
    @JSONField(name = "h5Repair")
    public String h5Repair;
    @JSONField(name = "h5AuthStore")
    public String h5AuthStore;
}
