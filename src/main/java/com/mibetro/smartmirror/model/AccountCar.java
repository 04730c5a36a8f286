/*
 * A plain data holder for one car tied to a user account, with a private field and a getter/setter
 * pair for each value. Nothing is validated or derived: each setter stores its argument as given
 * and each getter returns it unchanged. The numeric values use boxed Long, so any of them can be
 * null until set. Times such as creation, update and purchase are kept as raw Long values, and
 * their unit is decided by whoever fills them in.
 */
package com.mibetro.smartmirror.model;

public class AccountCar {

    /**
     * 行驶里程
     */
    private Long mile;
    /**
     * Kept as a String, unlike the Long mileage above, so no numeric parsing or range check
     * happens here.
     */
    private String capacity;
    /**
     * 车辆id
     */
    private String carId;
    /**
     * 车牌号码
     */
    private String carLicenseCode;
    /**
     * 车型名称
     */
    private String carName;
    /**
     * 车系名称
     */
    private String carType;
    /**
     * 添加时间
     */
    private Long createTimeStamp;
    /**
     * 主键ID
     */
    private Long id;
    /**
     * logo地址
     */
    private String logoUrl;
    /**
     * 车辆购入时间
     */
    private Long shoppingTime;
    /**
     * 最后一次更新日期
     */
    private Long updateTimeStamp;
    /**
     * 用户id
     */
    private Long userID;
    /**
     * 用户名称
     */
    private String userName;
    /**
     * 生产年份
     */
    private String year;

    /**
     * Can return null, because the field is a boxed Long that nothing initialises.
     */
    public Long getMile() {
        return mile;
    }

    public void setMile(Long mile) {
        this.mile = mile;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarLicenseCode() {
        return carLicenseCode;
    }

    public void setCarLicenseCode(String carLicenseCode) {
        this.carLicenseCode = carLicenseCode;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Long getShoppingTime() {
        return shoppingTime;
    }

    public void setShoppingTime(Long shoppingTime) {
        this.shoppingTime = shoppingTime;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    /**
     * The accessor name keeps the field's "ID" casing, so bean-style mappers see the property as
     * userID.
     */
    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
