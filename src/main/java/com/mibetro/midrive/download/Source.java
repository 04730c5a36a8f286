package com.mibetro.midrive.download;

import app.download.DownloadException;

/**
 * Represent downloads source for downloading.
 *
 */
public interface Source {

    /**
     * Return number of bytes in source.
     *
     * @throws DownloadException
     */
    int length() throws DownloadException;

    /**
     * Open source for reading at specified offset.
     *
     * @param offset offset in source.
     * @throws DownloadException if can't open source.
     */
    void open(int offset) throws DownloadException;

    /**
     * Reads byte array.
     *
     * @param buffer to store data.
     * @return count of actually read bytes or -1 if there is no more data.
     * @throws DownloadException
     */
    int read(byte[] buffer) throws DownloadException;

    /**
     * Closes opened source.
     */
    void close() throws DownloadException;

}
