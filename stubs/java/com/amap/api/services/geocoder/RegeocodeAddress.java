package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (no address data here): an address with no known parts (an
 * empty formatted address), so callers show their own "unknown address" texts.
 */
public class RegeocodeAddress {

    public static class AoiItem {
        public String getAoiName() {
            return null;
        }
    }

    public static class BusinessArea {
        public String getName() {
            return null;
        }
    }

    public static class RegeocodeRoad {
        public String getName() {
            return null;
        }
    }

    public static class StreetNumber {
        public String getNumber() {
            return null;
        }
    }

    public String getBuilding() {
        return null;
    }

    public String getNeighborhood() {
        return null;
    }

    public List<AoiItem> getAois() {
        return new ArrayList<>();
    }

    public List<PoiItem> getPois() {
        return new ArrayList<>();
    }

    public List<BusinessArea> getBusinessAreas() {
        return new ArrayList<>();
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getTownship() {
        return null;
    }

    public List<RegeocodeRoad> getRoads() {
        return new ArrayList<>();
    }

    public StreetNumber getStreetNumber() {
        return null;
    }

    public String getFormatAddress() {
        return "";
    }
}
