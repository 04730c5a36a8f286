package com.mibetro.midrive.download.file;

import app.download.DownloadException;
import app.download.DownloadTarget;
import app.download.Preconditions;

import com.mibetro.midrive.download.Cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A download written to "name.download" and renamed to "name" once complete, so an unfinished
 * file never shows under the final name and a partial one can be resumed.
 */
public class FileCache implements Cache, DownloadTarget {
    private static final String TEMP_POSTFIX = ".download";

    private final File directory;
    private final DiskUsage diskUsage;
    public File file;
    private RandomAccessFile dataFile;

    public FileCache(File file, File directory, DiskUsage diskUsage) throws DownloadException {
        this.directory = Preconditions.checkNotNull(directory);
        this.diskUsage = Preconditions.checkNotNull(diskUsage);
        directory.mkdirs();
        boolean completed = file.exists();
        this.file = completed ? file : new File(file.getParentFile(), file.getName() + TEMP_POSTFIX);
        dataFile = open(this.file, completed ? "r" : "rw");
    }

    private static RandomAccessFile open(File file, String mode) throws DownloadException {
        try {
            return new RandomAccessFile(file, mode);
        } catch (IOException e) {
            throw new DownloadException("Error using file " + file + " as download target", e);
        }
    }

    public File getFile() {
        return file;
    }

    @Override
    public synchronized int available() throws DownloadException {
        try {
            return (int) dataFile.length();
        } catch (IOException e) {
            throw new DownloadException("Error reading length of file " + file, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, long offset, int length) throws DownloadException {
        try {
            dataFile.seek(offset);
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new DownloadException("Error reading " + length + " bytes at " + offset + " from " + file, e);
        }
    }

    @Override
    public int readAt(byte[] bytes, long position, int length) throws DownloadException {
        return read(bytes, position, length);
    }

    @Override
    public synchronized void append(byte[] data, int length) throws DownloadException {
        if (isCompleted()) {
            throw new DownloadException("Error appending to " + file + ": it is complete");
        }
        try {
            dataFile.seek(dataFile.length());
            dataFile.write(data, 0, length);
        } catch (IOException e) {
            throw new DownloadException("Error writing " + length + " bytes to " + file, e);
        }
    }

    @Override
    public void write(byte[] bytes, int length) throws DownloadException {
        append(bytes, length);
    }

    @Override
    public synchronized void close() throws DownloadException {
        try {
            dataFile.close();
            diskUsage.touch(directory, file);
        } catch (IOException e) {
            throw new DownloadException("Error closing file " + file, e);
        }
    }

    @Override
    public synchronized void complete() throws DownloadException {
        if (isCompleted()) {
            return;
        }
        close();
        String name = file.getName();
        File completedFile = new File(file.getParentFile(), name.substring(0, name.length() - TEMP_POSTFIX.length()));
        if (!file.renameTo(completedFile)) {
            throw new DownloadException("Error renaming " + file + " to " + completedFile);
        }
        file = completedFile;
        dataFile = open(file, "r");
        try {
            diskUsage.touch(directory, file);
        } catch (IOException e) {
            throw new DownloadException("Error touching " + file, e);
        }
    }

    @Override
    public synchronized boolean isCompleted() {
        return !file.getName().endsWith(TEMP_POSTFIX);
    }

    /**
     * A complete file must not be resumed.
     */
    @Override
    public boolean isStale() {
        return isCompleted();
    }

    /**
     * Removes the file and starts again with an empty partial one.
     */
    @Override
    public synchronized void delete() throws DownloadException {
        try {
            dataFile.close();
        } catch (IOException e) {
            throw new DownloadException("Error closing file " + file, e);
        }
        file.delete();
        if (isCompleted()) {
            file = new File(file.getParentFile(), file.getName() + TEMP_POSTFIX);
        }
        dataFile = open(file, "rw");
    }
}
