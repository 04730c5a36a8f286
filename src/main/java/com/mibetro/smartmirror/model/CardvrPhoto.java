/*
 * A single dashcam photo, identified by its file name and the directory path it sits in. Date and
 * time are parsed lazily from the name, which is expected to be three underscore-separated parts
 * plus an extension, and each is cached on first read. The image URL is built once through
 * MirrorHelper and then reused. getType classifies the photo by whether its path contains
 * "protect".
 */
package com.mibetro.smartmirror.model;

import android.text.TextUtils;

import com.mibetro.smartmirror.util.MirrorHelper;

public class CardvrPhoto {
    String name;
    String date;
    String path;
    String time;
    String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        // For a name like "A_20200101_120000.jpg", the extension is stripped and the name split on
        // "_", giving ["A","20200101","120000"]; the second-to-last part, "20200101", becomes the
        // date. A name with no "." makes substring(0, -1) throw, and a name with a single part
        // makes the index -1 throw.
        if (date == null && name != null) {
            String noExName = name.substring(0, name.lastIndexOf("."));
            String[] elements = noExName.split("_");
            setDate(elements[elements.length - 2]);
        }
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        if (time == null && name != null) {
            String noExName = name.substring(0, name.lastIndexOf("."));
            String[] elements = noExName.split("_");
            // The last underscore part is taken, so for the example above the time is "120000".
            // The result is cached through setTime, so a later rename does not change it.
            setTime(elements[elements.length - 1]);
        }
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageUrl(String userName) {
        // The URL is built only on the first call. Later calls return the cached value even if a
        // different userName is passed.
        if (imageUrl == null && name != null) {
            setImageUrl(MirrorHelper.buildPhotoUrl(path, name, userName));
        }
        return imageUrl;
    }

    public int getType() {
        // A null or empty path, or any path without "protect", gives type 1.
        if(!TextUtils.isEmpty(path) && path.contains("protect")) {
            return 2;
        } else {
            return 1;
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 获取文件名的完整路径
     *
     * @return 文件名完整路径
     */
    public String getFileName() {
        // Plain concatenation, so path must already end with a separator. A null path yields a
        // string that starts with "null".
        return path + name;
    }

    /**
     * 解析文件名格式是否正确
     *
     * @return 解析结果
     */
    public boolean isAvailable() {
        String noExName = name.substring(0, name.lastIndexOf("."));
        String[] elements = noExName.split("_");
        // getDate and getTime read only the last two parts, so a name with exactly three parts is
        // the shape they are built for. A name without "." throws here rather than returning
        // false.
        return elements.length == 3;
    }
}
