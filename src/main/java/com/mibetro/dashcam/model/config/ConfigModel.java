/*
 * Holds two text values that fastjson fills from the JSON keys h5Faq and h5WifiHelp; the fields
 * are public and have no accessors.
 */
package com.mibetro.dashcam.model.config;

import com.alibaba.fastjson.annotation.JSONField;

public class ConfigModel {

    @JSONField(name = "h5Faq")
    public String h5Faq;

    @JSONField(name = "h5WifiHelp")
    public String h5WifiHelp;

}
