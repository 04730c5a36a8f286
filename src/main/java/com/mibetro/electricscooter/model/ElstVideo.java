/*
 * Describes one stored video by its folder path and file name, deriving its date, time, thumbnail
 * and video URLs and its kind from them when first asked. Each derived value is cached in its
 * field, so later changes to name or path are not reflected unless the matching setter replaces
 * the cached value.
 */
package com.mibetro.electricscooter.model;

import android.text.TextUtils;

import com.mibetro.electricscooter.util.ScooterUtils;

public class ElstVideo {
    String name;
    String path;
    String date;
    String time;
    String thumbUrl;
    String videoUrl;

    public String getDate() {
        if (date == null && name != null) {
            // Same split as getTime: a_b_c.mp4 gives the parts a, b and c, and the second-to-last,
            // b, becomes the date.
            String str = name.substring(0,name.lastIndexOf("."));
            String[] params = str.split("_");
            setDate(params[params.length - 2]);
        }
        return date;
    }

    public String getFileName() {
        return path+name;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Built from the name alone, so unlike getVideoUrl it does not need path; the sizeType of the
     * first call that builds it is the one cached.
     */
    public String getThumbUrl(String sizeType) {
        if (thumbUrl == null && name != null) {
            setThumbUrl(ScooterUtils.buildThumbnailUrl(name,sizeType));
        }
        return thumbUrl;
    }

    public String getTime() {
        if (time == null && name != null) {
            String str = name.substring(0,name.lastIndexOf("."));
            String[] params = str.split("_");
            setTime(params[params.length - 1]);
        }
        return time;
    }

    /**
     *
     * @return 2:sentry video，1:normal video
     */
    public int getType() {
        // A path containing "protect" gives 2; any other path, including null or empty, gives 1.
        if (!TextUtils.isEmpty(path) && path.contains("protect")) {
            return 2;
        } else {
            return 1;
        }
    }

    public String getVideoUrl(String sizeType) {
        // Needs both name and path; until both are set it returns null and caches nothing.
        if (videoUrl == null && name != null && path != null) {
            setVideoUrl(ScooterUtils.buildFileUrl(path,name,sizeType));
        }
        return videoUrl;
    }

    /**
     * True only for exactly three underscore parts before the last dot, which guarantees the
     * indexes read by getDate and getTime; name must be non-null and contain a dot, or substring
     * throws.
     */
    public boolean isAvailable() {
        String str = name.substring(0,name.lastIndexOf("."));
        String[] params = str.split("_");
        return params.length == 3;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
