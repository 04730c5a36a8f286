package com.mibetro.dashcam.model.hisi;

/**
 * A file on a v2 camera as its file list gives it; time ("yyyyMMdd-HHmmss") is filled in from the name.
 */
public class HisiFileNode {

    private String name;
    private String path;
    private String size;
    private String duration;
    private String type;
    private String fps;
    private String width;
    private String height;
    private String rs;
    private String videoencode;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFps() {
        return fps;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    public String getVideoencode() {
        return videoencode;
    }

    public void setVideoencode(String videoencode) {
        this.videoencode = videoencode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getFileSize() {
        try {
            return size == null ? 0 : Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Length of the clip in milliseconds, as the camera gives it.
     */
    public int getOriginDuration() {
        try {
            return duration == null ? 0 : Integer.parseInt(duration.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getDuration() {
        return getOriginDuration();
    }

    /**
     * Types 5 and 9 are time-lapse clips of the front and rear camera.
     */
    public boolean isTimeLapse() {
        return "5".equals(type) || "9".equals(type);
    }

    /**
     * The stretch of real time a clip covers: a time-lapse clip records one frame a second, so
     * each second of it covers fps seconds.
     */
    public long getDurationWithTimelapse() {
        if (isTimeLapse()) {
            int frames = 30;
            try {
                frames = Integer.parseInt(fps);
            } catch (RuntimeException ignore) {
            }
            return (long) getDuration() * frames;
        }
        return getDuration();
    }

    public boolean hasRs() {
        return "1".equals(rs);
    }

    public boolean isHevc() {
        return "h265".equals(videoencode);
    }
}
