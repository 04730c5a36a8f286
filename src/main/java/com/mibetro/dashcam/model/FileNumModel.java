/*
 * Mutable holder of ten String values, each null until assigned. The fields are public, so code
 * can read or write them directly and skip the getters and setters; both paths touch the same
 * field, and no method checks, converts or copies anything. Calls may come in any order, and the
 * last write wins.
 */
package com.mibetro.dashcam.model;

public class FileNumModel {
    /**
     * Public and non-final, so a direct assignment here has the same effect as calling the
     * matching setter.
     */
    public String eventFront;
    public String eventRear;
    public String normalFront;
    public String normalRear;
    public String numCount2;
    public String parkFront;
    public String parkRear;
    public String photo;
    public String timeLaspeFront;
    public String timeLaspeRear;

    public String getEventFront() {
        return eventFront;
    }

    public String getEventRear() {
        return eventRear;
    }

    public String getNormalFront() {
        return normalFront;
    }

    public String getNormalRear() {
        return normalRear;
    }

    /**
     * Returns the stored text as is; nothing converts it to a number, so a caller needing a number
     * must parse it and handle null or non-numeric text.
     */
    public String getNumCount2() {
        return numCount2;
    }

    public String getParkFront() {
        return parkFront;
    }

    public String getParkRear() {
        return parkRear;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTimeLaspeFront() {
        return timeLaspeFront;
    }

    public String getTimeLaspeRear() {
        return timeLaspeRear;
    }

    public void setEventFront(String eventFront) {
        this.eventFront = eventFront;
    }

    public void setEventRear(String eventRear) {
        this.eventRear = eventRear;
    }

    public void setNormalFront(String normalFront) {
        this.normalFront = normalFront;
    }

    public void setNormalRear(String normalRear) {
        this.normalRear = normalRear;
    }

    public void setNumCount2(String numCount2) {
        this.numCount2 = numCount2;
    }

    public void setParkFront(String parkFront) {
        this.parkFront = parkFront;
    }

    public void setParkRear(String parkRear) {
        this.parkRear = parkRear;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTimeLaspeFront(String timeLaspeFront) {
        this.timeLaspeFront = timeLaspeFront;
    }

    public void setTimeLaspeRear(String timeLaspeRear) {
        this.timeLaspeRear = timeLaspeRear;
    }
}
