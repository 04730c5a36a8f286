/*
 * Static helpers for an Android app that build a persistent device ID, check whether the joined
 * Wi-Fi belongs to a camera device by its SSID, and make video thumbnails from the media store or
 * a decoded frame. They also build URLs for files on that device, turn date strings and dotted
 * version strings into numbers, copy POI fields between map and database models, and clear
 * preferences, database tables and cache folders. A few methods depend on each other:
 * getVideoThumbnail falls back to createVideoThumbnail, needUpdate feeds padded strings to
 * convertNumber, and getThumbData starts from Bitmap2Bytes. clearCache and getThumbData run their
 * heavy work off the calling thread and report back through a callback.
 */
package com.mibetro.midrive.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.app.service.DBManager;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.functions.Consumer;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.app.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class Utils {

    /**
     * Projection of a video's file path and media-store row ID; getVideoThumbnail declares an
     * identical local array and reads that instead.
     */
    public static String[] mediaColumns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};

    /**
     * 获取uuid
     *
     * @param context
     * @return
     */
    public static String getMyUUID(Context context) {
        // The empty default makes the first call fall through and generate an ID; later calls
        // return the stored value.
        String uuid = (String) PreferenceUtils.getPreference(context, "uuid", "");
        if (uuid == null || uuid.length() <= 0) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Prefixing with "" turns a null result into the text "null", so the hashCode calls
            // below never see null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the ANDROID_ID hash; the low 64 bits put the device-ID
            // hash in the upper half and OR in the serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            // Removing the hyphens leaves 32 hex characters; storing them keeps the ID fixed even
            // if the inputs change later.
            uuid = deviceUuid.toString().replace("-", "");
            AppLog.logDebug("uuid==" + uuid);
            PreferenceUtils.putPreference(context, "uuid", uuid);
        }
        return uuid;
    }

    /**
     * 是否连接了行车记录仪
     *
     * @param context
     * @return
     */
    public static boolean isCardvrWifi(Context context) {
        // Without a Wi-Fi connection the SSID is never read.
        if (!NetworkUtils.isWifiConnected(context)) {
            return false;
        } else {
            WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifi.getConnectionInfo();
            // getSSID may wrap the name in quotes; contains() rather than startsWith() matches
            // either way.
            String ssid = wifiInfo.getSSID();
            if (ssid != null) {
                ssid = ssid.toUpperCase();
                // Both sides are upper-cased, so the match ignores case; any of the three fixed
                // markers anywhere in the SSID counts.
                return ssid.contains("70mai-".toUpperCase()) || ssid.contains("MIDRIVE-".toUpperCase()) || ssid.contains("MI-DRIVE".toUpperCase());
            }
            return false;
        }
    }

    /**
     * 获取视频缩略图
     *
     * @param path 视频文件路径
     * @return
     */
    public static Bitmap getVideoThumbnail(String path) {
        ContentResolver cr = MiDrive.getAppContext().getContentResolver();
        int videoId = -1;
        final String[] mediaColumns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        String param = "_data = ?";
        // Looks for media-store rows whose stored file path equals the given path exactly.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, param, new String[]{path}, null);
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                // The loop walks every matching row, so if several rows share the path, videoId
                // ends as the last row's ID.
                for (; ; ) {
                    videoId = cursor.getInt(idColumn);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Bitmap bitmap = null;
        // A video found in the media store gets the system mini thumbnail in RGB_565, which uses 2
        // bytes per pixel instead of 4; otherwise a frame is decoded straight from the file.
        if (videoId >= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
        } else {
            bitmap = createVideoThumbnail(path);
        }
        return bitmap;
    }

    /**
     * 此方法里面会处理文件夹的新建操作,以应用独立出的存储卡目录为基础，为各模块创建独立目录
     *
     * @param context
     * @param fileDir
     * @return
     */
    public static File creatAppFileDir(Context context, String fileDir) {
        //存储卡目录下的APP目录，
        File root = new File(FileUtil.getCacheSubDir("MiDriveApp"));
        //获取应用文件夹的File对象
        File appRoot = new File(root, fileDir);
        // The result of mkdirs is not checked, so the File is returned even if the folder could
        // not be made.
        if (!appRoot.exists()) {
            try {
                appRoot.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appRoot;
    }

    /**
     * 字节流转base64字符串
     *
     * @param b
     * @param mimetype
     * @return
     */
    public static String getImageStr(ByteArrayOutputStream b, String mimetype) {
        // Builds a data URI, e.g. mimetype "image/png" gives "data:image/png;base64," and then the
        // encoded bytes.
        String header = "data:" + mimetype + ";base64,";
        // Base64.DEFAULT breaks the output into lines of 76 characters.
        String imgStr = Base64.encodeToString(b.toByteArray(), Base64.DEFAULT);
        return header + imgStr;
    }

    /**
     * 字节流转base64字符串
     *
     * @param b
     * @return
     */
    public static String getImageStr(ByteArrayOutputStream b) {
        String imgStr = Base64.encodeToString(b.toByteArray(), Base64.DEFAULT);
        return imgStr;
    }

    /**
     * 获取视频的缩略图
     * 通过MediaMetadataRetriever读取视频的一帧
     *
     * @param filePath 视频的路径
     * @return 视频缩略图，失败时为null
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any IllegalArgumentException or other RuntimeException from opening or decoding is
            // swallowed, so the method returns null for unreadable files.
            retriever.setDataSource(filePath);
            // With no time given, the retriever picks the frame itself.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // Release runs in finally so the native retriever is freed on both the success and
                // failure paths.
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    public static String convertCardvrVideoUrl(String cardvrHost, String fileName, String uuid) {
        // Parts are joined with no separator added, so cardvrHost must carry its own leading and
        // trailing slashes.
        return Constants.CARDVR_HOST + cardvrHost + fileName + "?userName=" + uuid;
    }

    public static String convertCardvrVideoThumb(String fileName, String uuid) {
        String thumbName = fileName;
        // Swaps the extension for "jpg", e.g. "clip.mp4" becomes "clip.jpg"; a name with no dot,
        // or with its only dot first as in ".mp4", is used unchanged.
        if (fileName.lastIndexOf(".") > 0) {
            thumbName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + "jpg";
        }
        return Constants.CARDVR_HOST + "/thumbnail/" + thumbName + "?userName=" + uuid;
    }

    public static String convertCardvrPhotoUrl(String cardvrHost, String fileName, String uuid) {
        return Constants.CARDVR_HOST + cardvrHost + fileName + "?userName=" + uuid;
    }

    public static String getVedioStartTime(Long startDate) {
        // Null, zero and negative values all give "0".
        if (startDate != null && startDate > 0) {
            return startDate + "";
        }
        return "0";
    }

    public static String getVedioStartTime(String startDate, String startTime) {
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(startTime)) {
            return "0";
        }
        // startDate must be in yyyyMMdd form and startTime in HHmm form. Shorter strings throw
        // StringIndexOutOfBoundsException. Seconds and milliseconds are set to zero.
        int y = parseInt(startDate.substring(0, 4));
        int M = parseInt(startDate.substring(4, 6));
        int d = parseInt(startDate.substring(6, 8));
        int H = parseInt(startTime.substring(0, 2));
        int m = parseInt(startTime.substring(2, 4));
        // Uses the default time zone; Calendar is lenient, so a day of 0 rolls back into the
        // previous month when the time is computed.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, y);
        // Calendar months start at 0, so "03" becomes 2, and a month of "00" or an unparsable one
        // is held at January instead of rolling back a year.
        c.set(Calendar.MONTH, M > 0 ? M - 1 : 0);
        c.set(Calendar.DATE, d);
        c.set(Calendar.HOUR_OF_DAY, H);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + "";
    }

    /**
     * A part that is not a number counts as 0.
     */
    private static int parseInt(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取渠道信息
     *
     * @param mContext
     * @return
     */
    public static String getMiDriveChannel(Context mContext) {
        // Stays null if the package lookup fails or the key is absent from the manifest meta-data.
        String channelString = null;
        ApplicationInfo appInfo;
        try {
            appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            channelString = appInfo.metaData.getString("MIDRIVE_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelString;
    }

    /**
     * Copies the six shared fields one by one; a null input gives null.
     */
    public static DBSearchPoi convertSearchPoi(PoiEntity searchPoi) {
        if (searchPoi == null) {
            return null;
        }
        DBSearchPoi poi = new DBSearchPoi();
        poi.setId(searchPoi.getId());
        poi.setAddress(searchPoi.getAddress());
        poi.setLatitude(searchPoi.getLatitude());
        poi.setLongitude(searchPoi.getLongitude());
        poi.setName(searchPoi.getName());
        poi.setTime(searchPoi.getTime());
        return poi;
    }

    /**
     * Inverse of convertSearchPoi for the same six fields; a null input gives null.
     */
    public static PoiEntity convertDBSearchPoi(DBSearchPoi searchPoi) {
        if (searchPoi == null) {
            return null;
        }
        PoiEntity poi = new PoiEntity();
        poi.setId(searchPoi.getId());
        poi.setAddress(searchPoi.getAddress());
        poi.setLatitude(searchPoi.getLatitude());
        poi.setLongitude(searchPoi.getLongitude());
        poi.setName(searchPoi.getName());
        poi.setTime(searchPoi.getTime());
        return poi;
    }

    public static boolean needUpdate(String netVersion, String currentVersion) {
        // A missing remote version never asks for an update.
        if (netVersion == null) {
            return false;
        }
        int netParts = netVersion.split("\\.").length;
        int currentParts = currentVersion.split("\\.").length;
        // Both strings are padded with ".0" to the same number of parts, because convertNumber
        // weights parts from the right; unpadded, "1.2" gives 1002 while "1.2.0" gives 1002000.
        while (netParts < currentParts) {
            netVersion += ".0";
            netParts++;
        }
        while (currentParts < netParts) {
            currentVersion += ".0";
            currentParts++;
        }
        long newNumber = convertNumber(netVersion);
        long currentNumber = convertNumber(currentVersion);
        // E.g. net "1.3" and current "1.2.9": net is padded to "1.3.0", 1003000 beats 1002009, so
        // the result is true.
        return currentNumber < newNumber;
    }

    public static long convertNumber(String str) {
        // Reads the parts as base-1000 digits: "2.10.3" gives 2*1000^2 + 10*1000 + 3 = 2010003.
        String[] list = str.split("\\.");
        long res = 0;
        for (int i = 0; i < list.length; i++) {
            int wei = list.length - i - 1;
            String item = list[i];
            int number = 0;
            try {
                // A part that is not a number adds 0 instead of failing the whole conversion.
                number = Integer.parseInt(item);
            } catch (Exception e) {
            }
            res += number * (Math.pow(1000, wei));
        }
        return res;
    }

    public static void clearCache(Context context, boolean backToLogin, Callable reponse) {
        final DBManager dbManager = DBManager.getInstance(context);
        // The token is read before the preferences are wiped so it can be written back when
        // backToLogin is false.
        UserToken userToken = LoginManager.getInstance().getUserToken();
        PreferenceUtils.clearPreferences(context);
        dbManager.deleteAllCollectionPosition();
        dbManager.deleteAllSearchPoi();
        if (!backToLogin) {
            LoginManager.getInstance().saveUserToken(userToken);
        } else {
            // Only a return to login also clears DataCache and the general-position table.
            DataCache.getInstance(context).clear();
            dbManager.deleteAllGeneralposition();
        }

        // File deletion runs on a new thread, so this method returns before the folders are gone;
        // the callback then runs on that background thread, not the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each deletion has its own catch so a failure in one folder does not stop the
                    // other or the callback.
                    FileUtil.deleteRecursively(context.getCacheDir());
                } catch (Exception e) {
                }
                try {
                    FileUtil.deleteRecursively(new File(Environment.getExternalStorageDirectory() + File.separator + "MiDriveApp"));
                } catch (Exception e) {
                }
                try {
                    if (reponse != null) {
                        reponse.call();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 90 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
        return baos.toByteArray();
    }

    public static Bitmap Bytes2Bitmap(byte[] bytes) {
        // An empty array gives null without being decoded.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    public static void getThumbData(Bitmap bitmap, Consumer<byte[]> reponse) {
        // doInBackground runs off the main thread, and onPostExecute delivers the result to
        // reponse on the main thread; the body uses the captured bitmap rather than params.
        new AsyncTask<Bitmap, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(Bitmap... params) {

                //获取原始数据bitmap转byte[]
                byte[] orgByte = Bitmap2Bytes(bitmap);

                //获取原始尺寸
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
                newOpts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only the width and height are read and no pixels
                // are allocated.
                BitmapFactory.decodeByteArray(orgByte, 0, orgByte.length, newOpts);// 此时返回bm为空

                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                AppLog.logDebug("ThumbDataTasker getImage w= " + w + "   h= " + h);

                // 压缩倍数
                float hh = 360f;//这里设置高度为360f
                float ww = 360f;//这里设置宽度为360f
                int be = 1;//be=1表示不缩放
                // E.g. 1920x1080: width is larger and above 360, so be = (int)(1920/360) = 5; the
                // decoder rounds inSampleSize down to a power of two, 4, giving 480x270. A square
                // image matches neither branch and stays at 1.
                if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                    be = (int) (newOpts.outWidth / ww);
                } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                    be = (int) (newOpts.outHeight / hh);
                }
                if (be <= 0) be = 1;
                newOpts.inSampleSize = be;//设置压缩倍数
                AppLog.logDebug("ThumbDataTasker  be = " + be);

                // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
                newOpts.inJustDecodeBounds = false;

                Bitmap thumbBitmap = BitmapFactory.decodeByteArray(orgByte, 0, orgByte.length, newOpts);

                //逐渐压缩
                int options = 100;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
                // Lowers JPEG quality by 5 per pass until the size, in whole KB, is at most 30;
                // integer division lets up to 31743 bytes pass, and the loop stops at quality 0
                // after at most 20 passes.
                while (bos.toByteArray().length / 1024 > 30 && options > 0) {
                    bos.reset();
                    options = options - 5;
                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
                    AppLog.logDebug("ThumbDataTasker options = " + options);
                    AppLog.logDebug("ThumbDataTasker fileSize = " + bos.toByteArray().length / 1024);
                }

                if (bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // ByteArrayOutputStream keeps its bytes after close, so they can still be read
                // here.
                return bos.toByteArray();
            }

            @Override
            protected void onPostExecute(byte[] result) {
                try {
                    // An exception thrown by the callback is caught and printed instead of
                    // crashing the main thread.
                    reponse.accept(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(bitmap);
    }

}
