/*
 * Carries one named place as address, name, latitude, longitude and POI strings, set and read
 * through accessors and printed by toString. Nothing is parsed or validated, so coordinates stay
 * text and unset fields stay null.
 */
package com.mibetro.electricscooter.model;

public class CollectionPositionRequestBody {
    /**
     * These fields have package access, so any class in this package can read or change them
     * without the accessors.
     */
    String address;
    String addressName;
    String coordinatesLat;
    String coordinatesLng;
    String coordinatesPoi;

    public String getAddress() {
        return address;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public String getCoordinatesPoi() {
        return coordinatesPoi;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public void setCoordinatesPoi(String coordinatesPoi) {
        this.coordinatesPoi = coordinatesPoi;
    }

    @Override
    public String toString() {
        // Prints addressName first and address last, which differs from the field order, and shows
        // an unset field as the text null.
        return "CollectionPositionRequestBody{" +
                "addressName='" + addressName + '\'' +
                ", coordinatesLat='" + coordinatesLat + '\'' +
                ", coordinatesLng='" + coordinatesLng + '\'' +
                ", coordinatesPoi='" + coordinatesPoi + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
