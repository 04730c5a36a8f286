package com.mibetro.midrive.download.sourcestorage;

import com.mibetro.midrive.download.SourceInfo;

public interface SourceInfoStorage {

    /**
     * Gets {@link SourceInfo} for DownloadTask with URL <b>url</b>
     *
     * @param url request URL
     * @return Returns stored {@link SourceInfo} for request file or <b>null</b> if the file has not been downloaded yet.
     */
    SourceInfo get(String url);

    /**
     * Stores sourceInfo under url; get with the same url returns what was stored.
     */
    void put(String url, SourceInfo sourceInfo);

    /**
     * Call this for clear resources before exit app
     */
    void release();
}
