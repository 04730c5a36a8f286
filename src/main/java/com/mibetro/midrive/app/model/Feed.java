package com.mibetro.midrive.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A community post as the feed endpoints return it: text, media, author and counters. It travels
 * to the detail and photo screens as a Parcelable.
 */
public class Feed implements Parcelable {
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
    private ArrayList<FeedMedia> mediaList;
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

    public ArrayList<FeedMedia> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<FeedMedia> mediaList) {
        this.mediaList = mediaList;
    }

    public FeedUserInfo getFeedUserInfo() {
        return feedUserInfo;
    }

    public void setFeedUserInfo(FeedUserInfo feedUserInfo) {
        this.feedUserInfo = feedUserInfo;
    }

    public Feed() {
    }

    protected Feed(Parcel in) {
        id = in.readString();
        streamId = in.readString();
        userId = (Long) in.readValue(Long.class.getClassLoader());
        text = in.readString();
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        poi = in.readString();
        playbackRate = (Float) in.readValue(Float.class.getClassLoader());
        likeCount = (Long) in.readValue(Long.class.getClassLoader());
        liked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        replyCount = (Long) in.readValue(Long.class.getClassLoader());
        shareCount = (Long) in.readValue(Long.class.getClassLoader());
        viewCount = (Long) in.readValue(Long.class.getClassLoader());
        tagsWithName = in.createTypedArrayList(FeedBoard.CREATOR);
        mediaList = in.createTypedArrayList(FeedMedia.CREATOR);
        feedUserInfo = in.readParcelable(FeedUserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(streamId);
        dest.writeValue(userId);
        dest.writeString(text);
        dest.writeValue(createTime);
        dest.writeValue(status);
        dest.writeString(poi);
        dest.writeValue(playbackRate);
        dest.writeValue(likeCount);
        dest.writeValue(liked);
        dest.writeValue(replyCount);
        dest.writeValue(shareCount);
        dest.writeValue(viewCount);
        dest.writeTypedList(tagsWithName);
        dest.writeTypedList(mediaList);
        dest.writeParcelable(feedUserInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Feed> CREATOR = new Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };
    /**
     * One photo or video of a post (fileType 1 video, 2 photo), with its full and compressed sizes;
     * a video also has its codec, its recording time range and its RS data file.
     */
    public static class FeedMedia implements Parcelable {
        private String id;
        private Integer fileType;
        private String mainUrl;
        private Integer mainWidth;
        private Integer mainHeight;
        private String compressedUrl;
        private Integer compressedWidth;
        private Integer compressedHeight;
        private String videoCoverUrl;
        private String codec;
        private Long startTime;
        private Long endTime;
        private String rsUrl;

        public FeedMedia() {
        }

        protected FeedMedia(Parcel in) {
            id = in.readString();
            fileType = (Integer) in.readValue(Integer.class.getClassLoader());
            mainUrl = in.readString();
            mainWidth = (Integer) in.readValue(Integer.class.getClassLoader());
            mainHeight = (Integer) in.readValue(Integer.class.getClassLoader());
            compressedUrl = in.readString();
            compressedWidth = (Integer) in.readValue(Integer.class.getClassLoader());
            compressedHeight = (Integer) in.readValue(Integer.class.getClassLoader());
            videoCoverUrl = in.readString();
            codec = in.readString();
            startTime = (Long) in.readValue(Long.class.getClassLoader());
            endTime = (Long) in.readValue(Long.class.getClassLoader());
            rsUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeValue(fileType);
            dest.writeString(mainUrl);
            dest.writeValue(mainWidth);
            dest.writeValue(mainHeight);
            dest.writeString(compressedUrl);
            dest.writeValue(compressedWidth);
            dest.writeValue(compressedHeight);
            dest.writeString(videoCoverUrl);
            dest.writeString(codec);
            dest.writeValue(startTime);
            dest.writeValue(endTime);
            dest.writeString(rsUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FeedMedia> CREATOR = new Creator<FeedMedia>() {
            @Override
            public FeedMedia createFromParcel(Parcel in) {
                return new FeedMedia(in);
            }

            @Override
            public FeedMedia[] newArray(int size) {
                return new FeedMedia[size];
            }
        };

        public String getCodec() {
            return codec;
        }

        public void setCodec(String codec) {
            this.codec = codec;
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

        public String getRsUrl() {
            return rsUrl;
        }

        public void setRsUrl(String rsUrl) {
            this.rsUrl = rsUrl;
        }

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
    public static class FeedUserInfo implements Parcelable {
        private Long userId;
        private String nickName;
        private String faceImageUrl;
        private Integer likeCount;
        private Integer publishCount;

        public FeedUserInfo() {
        }

        protected FeedUserInfo(Parcel in) {
            userId = (Long) in.readValue(Long.class.getClassLoader());
            nickName = in.readString();
            faceImageUrl = in.readString();
            likeCount = (Integer) in.readValue(Integer.class.getClassLoader());
            publishCount = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(userId);
            dest.writeString(nickName);
            dest.writeString(faceImageUrl);
            dest.writeValue(likeCount);
            dest.writeValue(publishCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FeedUserInfo> CREATOR = new Creator<FeedUserInfo>() {
            @Override
            public FeedUserInfo createFromParcel(Parcel in) {
                return new FeedUserInfo(in);
            }

            @Override
            public FeedUserInfo[] newArray(int size) {
                return new FeedUserInfo[size];
            }
        };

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

        public Integer getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(Integer likeCount) {
            this.likeCount = likeCount;
        }

        public Integer getPublishCount() {
            return publishCount;
        }

        public void setPublishCount(Integer publishCount) {
            this.publishCount = publishCount;
        }
    }
}
