/*
 * Describes the app configuration read with fastjson: device type, server hosts, H5 page
 * addresses, the minimum version string, the websit value and an agreement version. JSONField
 * names bind keys that are not valid Java names, such as app-param, min-version-order and
 * backup-host, to these fields. The nested DeviceType uses Gson's SerializedName instead, with
 * names equal to its fields.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

import com.alibaba.fastjson.annotation.JSONField;

public class AppConfigs {

    @JSONField(name = "appDeviceType")
    public DeviceType appDeviceType;
    @JSONField(name = "app-param")
    public AppParamList appParamList;
    @JSONField(name = "server")
    public Interfaces interfaces;
    @JSONField(name = "min-version-order")
    public String minVersion;
    @JSONField(name = "websit")
    public String webSit;
    /**
     * Initialized to 0, so a config without agreementVersion keeps 0 after parsing.
     */
    @JSONField(name = "agreementVersion")
    public int agreementVersion = 0;


    /**
     * Its SerializedName names match the field names, so default name matching gives the same keys
     * under either library.
     */
    public static class DeviceType {
        /**
         * 账号的类型
         */
        @SerializedName("type")
        public int type;
        /**
         * 账号的机型
         */
        @SerializedName("model")
        public int model;
        /**
         * 渠道号
         */
        @SerializedName("channel")
        public long channel;
    }

    public static class Interfaces{
        @JSONField(name = "host")
        public String host;
        @JSONField(name = "backup-host")
        public String backHost;
        @JSONField(name = "resource")
        public String resource;
        @JSONField(name = "backup-resource")
        public String backupResource;
        /**
         * Stays 0 when wx-miniProgram is absent.
         */
        @JSONField(name = "wx-miniProgram")
        public int wxMinProgramEnvironment = 0;
    }

    /**
     * Each field holds one string read from the app-param object; nothing here checks or parses
     * the values.
     */
    public static class AppParamList{
        @JSONField(name = "h5policy")
        public String h5policy;
        @JSONField(name = "h5protocol")
        public String h5protocol;
        @JSONField(name = "h5deviceHelper")
        public String h5DeviceHelper;
        @JSONField(name = "h5parkmonitorhelper")
        public String h5ParkMonitorHelper;
        @JSONField(name = "h5BleScanHelper")
        public String h5BleScanHelper;
        @JSONField(name = "h5mijiaconnectsupport")
        public String h5MiJiaConnectSupport;
        @JSONField(name = "h5mijiaconnecthelper")
        public String h5MiJiaConnectHelper;
        @JSONField(name = "h5DrivingRouteHelp")
        public String h5DrivingRouteHelp;
        @JSONField(name = "h5DownloadPage")
        public String h5DownloadPage;
        @JSONField(name = "h5MobileData")
        public String h5MobileData;
        @JSONField(name = "h5RealnameAuth")
        public String h5RealnameAuth;
        @JSONField(name = "h5feedhelper")
        public String h5FeedHelper;
        @JSONField(name = "h5feedpage")
        public String h5FeedPage;
        @JSONField(name = "contactCustomerUrl")
        public String contactCustomerUrl;
    }
}
