package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK: a forward-geocode result (never produced here).
 */
public class GeocodeResult {
}
