package com.amap.api.services.core;

import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in helper of the AMap search SDK stand-in: the places its searches run over, read once
 * from places.txt beside this file (one place a line: name|address|district|city|latitude|longitude
 * in AMap's GCJ-02 coordinates), and the keyword match and ground distance that the searches share.
 */
public class PlaceData {
    public final String name;
    public final String address;
    public final String district;
    public final String city;
    public final LatLonPoint point;

    private static List<PlaceData> places;

    private PlaceData(String[] fields) {
        name = fields[0];
        address = fields[1];
        district = fields[2];
        city = fields[3];
        point = new LatLonPoint(Double.parseDouble(fields[4]), Double.parseDouble(fields[5]));
    }

    private static synchronized List<PlaceData> all() {
        if (places == null) {
            List<PlaceData> read = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PlaceData.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        read.add(new PlaceData(line.split("\\|")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("no place data", e);
            }
            places = read;
        }
        return places;
    }

    /**
     * The places of city (of any city when it is empty) whose name, address or district holds the
     * keyword in any case (all of them for an empty keyword): names that begin with it first, then
     * other names that hold it, then the rest.
     */
    public static List<PlaceData> matching(String keyword, String city) {
        final String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<PlaceData> found = new ArrayList<>();
        for (PlaceData place : all()) {
            if ((city == null || city.isEmpty() || city.equalsIgnoreCase(place.city))
                    && (place.name + "|" + place.address + "|" + place.district).toLowerCase(Locale.ROOT).contains(key)) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<PlaceData>() {
            @Override
            public int compare(PlaceData a, PlaceData b) {
                return a.rank(key) - b.rank(key);
            }
        });
        return found;
    }

    private int rank(String key) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.startsWith(key) ? 0 : lower.contains(key) ? 1 : 2;
    }

    /** Metres on the ground from a point to this place. */
    public float distanceFrom(LatLonPoint from) {
        float[] result = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), point.getLatitude(), point.getLongitude(), result);
        return result[0];
    }
}
