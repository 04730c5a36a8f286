/*
 * A single dashcam video, identified by its file name and the directory path it sits in. Date and
 * time come lazily from the last two underscore-separated parts of the name without its extension,
 * and each is cached once computed. A thumbnail URL (built from the name alone) and a video URL
 * (built from path and name) are produced through MirrorHelper and cached. getType gives 2 for
 * paths containing "protect" and 1 otherwise.
 */
package com.mibetro.smartmirror.model;

import android.text.TextUtils;

import com.mibetro.smartmirror.util.MirrorHelper;

public class CardvrVideo {
    String name;
    String date;
    String path;
    String time;
    String thumbUrl;
    String videoUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        // For "V_20200101_120000.mp4", stripping ".mp4" and splitting on "_" gives three parts;
        // index length-2 yields "20200101". A name without "." throws a
        // StringIndexOutOfBoundsException from substring(0, -1).
        if(date==null && name!=null) {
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
        if(time==null && name!=null) {
            // Takes the final part, "120000" in the example above, and caches it, so it is parsed
            // only once.
            String noExName = name.substring(0, name.lastIndexOf("."));
            String[] elements = noExName.split("_");
            setTime(elements[elements.length - 1]);
        }
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getThumbUrl(String userName) {
        // The path is not used: the thumbnail URL depends only on the file name, so this works
        // even when path is null. Once cached, the userName argument of later calls is ignored.
        if(thumbUrl==null && name!=null)
            setThumbUrl(MirrorHelper.buildThumbnailUrl(name,userName));
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getVideoUrl(String userName) {
        // Unlike the thumbnail, this also needs a path. While path is null the method returns null
        // and caches nothing, so a later call can still build the URL.
        if(videoUrl==null && name!=null && path!=null) {
            setVideoUrl(MirrorHelper.buildVideoUrl(path,name,userName));
        }
        return videoUrl;
    }

    public int getType() {
        // An empty or null path falls through to type 1.
        if(!TextUtils.isEmpty(path) && path.contains("protect")) {
            return 2;
        } else {
            return 1;
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * 获取文件名的完整路径
     * @return 文件名完整路径
     */
    public String getFileName() {
        // Relies on path ending with a separator; null parts are joined as the text "null".
        return path + name;
    }

    /**
     * 解析文件名格式是否正确
     * @return 解析结果
     */
    public boolean isAvailable() {
        String noExName = name.substring(0,name.lastIndexOf("."));
        String[] elements = noExName.split("_");
        // True only for exactly three parts, for example "V_20200101_120000.mp4". Two or four
        // parts give false, and a name with no "." throws instead.
        return elements.length == 3;
    }
}
