/*
 * Holds a trip list response: a statistics summary and a list of trip entries, read through
 * fastjson. Its @JSONField annotations map JSON keys to fields with different names here. Several
 * getters turn a missing boxed value into zero so callers can do arithmetic without null checks,
 * while the others return null as stored. ListBean can also be filled from a DBGpsInfo through
 * setGpsData, which copies only the device, time, speed, distance and path fields and leaves the
 * rest as they were.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class WheelPathReDesignBean {

    /**
     * Null when never set. getList likewise returns null rather than an empty list.
     */
    private DeviceTripStatisticsDTOBean deviceTripStatisticsDTO;

    private List<ListBean> list;

    public DeviceTripStatisticsDTOBean getDeviceTripStatisticsDTO() {
        return deviceTripStatisticsDTO;
    }

    public void setDeviceTripStatisticsDTO(DeviceTripStatisticsDTOBean deviceTripStatisticsDTO) {
        this.deviceTripStatisticsDTO = deviceTripStatisticsDTO;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * count, maxDistance, totalDistance and totalTime are boxed, so absent keys stay null, and
     * their getters then return 0, 0f and 0L. type is a primitive int that already defaults to 0.
     */
    public static class DeviceTripStatisticsDTOBean {


        private Integer count;


        private Float maxDistance;


        private Float totalDistance;


        private Long totalTime;

        private int type;

        /**
         * Null reads as 0, so through this getter a missing count cannot be told apart from a real
         * zero.
         */
        public Integer getCount() {
            if (count == null) {
                return 0;
            }
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public Float getMaxDistance() {
            if (maxDistance == null) {
                return 0f;
            }
            return maxDistance;
        }

        public void setMaxDistance(Float maxDistance) {
            this.maxDistance = maxDistance;
        }

        public Float getTotalDistance() {
            if (totalDistance == null) {
                return 0f;
            }
            return totalDistance;
        }

        public void setTotalDistance(Float totalDistance) {
            this.totalDistance = totalDistance;
        }

        public Long getTotalTime() {
            if (totalTime == null) {
                return 0L;
            }
            return totalTime;
        }

        public void setTotalTime(Long totalTime) {
            this.totalTime = totalTime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One trip entry. The primitive int and long fields default to 0 when absent, while the boxed
     * ones stay null unless a getter maps them.
     */
    public static class ListBean {


        private String storageConfigType;


        private int deviceCategory;


        private int deviceChannel;

        private String id;

        private Integer storeType;

        private String avgSpeed;

        private String deviceId;
        private String startPoi;
        private String endPoi;

        /**
         * fastjson reads the endTimestamp key into this field. As a primitive long, it is 0 if the
         * key is absent.
         */
        @JSONField(name = "endTimestamp")
        private long endTs;

        /**
         * Filled from the tripDistance key, not from distance.
         */
        @JSONField(name = "tripDistance")
        private Double distance;

        private Double maxSpeed;

        private int deviceModule;

        private int deviceType;

        /**
         * Boxed, unlike endTs, so an absent startTimestamp stays null; getStartTs turns that into
         * 0L.
         */
        @JSONField(name = "startTimestamp")
        private Long startTs;
        private String filePath;
        private String endAddress;
        private String startAddress;

        public String getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public int getDeviceCategory() {
            return deviceCategory;
        }

        public void setDeviceCategory(int deviceCategory) {
            this.deviceCategory = deviceCategory;
        }

        public int getDeviceChannel() {
            return deviceChannel;
        }

        public void setDeviceChannel(int deviceChannel) {
            this.deviceChannel = deviceChannel;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getDeviceModule() {
            return deviceModule;
        }

        public void setDeviceModule(int deviceModule) {
            this.deviceModule = deviceModule;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public Double getDistance() {
            // Null and negative values both give 0: for example, -2.5 yields 0.0, while 12.3 is
            // returned as is. The int 0 and the Double unify to double, which is fine because null
            // is checked first and the unboxing branch is never reached; the result is then boxed.
            return distance == null || distance < 0 ? 0 : distance;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public void setEndAddress(String endAddress) {
            this.endAddress = endAddress;
        }

        public String getEndPoi() {
            return endPoi;
        }

        public void setEndPoi(String endPoi) {
            this.endPoi = endPoi;
        }

        public long getEndTs() {
            return endTs;
        }

        public void setEndTs(long endTs) {
            this.endTs = endTs;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        /**
         * data must not be null. Nine fields are copied, while id, storageConfigType,
         * deviceCategory, storeType, avgSpeed, both POIs and both addresses keep their old values.
         */
        public void setGpsData(DBGpsInfo data) {
            this.startTs = data.getStartTime();
            this.endTs = data.getEndTime();
            this.deviceId = data.getDeviceId();
            // Converts through the channel's string form, so whatever type getDeviceChannel
            // returns, its text must be a decimal int or parseInt throws NumberFormatException.
            this.deviceChannel = Integer.parseInt(String.valueOf(data.getDeviceChannel()));
            this.deviceModule = data.getDeviceModule();
            this.deviceType = data.getDeviceType();
            this.maxSpeed = data.getMaxSpeed();
            this.distance = data.getDistance();
            this.filePath = data.getPath();

        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Returns null as stored, unlike getDistance, which clamps.
         */
        public Double getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(Double maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public void setStartAddress(String startAddress) {
            this.startAddress = startAddress;
        }

        public String getStartPoi() {
            return startPoi;
        }

        public void setStartPoi(String startPoi) {
            this.startPoi = startPoi;
        }

        public Long getStartTs() {
            if (startTs == null) {
                return 0L;
            }
            return startTs;
        }

        public void setStartTs(Long startTs) {
            this.startTs = startTs;
        }

        public String getStorageConfigType() {
            return storageConfigType;
        }

        public void setStorageConfigType(String storageConfigType) {
            this.storageConfigType = storageConfigType;
        }

        /**
         * Returns null until set. The setter takes a primitive int, so once set, the field cannot
         * be put back to null through it.
         */
        public Integer getStoreType() {
            return storeType;
        }

        public void setStoreType(int storeType) {
            this.storeType = storeType;
        }
    }
}
