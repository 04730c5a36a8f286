/*
 * Holds one flag, hevc, with a getter and setter; it defaults to false.
 */
package com.mibetro.midrive.app.model;

public class FeedVideoExt {
    boolean hevc;

    public boolean isHevc() {
        return hevc;
    }

    public void setHevc(boolean hevc) {
        this.hevc = hevc;
    }
}
