package com.mibetro.midrive.app.model;

/**
 * A cached feed list: the JSON of the list under a key such as "1-" plus the board id.
 */
public class DBFeeds {

    private String id;
    private String content;

    public DBFeeds() {
    }

    public DBFeeds(String id) {
        this.id = id;
    }

    public DBFeeds(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
