/*
 * Holds a single Integer code, null until set; the field is package-private.
 */
package com.mibetro.tirepressure.model;

public class UserComfirmNotifyResult {

    Integer code;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
