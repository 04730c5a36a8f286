package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Fastjson payload holding a token and one navigation request; fastjson reads and writes it
 * through the public getters and setters below.
 */
public class Usernavigation {

    private String token;
    /**
     * Pins the JSON key to this exact name, leading underscore included, whatever the accessor
     * names would map to.
     */
    @JSONField(name = "_NavigationserviceNavigationSet")
    private NavigationserviceNavigationSetBean _NavigationserviceNavigationSet;

    public String getToken() {
        return token;
    }

    public NavigationserviceNavigationSetBean get_NavigationserviceNavigationSet() {
        return _NavigationserviceNavigationSet;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void set_NavigationserviceNavigationSet(NavigationserviceNavigationSetBean _NavigationserviceNavigationSet) {
        this._NavigationserviceNavigationSet = _NavigationserviceNavigationSet;
    }

    public static class NavigationserviceNavigationSetBean {

        /**
         * Primitives read as 0 when the key is absent, so a missing type or mapType looks the same
         * as an explicit 0.
         */
        private int type;
        /**
         * Boxed, so an absent userID stays null instead of becoming 0.
         */
        private Integer userID;
        private String deviceID;
        private String userName;
        private int mapType;
        private String address;
        /**
         * Missing coordinates become 0.0, which is itself a valid position.
         */
        private double destCoordinatesLat;
        private double destCoordinatesLng;
        private String destCoordinatesPoi;

        public int getType() {
            return type;
        }

        public Integer getUserID() {
            return userID;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getUserName() {
            return userName;
        }

        public int getMapType() {
            return mapType;
        }

        public String getAddress() {
            return address;
        }

        public double getDestCoordinatesLat() {
            return destCoordinatesLat;
        }

        public double getDestCoordinatesLng() {
            return destCoordinatesLng;
        }

        public String getDestCoordinatesPoi() {
            return destCoordinatesPoi;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserID(Integer userID) {
            this.userID = userID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setMapType(int mapType) {
            this.mapType = mapType;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setDestCoordinatesLat(double destCoordinatesLat) {
            this.destCoordinatesLat = destCoordinatesLat;
        }

        public void setDestCoordinatesLng(double destCoordinatesLng) {
            this.destCoordinatesLng = destCoordinatesLng;
        }

        public void setDestCoordinatesPoi(String destCoordinatesPoi) {
            this.destCoordinatesPoi = destCoordinatesPoi;
        }
    }
}
