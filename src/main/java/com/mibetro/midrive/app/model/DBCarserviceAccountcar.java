package com.mibetro.midrive.app.model;

/**
 * A car of the account, keyed by its server id.
 */
public class DBCarserviceAccountcar {

    private Long id;
    private String carName;
    private String carLicenseCode;
    private Long mile;
    private Long shoppingTime;

    public DBCarserviceAccountcar() {
    }

    public DBCarserviceAccountcar(Long id) {
        this.id = id;
    }

    public DBCarserviceAccountcar(Long id, String carName, String carLicenseCode, Long mile, Long shoppingTime) {
        this.id = id;
        this.carName = carName;
        this.carLicenseCode = carLicenseCode;
        this.mile = mile;
        this.shoppingTime = shoppingTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarLicenseCode() {
        return carLicenseCode;
    }

    public void setCarLicenseCode(String carLicenseCode) {
        this.carLicenseCode = carLicenseCode;
    }

    public Long getMile() {
        return mile;
    }

    public void setMile(Long mile) {
        this.mile = mile;
    }

    public Long getShoppingTime() {
        return shoppingTime;
    }

    public void setShoppingTime(Long shoppingTime) {
        this.shoppingTime = shoppingTime;
    }
}
