package com.mibetro.midrive.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A community post as the feed endpoints return it: text, media, author and counters.
 */
public class Feed {
    private String id;
    private String streamId;
    private Long userId;
    private String text;
    private Long createTime;
    private Integer status;
    private String poi;
    private Float playbackRate;
    private Long likeCount;
    private Boolean liked;
    private Long replyCount;
    private Long shareCount;
    private Long viewCount;
    private ArrayList<FeedBoard> tagsWithName;
    private List<FeedMedia> mediaList;
    private FeedUserInfo feedUserInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public Float getPlaybackRate() {
        return playbackRate;
    }

    public void setPlaybackRate(Float playbackRate) {
        this.playbackRate = playbackRate;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }

    public Long getShareCount() {
        return shareCount;
    }

    public void setShareCount(Long shareCount) {
        this.shareCount = shareCount;
    }

    public Long getViewCount() {
        return viewCount;
    }

    public void setViewCount(Long viewCount) {
        this.viewCount = viewCount;
    }

    public ArrayList<FeedBoard> getTagsWithName() {
        return tagsWithName;
    }

    public void setTagsWithName(ArrayList<FeedBoard> tagsWithName) {
        this.tagsWithName = tagsWithName;
    }

    public List<FeedMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<FeedMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public FeedUserInfo getFeedUserInfo() {
        return feedUserInfo;
    }

    public void setFeedUserInfo(FeedUserInfo feedUserInfo) {
        this.feedUserInfo = feedUserInfo;
    }
    /**
     * One photo or video of a post (fileType 1 video, 2 photo), with its full and compressed sizes.
     */
    public static class FeedMedia {
        private String id;
        private Integer fileType;
        private String mainUrl;
        private Integer mainWidth;
        private Integer mainHeight;
        private String compressedUrl;
        private Integer compressedWidth;
        private Integer compressedHeight;
        private String videoCoverUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Integer getFileType() {
            return fileType;
        }

        public void setFileType(Integer fileType) {
            this.fileType = fileType;
        }

        public String getMainUrl() {
            return mainUrl;
        }

        public void setMainUrl(String mainUrl) {
            this.mainUrl = mainUrl;
        }

        public Integer getMainWidth() {
            return mainWidth;
        }

        public void setMainWidth(Integer mainWidth) {
            this.mainWidth = mainWidth;
        }

        public Integer getMainHeight() {
            return mainHeight;
        }

        public void setMainHeight(Integer mainHeight) {
            this.mainHeight = mainHeight;
        }

        public String getCompressedUrl() {
            return compressedUrl;
        }

        public void setCompressedUrl(String compressedUrl) {
            this.compressedUrl = compressedUrl;
        }

        public Integer getCompressedWidth() {
            return compressedWidth;
        }

        public void setCompressedWidth(Integer compressedWidth) {
            this.compressedWidth = compressedWidth;
        }

        public Integer getCompressedHeight() {
            return compressedHeight;
        }

        public void setCompressedHeight(Integer compressedHeight) {
            this.compressedHeight = compressedHeight;
        }

        public String getVideoCoverUrl() {
            return videoCoverUrl;
        }

        public void setVideoCoverUrl(String videoCoverUrl) {
            this.videoCoverUrl = videoCoverUrl;
        }
    }

    /**
     * The author of a post and the author page counters.
     */
    public static class FeedUserInfo {
        private Long userId;
        private String nickName;
        private String faceImageUrl;
        private Long likeCount;
        private Long publishCount;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getFaceImageUrl() {
            return faceImageUrl;
        }

        public void setFaceImageUrl(String faceImageUrl) {
            this.faceImageUrl = faceImageUrl;
        }

        public Long getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(Long likeCount) {
            this.likeCount = likeCount;
        }

        public Long getPublishCount() {
            return publishCount;
        }

        public void setPublishCount(Long publishCount) {
            this.publishCount = publishCount;
        }
    }
}
