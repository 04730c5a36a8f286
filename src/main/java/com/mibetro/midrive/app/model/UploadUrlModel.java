/*
 * Groups a url, a file name and a cdnCode as public fields with no accessors.
 */
package com.mibetro.midrive.app.model;

public class UploadUrlModel {
    public String url;
    public String fileName;
    public String cdnCode;
}
