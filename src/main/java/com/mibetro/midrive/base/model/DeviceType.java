/*
 * Value object pairing an integer type with an integer module; equals, hashCode and toString all
 * use both, so instances can serve as keys in hash-based collections.
 */
package com.mibetro.midrive.base.model;

public class DeviceType {
    /**
     * Both are null after the no-arg constructor until set; equals and hashCode call methods on
     * them, so an instance needs both set before it is compared or hashed.
     */
    Integer type;
    Integer module;

    public DeviceType() {

    }

    public DeviceType(int type, int module) {
        this.type = type;
        this.module = module;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof DeviceType)) {
            return false;
        }
        DeviceType other = (DeviceType) obj;
        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.module.equals(other.module)) {
            return false;
        }
        return true;
    }

    public Integer getModule() {
        return module;
    }

    public Integer getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Example: type 2 and module 3 give (1*31+2)*31+3 = 1026.
        hash = hash * 31 + this.type.intValue();
        hash = hash * 31 + this.module.intValue();
        return hash;
    }

    public void setModule(Integer module) {
        // A null argument is stored as 0, so these setters never leave the fields null.
        if (null == module) {
            this.module = 0;
            return;
        }
        this.module = module;
    }

    public void setType(Integer type) {
        if (null == type) {
            this.type = 0;
            return;
        }
        this.type = type;
    }

    @Override
    public String toString() {
        return "DeviceType::{" + ("type=" + this.type + ",") + ("module=" + this.module) + "}";
    }
}
