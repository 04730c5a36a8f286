/*
 * Holds the URLs of app help pages. fastjson fills each public field from the JSON key named in
 * its @JSONField annotation, and a field stays null when its key is absent from the input.
 */
package com.mibetro.electricscooter.model.config;

import com.alibaba.fastjson.annotation.JSONField;

public class ConfigModel {
    // 设备安全帮助页面url
    @JSONField(name = "deviceSecurityHelpPage")
    public String deviceSecurityHelpPage;
    // 设备解绑帮助页面url
    @JSONField(name = "deviceUnbindHelpPage")
    public String deviceUnbindHelpPage;
    @JSONField(name = "qrHelpPage")
    public String qrHelpPage;
    // 设备Wi-Fi解除密码帮助页面
    @JSONField(name = "wifiPWDHelpPage")
    public String wifiPWDHelpPage;
    // 设备打开Wi-Fi帮助页面
    @JSONField(name = "wifiOpenHelpPage")
    public String wifiOpenHelpPage;

    @JSONField(name = "h5BleHelpPage")
    public String h5BleHelpPage;

    @JSONField(name = "h5NetHelpPage")
    public String h5NetHelpPage;
}
