/*
 * Wraps a single nullable Integer code.
 */
package com.mibetro.airpurifier.model;

public class UserComfirmNotifyResult {
    /**
     * Package-private, so classes in this package can bypass the accessors.
     */
    Integer code;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
