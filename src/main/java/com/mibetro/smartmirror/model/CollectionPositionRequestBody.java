/*
 * A request body for a saved or collected location, holding an address, its display name and
 * coordinates. Latitude, longitude and POI are all kept as Strings, so no parsing or range
 * checking happens here. toString prints every field in single quotes and is meant for logging.
 */
package com.mibetro.smartmirror.model;

public class CollectionPositionRequestBody {
    String addressName;
    /**
     * Held as text, so callers must format the number themselves before setting it, and nothing
     * here rejects a non-numeric value.
     */
    String coordinatesLat;
    String coordinatesLng;
    String coordinatesPoi;
    String address;

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public String getCoordinatesPoi() {
        return coordinatesPoi;
    }

    public void setCoordinatesPoi(String coordinatesPoi) {
        this.coordinatesPoi = coordinatesPoi;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside the quotes, so an unset field and the literal text
        // "null" look the same in the output.
        return "CollectionPositionRequestBody{" +
                "addressName='" + addressName + '\'' +
                ", coordinatesLat='" + coordinatesLat + '\'' +
                ", coordinatesLng='" + coordinatesLng + '\'' +
                ", coordinatesPoi='" + coordinatesPoi + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
