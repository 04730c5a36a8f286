/*
 * Describes one video file by path and name. It derives the date and time from the name, and
 * builds video and thumbnail URLs through Utils for a given device id. These values are computed
 * on the first call and cached in their fields, so they do not follow later setName or setPath
 * calls.
 */
package com.mibetro.midrive.app.model;

import android.text.TextUtils;

import com.mibetro.midrive.app.utils.Utils;

public class CardvrVideo {
    String name;
    String path;
    String time;
    String date;

    String videoUrl;
    String thumbUrl;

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

    /**
     * Last underscore part before the extension, so a_b_c.mp4 gives c. A name without a dot
     * throws.
     */
    public String getTime() {
        if (time == null && name != null) {
            String[] tmp = name.substring(0, name.lastIndexOf(".")).split("_");
            setTime(tmp[tmp.length - 1]);
        }
        return time;
    }

    /**
     * Needs a non-null name containing a dot, and is true only when exactly three underscore parts
     * result.
     */
    public boolean isAvailable(){
        String[] tmp = name.substring(0, name.lastIndexOf(".")).split("_");
        return tmp.length == 3;
    }

    /**
     * Second-to-last part, b for a_b_c.mp4. A name with a single part throws on index -1.
     */
    public String getDate() {
        if (date == null && name != null) {
            String[] tmp = name.substring(0, name.lastIndexOf(".")).split("_");
            setDate(tmp[tmp.length - 2]);
        }
        return date;
    }

    /**
     * Needs both name and path, while the thumbnail URL needs only name. The first deviceId passed
     * wins, since the URL is then cached.
     */
    public String getVideoUrl(String deviceId) {
        if (videoUrl == null && name != null && path != null) {
            setVideoUrl(Utils.convertCardvrVideoUrl(path, name, deviceId));
        }
        return videoUrl;
    }

    public String getThumbUrl(String deviceId) {
        if (thumbUrl == null && name != null) {
            setThumbUrl(Utils.convertCardvrVideoThumb(name, deviceId));
        }
        return thumbUrl;
    }

    /**
     * Plain concatenation, so a null path gives a string that starts with null.
     */
    public String getFileName() {
        return path + name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
    // 2 for files in a protected folder, 1 otherwise
    public int getType() {
        return !TextUtils.isEmpty(path) && path.contains("protect")
                ? 2 : 1;
    }
}
