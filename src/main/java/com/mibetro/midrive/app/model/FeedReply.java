/*
 * A reply on a feed, held in public fields. These are its id and feedId, text, creation time,
 * author and target user ids, an optional mediaId, and ReplyUser details for both replier and
 * receiver.
 */
package com.mibetro.midrive.app.model;

public class FeedReply {
    public String id;
    public String feedId;
    public Long createTime;
    public Long userId;
    public String text;
    public ReplyUser replyUser;
    public ReplyUser receiver;
    public Long toUserId;
    public String mediaId;
    /**
     * Static, so it can be created on its own without a FeedReply. The same type serves both
     * replyUser and receiver.
     */
    public static class ReplyUser {
        private String faceImageUrl;
        private String nickName;
        private Long userId;

        public String getFaceImageUrl() {
            return this.faceImageUrl;
        }

        public String getNickName() {
            return this.nickName;
        }

        public Long getUserId() {
            return this.userId;
        }

        public void setFaceImageUrl(String faceImageUrl) {
            this.faceImageUrl = faceImageUrl;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }
}
