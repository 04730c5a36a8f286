/*
 * Holds one reply as three Strings: its own id, the id of the feed it belongs to, and its text.
 */
package com.mibetro.midrive.app.model;

public class DBFeedReply {

    private String feedId;
    private String id;
    private String text;

    public DBFeedReply() {
    }

    public String getFeedId() {
        return this.feedId;
    }

    public String getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public DBFeedReply(String id) {
        this.id = id;
    }

    /**
     * Arguments run id, feedId, text, which is not the field order. All three are Strings, so
     * swapping two still compiles.
     */
    public DBFeedReply(String id, String feedId, String text) {
        this.id = id;
        this.feedId = feedId;
        this.text = text;
    }
}
