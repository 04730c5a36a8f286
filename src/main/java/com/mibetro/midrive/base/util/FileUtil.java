package com.mibetro.midrive.base.util;

import android.content.Context;
import android.os.StatFs;

import com.mibetro.midrive.base.BaseApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The app's folders (under its external files and cache folders, or the internal ones where there
 * is no external storage) and plain file chores.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    private static Context context() {
        return BaseApplication.getAppContext();
    }

    public static String getFilesRootDir() {
        File dir = context().getExternalFilesDir(null);
        return (dir != null ? dir : context().getFilesDir()).getAbsolutePath();
    }

    public static String getCacheRootDir() {
        File dir = context().getExternalCacheDir();
        return (dir != null ? dir : context().getCacheDir()).getAbsolutePath();
    }

    /**
     * A folder of the files root, created when missing.
     */
    public static String getSubDir(String name) {
        return mkdirs(new File(getFilesRootDir(), name));
    }

    public static String getCacheSubDir(String name) {
        return mkdirs(new File(getCacheRootDir(), name));
    }

    public static String getLogDir() {
        return getSubDir("log");
    }

    public static String getRsdDir() {
        return getSubDir("rsd");
    }

    public static String getAvatarDir() {
        return getSubDir("avatar");
    }

    public static String getDownloadDir() {
        return getSubDir("download");
    }

    /**
     * Where the driving data (RS data) that belongs to a video is kept: the video's name in the
     * RS data folder.
     */
    public static File getRsdFileForMp4(String videoPath) {
        return new File(getRsdDir(), new File(videoPath).getName());
    }

    private static String mkdirs(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            AppLog.logError(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    public static long getAvailableStorageSize() {
        StatFs statFs = new StatFs(getFilesRootDir());
        return statFs.getAvailableBytes();
    }

    /**
     * size counted in unit ("B", "KB", …), shown in the largest unit that keeps it at 1024 or
     * less, with the given number of decimals: formatFileSize(1536, "B", 1) is "1.5KB"; a null unit is bytes.
     */
    public static String formatFileSize(double size, String unit, int decimals) {
        int index = 0;
        while (unit != null && index < SIZE_UNITS.length - 1 && !SIZE_UNITS[index].equalsIgnoreCase(unit)) {
            index++;
        }
        while (size >= 1024 && index < SIZE_UNITS.length - 1) {
            size /= 1024;
            index++;
        }
        return String.format(Locale.US, "%." + decimals + "f%s", size, SIZE_UNITS[index]);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    public static boolean deleteRecursively(String path) {
        return deleteFile(path);
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFileBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return data;
        } catch (IOException e) {
            AppLog.logError(TAG, "read " + file + " failed", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyFile(String from, String to) {
        return copyFile(new File(from), new File(to));
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copy(in, out);
            return true;
        } catch (IOException e) {
            AppLog.logError(TAG, "copy " + from + " failed", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Packs the files inside dir, and those of its subfolders under their relative paths, into one
     * zip file.
     */
    public static boolean zipFile(String dir, String zipPath) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipPath));
            zipFiles(new File(dir), "", out);
            return true;
        } catch (IOException e) {
            AppLog.logError(TAG, "zip " + dir + " failed", e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void zipFiles(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) {
                    zipFiles(file, prefix + file.getName() + "/", out);
                    continue;
                }
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Unpacks the zip file into a folder beside it, named after it, and lists the files it
     * wrote.
     */
    public static List<File> unzipFile(File zip) throws IOException {
        File dir = new File(zip.getParentFile(), zip.getName() + "_unzip");
        mkdirs(dir);
        List<File> files = new ArrayList<>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            String dirPath = dir.getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(target);
                    continue;
                }
                mkdirs(target.getParentFile());
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
                files.add(target);
            }
        } finally {
            closeQuietly(in);
        }
        return files;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
