/*
 * Models a response envelope holding a message, a code and a result. The result carries a type, a
 * last-modify time and a list of Product entries. Each Product holds one device type's
 * identifiers, names, display icons and pairing flags as public fields. checkIcons rewrites each
 * icon field in place, turning relative paths into full addresses by prepending a fixed prefix. It
 * has effect only after the fields are filled. Calling it again leaves the values unchanged, since
 * they then start with "http".
 */
package com.xiaomi.miot.core.config.model;

import android.text.TextUtils;

import java.util.List;

public class ProductModel {

    private final static String ICON_URL_PREFIX = "https://cdn.vendor.example";

    public String message;
    public int code;
    public Result result;

    public static class Result {
        public String type;
        public long last_modify;
        public List<Product> list;
    }

    public static class Regex {
        public String ssid;
        public String passwd;
    }

    public static class Product {
        public String model;
        public String model_regex;
        public int pd_id;
        public int pid;
        public int permission_control;
        public int op_history;
        public String brand_name;
        public String name;
        public String icon_on;
        public String icon_off;
        public String icon_offline;
        public String icon_336;
        public String icon_real;
        public String name_smartconfig;
        public String icon_smartconfig;
        public String icon_smartconfig_off;
        public String icon_lock_screen_on;

        public String icon_lock_screen_off;
        public String desc;
        public int rank;
        public int status;
        public int voice_control;
        public String cate_name;
        public List<String> relations;
        public int ct_offline_enter;
        public int wexin_share;
        public int bind_confirm;
        public int min_app_version;
        public int subcategory_id;
        public int inherit_id;
        public int sc_status;
        public int sc_failed;
        public int sc_type;
        public int voice_ctrl_ed;
        public int bt_match;
        public String bt_rssi;
        public int bt_gateway;
        public int bt_is_secure;
        public int bt_bind_style;

        public String icon_bluetooth_pairing;

        public int fiveG_wifi;
        List<Integer> sc_type_more;
        List<Integer> sc_type_more_v2;

        // 相对路径的图标补全为完整地址
        private static String checkIcon(String icon) {
            // Null or empty values, and anything starting with "http", are returned as they are;
            // the "https" test is already covered by the "http" one. For example "/a.png" becomes
            // the prefix followed directly by "/a.png", since no separator is added between them.
            if (!TextUtils.isEmpty(icon) && !icon.startsWith("http") && !icon.startsWith("https")) {
                return ICON_URL_PREFIX + icon;
            }

            return icon;
        }

        /**
         * Covers the ten icon fields listed here; name_smartconfig and the other string fields are
         * left untouched.
         */
        public void checkIcons() {
            this.icon_on = checkIcon(icon_on);
            this.icon_off = checkIcon(icon_off);
            this.icon_offline = checkIcon(icon_offline);
            this.icon_real = checkIcon(icon_real);
            this.icon_336 = checkIcon(icon_336);
            this.icon_smartconfig = checkIcon(icon_smartconfig);
            this.icon_smartconfig_off = checkIcon(icon_smartconfig_off);
            this.icon_lock_screen_on = checkIcon(icon_lock_screen_on);
            this.icon_lock_screen_off = checkIcon(icon_lock_screen_off);
            this.icon_bluetooth_pairing = checkIcon(icon_bluetooth_pairing);
        }
    }
}
