/*
 * Pairs a reply count with a list of replies. The count is stored separately, not computed from
 * the list's size, so the two can differ.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

public class FeedReplyList {
    private Long replyCount;
    private List<FeedReply> replyList;

    public Long getReplyCount() {
        return this.replyCount;
    }

    public List<FeedReply> getReplyList() {
        return this.replyList;
    }

    public void setReplyCount(Long replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplyList(List<FeedReply> replyList) {
        this.replyList = replyList;
    }
}
