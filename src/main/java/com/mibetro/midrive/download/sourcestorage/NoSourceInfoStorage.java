package com.mibetro.midrive.download.sourcestorage;

import com.mibetro.midrive.download.SourceInfo;

/**
 * Remembers nothing.
 */
public class NoSourceInfoStorage implements SourceInfoStorage {
    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
    }

    @Override
    public void release() {
    }
}
