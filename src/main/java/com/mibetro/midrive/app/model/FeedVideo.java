package com.mibetro.midrive.app.model;

/**
 * The public record of one uploaded video (/UserFeedApi/getUserVideoPublic/<key>, request/feed/
 * GetUserVideoRequest). Nothing reads its content yet.
 */
public class FeedVideo {
}
