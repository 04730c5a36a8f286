/*
 * Holds fourteen detail fields for one device, covering battery states and levels, range, unread
 * count, names and identifiers, each with a getter and setter. Constructors build an empty object,
 * one with only deviceID, or one with every field in declaration order. Unset fields stay null.
 */
package com.mibetro.electricscooter.model;

public class DBDeviceDetail {

    /**
     * 设备Id号
     */
    private String deviceID;

    /**
     * mac地址
     */
    private String macAddress;

    /**
     * appkey
     */
    private String escooterAppKey;

    /**
     * 车身颜色
     */
    private String color;

    /**
     * 主电池在线状态
     */
    private Boolean mainBatteryOnline;
    /**
     * 车电池百分比
     */
    private Integer controlBatterySoc;
    /**
     * 主电池百分比
     */
    private Integer mainBatterySoc;

    /**
     * 续航里程
     */
    private Float range;

    /**
     * 电池更新时间
     */
    private Long batteryLastUpdateTS;
    /**
     * 未读消息数量
     */
    private Long unreadCount;

    /**
     * 车名 英文
     */
    private String escooterNameEN;
    /**
     * 电池号码
     */
    private String batteryNumber;

    /**
     * IMEI
     */
    private String imei;
    /**
     * 颜色
     */
    private String colour;

    /**
     * Leaves all fourteen fields null.
     */
    public DBDeviceDetail() {
    }

    public Long getBatteryLastUpdateTS() {
        return this.batteryLastUpdateTS;
    }

    public String getBatteryNumber() {
        return this.batteryNumber;
    }

    public String getColor() {
        return this.color;
    }

    /**
     * color and colour are two separate fields with their own accessors, so setting one never
     * changes the other.
     */
    public String getColour() {
        return this.colour;
    }

    public Integer getControlBatterySoc() {
        return this.controlBatterySoc;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public String getEscooterAppKey() {
        return this.escooterAppKey;
    }

    public String getEscooterNameEN() {
        return this.escooterNameEN;
    }

    public String getImei() {
        return this.imei;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    /**
     * The Boolean can be true, false or null. Using it directly in a condition throws
     * NullPointerException when it was never set.
     */
    public Boolean getMainBatteryOnline() {
        return this.mainBatteryOnline;
    }

    public Integer getMainBatterySoc() {
        return this.mainBatterySoc;
    }

    public Float getRange() {
        return this.range;
    }

    /**
     * Returns the boxed Long. A null result means no count was set, which differs from a count of
     * zero.
     */
    public Long getUnreadCount() {
        return this.unreadCount;
    }

    public void setBatteryLastUpdateTS(Long batteryLastUpdateTS) {
        this.batteryLastUpdateTS = batteryLastUpdateTS;
    }

    public void setBatteryNumber(String batteryNumber) {
        this.batteryNumber = batteryNumber;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    /**
     * Stores any Integer as given; nothing here keeps a battery percentage between 0 and 100.
     */
    public void setControlBatterySoc(Integer controlBatterySoc) {
        this.controlBatterySoc = controlBatterySoc;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setEscooterAppKey(String escooterAppKey) {
        this.escooterAppKey = escooterAppKey;
    }

    public void setEscooterNameEN(String escooterNameEN) {
        this.escooterNameEN = escooterNameEN;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMainBatteryOnline(Boolean mainBatteryOnline) {
        this.mainBatteryOnline = mainBatteryOnline;
    }

    public void setMainBatterySoc(Integer mainBatterySoc) {
        this.mainBatterySoc = mainBatterySoc;
    }

    public void setRange(Float range) {
        this.range = range;
    }

    public void setUnreadCount(Long unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Sets only deviceID, leaving the other thirteen fields null.
     */
    public DBDeviceDetail(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Takes values in declaration order. controlBatterySoc and mainBatterySoc are adjacent
     * Integers, so swapping them compiles silently. color is the fourth argument and colour the
     * last, and both are String.
     */
    public DBDeviceDetail(String deviceID, String macAddress, String escooterAppKey,
            String color, Boolean mainBatteryOnline, Integer controlBatterySoc,
            Integer mainBatterySoc, Float range, Long batteryLastUpdateTS,
            Long unreadCount, String escooterNameEN, String batteryNumber,
            String imei, String colour) {
        this.deviceID = deviceID;
        this.macAddress = macAddress;
        this.escooterAppKey = escooterAppKey;
        this.color = color;
        this.mainBatteryOnline = mainBatteryOnline;
        this.controlBatterySoc = controlBatterySoc;
        this.mainBatterySoc = mainBatterySoc;
        this.range = range;
        this.batteryLastUpdateTS = batteryLastUpdateTS;
        this.unreadCount = unreadCount;
        this.escooterNameEN = escooterNameEN;
        this.batteryNumber = batteryNumber;
        this.imei = imei;
        this.colour = colour;
    }
}
