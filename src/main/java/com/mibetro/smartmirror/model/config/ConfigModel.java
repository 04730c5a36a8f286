/*
 * Carries two help-page strings that fastjson fills from JSON keys with the same names; an absent
 * key leaves its field null.
 */
package com.mibetro.smartmirror.model.config;

import com.alibaba.fastjson.annotation.JSONField;

public class ConfigModel {

    @JSONField(name = "wifiOpenHelpPage")
    public String wifiOpenHelpPage;

    @JSONField(name = "wifiPWDHelpPage")
    public String wifiPWDHelpPage;
}
