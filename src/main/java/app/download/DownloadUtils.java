package app.download;

import android.content.Context;
import android.os.Environment;

import com.mibetro.midrive.download.HttpUrlSource;
import com.mibetro.midrive.download.Source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;

public final class DownloadUtils {
    /**
     * Local broadcast of DownloadTask when a download ends in any way; extra "url".
     */
    public static final String ACTION_DOWNLOAD_END = "app.download.ACTION_DOWNLOAD_END";
    /**
     * Local broadcast of DownloadClient when a download ends in any way; extra "url".
     */
    public static final String REMOVE_TASK = "com.mibetro.midrive.download.REMOVE_TASK";

    private DownloadUtils() {
    }

    public static Source openSource(String url, OkHttpClient client) {
        return new HttpUrlSource(url, client);
    }

    /**
     * Lower-case hex MD5 of the file's bytes, or null when it cannot be read.
     */
    public static String calculateMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The named folder on shared storage, created if missing.
     */
    public static File getDownLoadDirectory(Context context, String directory) {
        File dir = new File(Environment.getExternalStorageDirectory(), directory);
        dir.mkdirs();
        return dir;
    }
}
