/*
 * Mutable record describing one place, filled field by field through setters and handed to
 * PoiDetailListener. It has only the implicit no-argument constructor, so unset text fields read
 * as null and unset numbers as 0. Callers cannot tell an unset number apart from a real zero.
 */
package com.mibetro.midrive.base.map.model;

public class PoiDetail {

    /**
     * Contact fields such as email, phone and website are kept as raw strings with no format
     * check.
     */
    private String email;
    /**
     * The numeric fields are primitives with no range check, so negative ratings, levels or counts
     * are stored as given.
     */
    private int rating;
    private String city;
    private String label;
    private String phone;
    private String district;
    private String name;
    private String description;
    private String imageUrl;
    private String street;
    private String address;
    private int level;
    /**
     * Latitude and longitude are plain doubles with no range check; a place whose coordinates were
     * never set reports 0,0.
     */
    private double longitude;
    private double latitude;
    private String tag;
    /**
     * distance is a float, narrower than the double coordinates, so a double value must be cast
     * explicitly when calling setDistance.
     */
    private float distance;
    private int count;
    private String website;

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getStreet() {
        return street;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLevel() {
        return level;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTag() {
        return tag;
    }

    public String getDistrict() {
        return district;
    }

    public float getDistance() {
        return distance;
    }

    public int getRating() {
        return rating;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
