package com.mibetro.midrive.download;

/**
 * What is known of a download's source: its url and its length in bytes.
 */
public class SourceInfo {
    public final String url;
    public final int length;

    public SourceInfo(String url, int length) {
        this.url = url;
        this.length = length;
    }
}
