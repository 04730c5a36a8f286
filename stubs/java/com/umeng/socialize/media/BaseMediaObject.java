/*
 * Stand-in for the Umeng share SDK's shared content: title, description and thumbnail.
 */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    String title;
    String description;
    UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /**
     * What a plain-text share of this content says.
     */
    public String toText() {
        return title == null ? (description == null ? "" : description)
                : description == null ? title : title + "\n" + description;
    }
}
