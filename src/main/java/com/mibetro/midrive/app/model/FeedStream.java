package com.mibetro.midrive.app.model;

/**
 * One page of the posts a user created (/UserFeedApi/getFeedForUserCreated, request/feed/
 * GetUserFeedsRequest). Nothing reads its content yet.
 */
public class FeedStream {
}
