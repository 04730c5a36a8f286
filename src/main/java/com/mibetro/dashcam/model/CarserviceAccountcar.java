package com.mibetro.dashcam.model;

/**
 * The car a device is bound to, as the device detail answers it under "accountcar".
 */
public class CarserviceAccountcar {

    private String carName;
    private String carLicenseCode;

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
}
