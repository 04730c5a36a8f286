package com.mibetro.midrive.download;

import app.download.DownloadException;

/**
 * Cache for output data.
 *
 */
public interface Cache {

    /**
     * Returns number of cached bytes
     *
     * @throws DownloadException if error reading data from cache
     */
    int available() throws DownloadException;

    /**
     * Appends cache with new portion of source.
     *
     * @param data   array with buffer.
     * @param length amount read from source.
     * @throws DownloadException if error writing data to cache
     */
    void append(byte[] data, int length) throws DownloadException;

    /**
     * Completes using cache (saves all changes that hasn't been saved yet and may close something inside).
     */
    void complete() throws DownloadException;

    /**
     * Closes cache and frees all resources.
     */
    void close() throws DownloadException;

    /**
     * Reads from cache maximum {@code length} bytes from {@code offset} byte in cache and puts it to {@code buffer}
     * starting at {@code 0} position.
     *
     * @param buffer Target buffer for data read from cache.
     * @param offset Offset in cache from which data will be read.
     * @param length Maximum number of bytes to read.
     * @return Number of read bytes or -1 if nothing to read (end of stream has been reached).
     * @throws DownloadException if error reading data from cache
     */
    int read(byte[] buffer, long offset, int length) throws DownloadException;

    /**
     * @return true if the cache is completed
     */
    boolean isCompleted();

    /**
     * Removes the cached data. DownloadClient calls it on a cache that is already completed before
     * downloading again, and after complete() when the file's MD5 does not match the expected one.
     */
    void delete() throws DownloadException;
}
