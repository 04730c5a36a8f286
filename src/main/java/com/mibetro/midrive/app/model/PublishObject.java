package com.mibetro.midrive.app.model;

import android.content.Intent;

import com.alibaba.fastjson.annotation.JSONField;
import com.mibetro.midrive.base.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * The post being written on the publish screen, kept as JSON in the draft: its text, media (one
 * trimmed video or up to nine pictures), boards, location, the upload progress of each file and,
 * once created, the feed. type is PublishActivity's PUBLISH_TYPE_* (0 none, 1 video, 2 pictures).
 */
public class PublishObject {
    private int type;
    private String text;
    private VideoObject video;
    private List<PictureObject> pictures;
    private List<FeedBoard> boards;
    private GpsLocation gpsLocation;
    private String coordinatesLat;
    private String coordinatesLng;
    private String poiName;
    private String poi;
    private Feed feed;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public VideoObject getVideo() {
        return video;
    }

    public void setVideo(VideoObject video) {
        this.video = video;
    }

    public List<PictureObject> getPictures() {
        return pictures;
    }

    public void setPictures(List<PictureObject> pictures) {
        this.pictures = pictures;
    }

    public List<FeedBoard> getBoards() {
        return boards;
    }

    public void setBoards(List<FeedBoard> boards) {
        this.boards = boards;
    }

    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    /**
     * The location read from the media's own GPS data.
     */
    public static class GpsLocation {
        private String latitude;
        private String longitude;
        private String poiName;
        private String poi;

        public boolean hasPoi() {
            return poi != null && poi.length() > 0;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getPoiName() {
            return poiName;
        }

        public void setPoiName(String poiName) {
            this.poiName = poiName;
        }

        public String getPoi() {
            return poi;
        }

        public void setPoi(String poi) {
            this.poi = poi;
        }
    }

    /**
     * One picture and its upload: the token names the stored file, uploaded is set once it is up.
     */
    public static class PictureObject {
        private DBLocalMediaItem mediaItem;
        private QiniuUploadToken uploadToken;
        private boolean uploaded;

        /**
         * The name the picture is uploaded under: its file name.
         */
        @JSONField(serialize = false)
        public String getOutputName() {
            return new File(mediaItem.getPath()).getName();
        }

        public DBLocalMediaItem getMediaItem() {
            return mediaItem;
        }

        public void setMediaItem(DBLocalMediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public QiniuUploadToken getUploadToken() {
            return uploadToken;
        }

        public void setUploadToken(QiniuUploadToken uploadToken) {
            this.uploadToken = uploadToken;
        }

        public boolean isUploaded() {
            return uploaded;
        }

        public void setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
        }
    }

    /**
     * The chosen video and what the trim screen made of it: the trimmed file, its cover, its RS
     * data (beside the trimmed file, when the trim kept it), size, time range and playback rate.
     * Its three files are uploaded in turn: video, RS data, cover.
     */
    public static class VideoObject {
        private DBLocalMediaItem mediaItem;
        private boolean trimed;
        private String videoPath;
        private String thumbPath;
        private int videoWidth;
        private int videoHeight;
        private Long startTime;
        private Long endTime;
        private float playbackRate = 1f;
        private QiniuUploadToken videoUploadToken;
        private QiniuUploadToken rsUploadToken;
        private QiniuUploadToken thumbUploadToken;
        private boolean videoUploaded;
        private boolean rsUploaded;
        private boolean thumbUploaded;

        /**
         * Takes the trim screen's result (VideoTrimActivity.finishWithResult). A new trim makes
         * any earlier upload of this video stale, so the upload steps start over.
         */
        public void setTrimResult(Intent data) {
            videoPath = data.getStringExtra("resultFile");
            thumbPath = data.getStringExtra("resultFileThumb");
            videoWidth = data.getIntExtra("width", 0);
            videoHeight = data.getIntExtra("height", 0);
            startTime = data.getLongExtra("startTime", 0);
            endTime = data.getLongExtra("endTime", 0);
            playbackRate = data.getFloatExtra("playbackRate", 1f);
            mediaItem.setHevc(data.getBooleanExtra("isHevc", false));
            videoUploadToken = null;
            rsUploadToken = null;
            thumbUploadToken = null;
            videoUploaded = false;
            rsUploaded = false;
            thumbUploaded = false;
            trimed = true;
        }

        /**
         * The RS data the trim wrote for the trimmed video (see FileUtil.getRsdFileForMp4).
         */
        @JSONField(serialize = false)
        public String getRsPath() {
            return videoPath == null ? null : FileUtil.getRsdFileForMp4(videoPath).getAbsolutePath();
        }

        /**
         * The video is uploaded under the name of the file it was cut from.
         */
        @JSONField(serialize = false)
        public String getVideoOutputName() {
            return mediaItem.getName() != null ? mediaItem.getName() : new File(mediaItem.getPath()).getName();
        }

        @JSONField(serialize = false)
        public String getThumbOutputName() {
            return thumbPath == null ? null : new File(thumbPath).getName();
        }

        /**
         * Null when the trim kept no RS data, and then there is nothing to upload for it.
         */
        @JSONField(serialize = false)
        public String getRsOutputName() {
            String rsPath = getRsPath();
            return rsPath != null && new File(rsPath).exists() ? new File(rsPath).getName() : null;
        }

        public DBLocalMediaItem getMediaItem() {
            return mediaItem;
        }

        public void setMediaItem(DBLocalMediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public boolean isTrimed() {
            return trimed;
        }

        public void setTrimed(boolean trimed) {
            this.trimed = trimed;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        public Long getStartTime() {
            return startTime;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        public Long getEndTime() {
            return endTime;
        }

        public void setEndTime(Long endTime) {
            this.endTime = endTime;
        }

        public float getPlaybackRate() {
            return playbackRate;
        }

        public void setPlaybackRate(float playbackRate) {
            this.playbackRate = playbackRate;
        }

        public QiniuUploadToken getVideoUploadToken() {
            return videoUploadToken;
        }

        public void setVideoUploadToken(QiniuUploadToken videoUploadToken) {
            this.videoUploadToken = videoUploadToken;
        }

        public QiniuUploadToken getRsUploadToken() {
            return rsUploadToken;
        }

        public void setRsUploadToken(QiniuUploadToken rsUploadToken) {
            this.rsUploadToken = rsUploadToken;
        }

        public QiniuUploadToken getThumbUploadToken() {
            return thumbUploadToken;
        }

        public void setThumbUploadToken(QiniuUploadToken thumbUploadToken) {
            this.thumbUploadToken = thumbUploadToken;
        }

        public boolean isVideoUploaded() {
            return videoUploaded;
        }

        public void setVideoUploaded(boolean videoUploaded) {
            this.videoUploaded = videoUploaded;
        }

        public boolean isRsUploaded() {
            return rsUploaded;
        }

        public void setRsUploaded(boolean rsUploaded) {
            this.rsUploaded = rsUploaded;
        }

        public boolean isThumbUploaded() {
            return thumbUploaded;
        }

        public void setThumbUploaded(boolean thumbUploaded) {
            this.thumbUploaded = thumbUploaded;
        }
    }
}
