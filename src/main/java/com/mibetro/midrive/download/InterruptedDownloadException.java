/*
 * Marks a download stopped by interruption; DownloadClient.onError tests for this type to log a
 * short message without the stack trace, yet still reports an error.
 */
package com.mibetro.midrive.download;

import app.download.DownloadException;

/**
 * Signals that a download was interrupted.
 *
 */
public class InterruptedDownloadException extends DownloadException {

    public InterruptedDownloadException(String message) {
        super(message);
    }

    public InterruptedDownloadException(String message, Throwable cause) {
        super(message, cause);
    }

    public InterruptedDownloadException(Throwable cause) {
        super(cause);
    }

}
