/*
 * Describes one stored photo by its folder path and file name, and derives its date, time, image
 * URL and kind from them on demand. Date and time come from the underscore-separated parts of the
 * name, and each derived value is cached in its field after the first call, so changing the name
 * or path later does not refresh it.
 */
package com.mibetro.electricscooter.model;

import android.text.TextUtils;

import com.mibetro.electricscooter.util.ScooterUtils;

public class ElstPhoto {
    String name;
    String path;
    String date;
    String time;
    String imageUrl;

    public String getDate() {
        if (date == null && name != null) {
            // Drops the extension and splits on underscores: for a name of a_b_c.jpg the parts are
            // a, b and c, so the date is b and, in getTime, the time is c.
            String str = name.substring(0,name.lastIndexOf("."));
            String[] params = str.split("_");
            setDate(params[params.length - 2]);
        }
        return date;
    }

    /**
     * Joins path and name directly, with no separator added between them.
     */
    public String getFileName() {
        return path+name;
    }

    public String getImageUrl(String sizeType) {
        // Only the first call with a non-null name builds the URL, so the sizeType passed then is
        // the one that stays cached.
        if (imageUrl == null && name != null) {
            setImageUrl(ScooterUtils.buildFileUrl(path,name,sizeType));
        }
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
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
     * @return 2:sentry photo，1:normal photo
     */
    public int getType() {
        // Any path containing "protect" counts as type 2; a null or empty path falls through to 1.
        if (!TextUtils.isEmpty(path) && path.contains("protect")) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * True only for exactly three underscore parts, which guarantees the indexes read by getDate
     * and getTime exist; name must be non-null and contain a dot, or substring throws.
     */
    public boolean isAvailable() {
        String str = name.substring(0,name.lastIndexOf("."));
        String[] params = str.split("_");
        return params.length == 3;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
