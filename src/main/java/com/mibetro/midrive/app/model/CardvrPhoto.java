/*
 * Describes one photo file by its folder path and file name. From those two fields it derives the
 * date, the time, a validity check, the full file path, an image URL and a folder-based type. The
 * date, time and URL are computed on the first call and then cached in their fields.
 */
package com.mibetro.midrive.app.model;

import android.text.TextUtils;

import com.mibetro.midrive.app.utils.Utils;

public class CardvrPhoto {
    String name;
    String path;
    String time;
    String date;

    String imageUrl;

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
     * Drops the extension and takes the last underscore part, so a_b_c.jpg gives c. The value is
     * cached, so a later setName does not refresh it, and a name without a dot throws an index
     * error.
     */
    public String getTime() {
        if (time == null && name != null) {
            String[] tmp = name.substring(0, name.lastIndexOf(".")).split("_");
            setTime(tmp[tmp.length - 1]);
        }
        return time;
    }

    /**
     * Needs a non-null name containing a dot, and is true only for exactly three underscore parts:
     * a_b_c.jpg passes, a_b.jpg does not.
     */
    public boolean isAvailable() {
        String[] tmp = name.substring(0, name.lastIndexOf(".")).split("_");
        return tmp.length == 3;
    }

    /**
     * Takes the second-to-last part, b for a_b_c.jpg. A name with no underscore gives one part, so
     * index -1 throws.
     */
    public String getDate() {
        if (date == null && name != null) {
            String[] tmp = name.substring(0, name.lastIndexOf(".")).split("_");
            setDate(tmp[tmp.length - 2]);
        }
        return date;
    }

    /**
     * Built once from path, name and deviceID through Utils and then cached, so a later call with
     * another deviceID still returns the first URL.
     */
    public String getImageUrl(String deviceID) {
        if (imageUrl == null && name != null) {
            setImageUrl(Utils.convertCardvrPhotoUrl(path, name, deviceID));
        }
        return imageUrl;
    }

    /**
     * Joins path and name with no separator added.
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

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    // 2 for files in a protected folder, 1 otherwise
    public int getType() {
        return !TextUtils.isEmpty(path) && path.contains("protect")
                ? 2 : 1;
    }
}
