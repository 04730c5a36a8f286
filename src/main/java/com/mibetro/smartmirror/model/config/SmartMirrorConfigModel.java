/*
 * Holds string settings that fastjson fills from JSON keys, with each annotation naming its key
 * explicitly so that renaming a field keeps the mapping. An absent key leaves its field null. The
 * SIM notification bodies read h5MobileData and h5SimRealnameAuth through
 * SmartMirror.getSmartMirrorConfigModel() and pass them as page URLs to WebViewActivity.
 */
package com.mibetro.smartmirror.model.config;

import com.alibaba.fastjson.annotation.JSONField;

public class SmartMirrorConfigModel {
    @JSONField(name = "h5Trip")
    public String h5Trip;


    @JSONField(name = "wechatPickupUrl")
    public String wechatPickupUrl;


    @JSONField(name = "h5MobileData")
    public String h5MobileData;

    @JSONField(name = "h5MobileDataNoSim")
    public String h5MobileDataNoSim;

    @JSONField(name = "h5SimRealnameAuth")
    public String h5SimRealnameAuth;


    @JSONField(name = "weixinMinAppJieren")
    public String weixinMinAppJieren;


    @JSONField(name = "h5MobileAuthNonOffical")
    //实名认证跳转点
    public String h5MobileAuthNonOffical;


    @JSONField(name = "h5MobileAuthNonActive")
    //实名认证跳转点
    public String h5MobileAuthNonActive;

    @JSONField(name = "h5MobileDataNonOfficial")
    //流量扫码
    public String h5MobileDataNonOfficial;

    @JSONField(name = "h5MobileDataNonActive")
    //流量扫码
    public String h5MobileDataNonActive;


    @JSONField(name = "h5SimRealnameAuthV2")
    //实名认证跳转点
    public String h5SimRealnameAuthV2;
}
