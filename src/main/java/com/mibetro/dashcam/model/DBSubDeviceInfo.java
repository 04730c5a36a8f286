/*
 * Mutable record of six values: pk, which is the only one the one-argument constructor sets, plus
 * an id, a type code, offlineDeviceId, an unbind flag and a content string. All fields are
 * reference types that start as null. The full constructor takes them in declaration order, and
 * the setters can change any of them.
 */
package com.mibetro.dashcam.model;

/**
 * Description : 存储子设备信息
 */
public class DBSubDeviceInfo {

    private String pk;

    private Long id;

    private Integer type;

    private String offlineDeviceId;

    /**
     * Boxed Boolean, so null means it was never set, and unboxing a null throws.
     */
    private Boolean unbind;

    /**
     * Stored as an opaque string that this class neither parses nor checks.
     */
    private String content;

    public DBSubDeviceInfo(String pk, Long id, Integer type, String offlineDeviceId,
            Boolean unbind, String content) {
        this.pk = pk;
        this.id = id;
        this.type = type;
        this.offlineDeviceId = offlineDeviceId;
        this.unbind = unbind;
        this.content = content;
    }

    public DBSubDeviceInfo() {
    }

    public DBSubDeviceInfo(String pk) {
        this.pk = pk;
    }

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public String getOfflineDeviceId() {
        return offlineDeviceId;
    }

    public String getPk() {
        return pk;
    }

    public Integer getType() {
        return type;
    }

    public Boolean getUnbind() {
        return unbind;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOfflineDeviceId(String offlineDeviceId) {
        this.offlineDeviceId = offlineDeviceId;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUnbind(Boolean unbind) {
        this.unbind = unbind;
    }
}
