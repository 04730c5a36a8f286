/*
 * Carries what is needed to show one trip path: times, distance, speeds, the polyline, a display
 * period string, device identity, addresses and storage settings. Instances come only from
 * Builder, which takes a Context and a distance, and optionally a polyline. The Builder is then
 * filled either through individual setters or through setPathBean, which copies a path record and
 * derives the period text. After building, duration, average and max speed, map style and the
 * km-marker flag can still be changed through chained setters.
 */
package com.mibetro.midrive.app.model;

import android.content.Context;

import com.mibetro.midrive.app.auth.AppUtils;

import java.io.Serializable;

public class TemporaryPathData implements Serializable {

    private Long startTs;
    private Long endTs;
    private Double distance;
    private String duration;
    private Double maxSpeed;
    private Boolean showKmMarker;

    private String path;
    private String period;

    private String id;
    private String deviceId;
    private int deviceModule;
    private int deviceType;

    private String startAddress;
    private String endAddress;
    private String avgSpeed;

    private Integer storeType;

    private String storageConfigType;

    private Integer deviceCategory;

    private int mapStyle;

    /**
     * Private, so Builder.build is the only way to create an instance. Every field is copied one
     * by one, so a field added to Builder must also be copied here.
     */
    private TemporaryPathData(Builder builder) {
        startTs = builder.startTs;
        endTs = builder.endTs;
        path = builder.path;
        period = builder.period;
        distance = builder.distance;
        duration = builder.duration;
        maxSpeed = builder.maxSpeed;
        mapStyle = builder.mapStyle;
        showKmMarker = builder.showKmMarker;

        id = builder.id;
        deviceId = builder.deviceId;
        deviceModule = builder.deviceModule;
        deviceType = builder.deviceType;

        startAddress = builder.startAddress;
        endAddress = builder.endAddress;
        avgSpeed = builder.avgSpeed;

        this.storeType = builder.storeType;
        this.storageConfigType = builder.storageConfigType;
        this.deviceCategory = builder.deviceCategory;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public Integer getDeviceCategory() {
        return deviceCategory;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceModule() {
        return deviceModule;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public Double getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public Long getEndTs() {
        return endTs;
    }

    public String getId() {
        return id;
    }

    public int getMapStyle() {
        return mapStyle;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public String getPath() {
        return path;
    }

    public String getPeriod() {
        return period;
    }

    public Boolean getShowKmMarker() {
        return showKmMarker;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public Long getStartTs() {
        return startTs;
    }

    public String getStorageConfigType() {
        return storageConfigType;
    }

    public Integer getStoreType() {
        return storeType;
    }

    public TemporaryPathData setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
        return this;
    }

    public TemporaryPathData setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public TemporaryPathData setMapStyle(int mapStyle) {
        this.mapStyle = mapStyle;
        return this;
    }

    /**
     * The Float is widened to Double; a null argument throws on unboxing.
     */
    public TemporaryPathData setMaxSpeed(Float maxSpeed) {
        this.maxSpeed = maxSpeed.doubleValue();
        return this;
    }

    public TemporaryPathData setShowKmMarker(Boolean showKmMarker) {
        this.showKmMarker = showKmMarker;
        return this;
    }

    public static class Builder implements Serializable{
        private Long startTs;
        private Long endTs;
        private Double distance;
        private String duration;
        private Double maxSpeed;
        private Boolean showKmMarker;

        private String path;
        private String period;

        /**
         * Used only to format the period in gerneratePeriod and not passed to the built object.
         */
        private Context mContext;

        private String id;
        private String deviceId;
        private int deviceModule;
        private int deviceType;

        private String startAddress;
        private String endAddress;
        private String avgSpeed;

        private Integer storeType;

        private String storageConfigType;

        private Integer deviceCategory;

        private int mapStyle;

        /**
         * distance is divided by 1000 before it is stored, so 2500.0 becomes 2.5; a null distance
         * throws on unboxing.
         */
        public Builder(Context context, Double distance, String polyline) {
            mContext = context;
            this.distance = (distance / 1000);
            path = polyline;
        }

        /**
         * Same as the three-argument form but leaves path null.
         */
        public Builder(Context context, Double distance) {
            mContext = context;
            this.distance = (distance / 1000);
        }

        public Builder setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder setEndTs(Long endTs) {
            this.endTs = endTs;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMapStyle(int mapStyle) {
            this.mapStyle = mapStyle;
            return this;
        }

        public Builder setMaxSpeed(Float maxSpeed) {
            // Widens the Float like the setter on the built object, and likewise needs a non-null
            // value.
            this.maxSpeed = maxSpeed.doubleValue();
            return this;
        }

        /**
         * Copies identity, times, addresses, speeds and storage fields from the record, then
         * overwrites period with text built from its start and end times. Call order matters: a
         * later setPeriod, setStartTs, setEndTs or setMaxSpeed replaces what this copied, and
         * setStartTs or setEndTs does not rebuild the period.
         */
        public Builder setPathBean(WheelPathReDesignBean.ListBean pathBean) {
            id = pathBean.getId();
            startTs = pathBean.getStartTs();
            endTs = pathBean.getEndTs();
            deviceId = pathBean.getDeviceId();
            deviceModule = pathBean.getDeviceModule();
            deviceType = pathBean.getDeviceType();
            startAddress = pathBean.getStartAddress();
            endAddress = pathBean.getEndAddress();
            avgSpeed = pathBean.getAvgSpeed();
            storeType = pathBean.getStoreType();
            maxSpeed = pathBean.getMaxSpeed();
            deviceCategory = pathBean.getDeviceCategory();
            storageConfigType = pathBean.getStorageConfigType();
            period = gerneratePeriod(startTs, endTs);
            return this;
        }

        public Builder setPeriod(String period) {
            this.period = period;
            return this;
        }

        public Builder setShowKmMarker(Boolean showKmMarker) {
            this.showKmMarker = showKmMarker;
            return this;
        }

        public Builder setStartTs(Long startTs) {
            this.startTs = startTs;
            return this;
        }

        /**
         * Each call returns a new instance built from the builder's current values.
         */
        public TemporaryPathData build() {
            return new TemporaryPathData(this);
        }

        /**
         * Formats both times through AppUtils with the Context. If both fall on the same day, the
         * result is the date once, followed by the start and end clock times joined by " - ". For
         * example, start 08:05 and end 09:40 give the date then "08:05 - 09:40". Otherwise each
         * time keeps its own date, and the two halves are joined by "-" and a newline so they show
         * on separate lines.
         */
        private String gerneratePeriod(Long startTs, Long endTs) {
            String period;
            String startDate = AppUtils.formatDateWithPattern(mContext, startTs, "yyyy-MM-dd");
            String endDate = AppUtils.formatDateWithPattern(mContext, endTs, "yyyy-MM-dd");
            // Days are compared as formatted strings, so the one-line or two-line choice depends
            // on how AppUtils renders the date.
            if (startDate.equals(endDate)) {
                period = startDate + " "
                        + AppUtils.formatDateWithPattern(mContext, startTs, "HH:mm")
                        + " - "
                        + AppUtils.formatDateWithPattern(mContext, endTs, "HH:mm");
            } else {
                period = startDate + " "
                        + AppUtils.formatDateWithPattern(mContext, startTs, "HH:mm")
                        + "-\n"
                        + endDate + " "
                        + AppUtils.formatDateWithPattern(mContext, endTs, "HH:mm");
            }
            return period;
        }
    }
}
