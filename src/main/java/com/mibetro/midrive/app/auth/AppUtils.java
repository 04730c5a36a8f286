/*
 * Collects static helpers for the app: relative-time labels, account-name checks, loading the
 * plugins.xml asset into a cached PluginList and applying its channel and support overrides to the
 * runtime platform plugins, clearing caches and account data, sharing files, and filling
 * DBLocalMediaItem records with media metadata and a reverse-geocoded address. resolvePoiAddress
 * chains extractMediaInfo (only for items not yet scanned) into reverseGeocode, and both steps
 * persist the item through LocalMediaService. The static pluginList is filled by the first
 * loadPluginList call that can open the asset, and applyPluginConfig and getSupportedPlugins then
 * reuse it. reportOfflineDevices visits the platform plugins one at a time through
 * reportOfflineFrom.
 */
package com.mibetro.midrive.app.auth;

import androidx.exifinterface.media.ExifInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.BitmapUtil;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtils {

    /**
     * Process-wide cache of the parsed plugins.xml, set when parsing starts and returned by every
     * later loadPluginList call; there is no locking around it.
     */
    private static PluginList pluginList;
    /**
     * Picks a relative day label for date against the server's current time (or the device clock
     * when that is null), falling back to the resource time pattern for anything older than two
     * days.
     */
    public static String formatDayLabel(Date date, Date currentServerTime, Context context) {

        String timestampValueStr = "";
        if (currentServerTime == null) {
            currentServerTime = new Date();
        }
        SimpleDateFormat compareSdf = new SimpleDateFormat(context.getString(R.string.my_zone_compare_format));
        SimpleDateFormat SignalShowTimesdf = new SimpleDateFormat(context.getString(R.string.my_zone_time_format));
        // Formatting and parsing back with the compare pattern drops every field that pattern
        // leaves out, so compareDate is the current time cut down to that pattern; if it keeps
        // only the date, compareDate is the start of the current day.
        String compareString = compareSdf.format(currentServerTime);
        try {
            Date compareDate = compareSdf.parse(compareString);

            // Differences are in milliseconds: a date at or after compareDate is "today", up to 24
            // h before is "yesterday", and up to 48 h before is the day before; an exact 24 h gap
            // matches "yesterday" because that branch is tested first. With a date-only pattern,
            // 23:00 on the previous day is 1 h before and gives "yesterday".
            if ((compareDate.getTime() - date.getTime() <= 0)) {
                timestampValueStr = context.getString(R.string.today);
            } else if ((compareDate.getTime() - date.getTime() > 0)
                    && (compareDate.getTime() - date.getTime() <= 24 * 60 * 60 * 1000)) {
                timestampValueStr = context.getString(R.string.yesterday);
            } else if ((compareDate.getTime() - date.getTime() >= 24 * 60 * 60 * 1000)
                    && (compareDate.getTime() - date.getTime() <= 2 * 24 * 60 * 60 * 1000)) {
                timestampValueStr = context.getString(R.string.my_zone_day_befor_yesterday);
            } else {
                timestampValueStr = SignalShowTimesdf.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return timestampValueStr;
    }

    /**
     * Streams the plugins.xml asset with a pull parser, building one Plugin per plugin element,
     * grouping them under their enclosing category and storing each group in pluginList when the
     * category closes; later calls return the cached result without reading the asset again.
     */
    public static PluginList loadPluginList(Context context) {
        if (pluginList == null) {
            InputStream is = null;
            try {
                is = context.getAssets().open("plugins.xml");
                XmlPullParser parser = Xml.newPullParser(); //Get a XmlPullParser
                //Set the input source for the parser
                parser.setInput(is, "UTF-8");
                int eventType = parser.getEventType();
                String tagName = null;
                String categoryName = null;
                List<PluginList.Plugin> pluginGroup = null;
                PluginList.Plugin plugin = null;
                Pair<DeviceType, List<Long>> overWriteSupport = null;
                // Leaf elements are read by advancing one event into their text, so each leaf
                // value is taken only while a plugin (or overwrite_support block) is open; values
                // appearing outside one are ignored.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tagName = parser.getName();
                            if (tagName.equals("category")) {
                                // The category name is taken from the element's first attribute,
                                // whatever that attribute is called.
                                categoryName = parser.getAttributeValue(0);
                                pluginGroup = new ArrayList<>();
                            } else if (tagName.equals("plugin")) {
                                plugin = new PluginList.Plugin();
                            } else if (tagName.equals("description")) {
                                if (plugin != null){
                                    // Advancing here consumes the text event, and the loop's own
                                    // next() then lands on the matching END_TAG, so the closing
                                    // tag is still seen by the switch.
                                    eventType = parser.next();
                                    plugin.setDescription(parser.getText());
                                }
                            } else if (tagName.equals("type")) {
                                if (plugin != null) {
                                    eventType = parser.next();
                                    plugin.setType(Integer.parseInt(parser.getText()));
                                }
                            } else if (tagName.equals("model")) {
                                if (plugin != null) {
                                    eventType = parser.next();
                                    plugin.setModule(Integer.parseInt(parser.getText()));
                                }
                            } else if (tagName.equals("channel")) {
                                if (plugin != null) {
                                    eventType = parser.next();
                                    plugin.setChannel(Long.parseLong(parser.getText()));
                                }
                            } else if (tagName.equals("overwrite_support")) {
                                if (plugin != null) {
                                    overWriteSupport =
                                            new Pair<> (new DeviceType(), new ArrayList<Long>());
                                }
                            } else if (tagName.equals("overwrite_type")) {
                                if (overWriteSupport != null) {
                                    eventType = parser.next();
                                    overWriteSupport.first.setType(Integer.parseInt(parser.getText()));
                                }
                            } else if (tagName.equals("overwrite_model")) {
                                if (overWriteSupport != null) {
                                    eventType = parser.next();
                                    overWriteSupport.first.setModule(Integer.parseInt(parser.getText()));
                                }
                            } else if (tagName.equals("overwrite_channel")) {
                                if (overWriteSupport != null) {
                                    eventType = parser.next();
                                    overWriteSupport.second.add(Long.parseLong(parser.getText()));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            tagName = parser.getName();
                            // A group reaches pluginList only when its category closes, so plugins
                            // outside any category are never stored, and a second category with
                            // the same name is passed to addPlugin again.
                            if (tagName.equals("category")) {
                                if (pluginList != null) {
                                    pluginList.addPlugin(categoryName, pluginGroup);
                                }
                            } else if (tagName.equals("plugin")) {
                                if (pluginGroup != null) {
                                    pluginGroup.add(plugin);
                                }
                            } else if (tagName.equals("overwrite_support")) {
                                if (plugin != null) {
                                    plugin.addOverWriteSupport(overWriteSupport);
                                }
                            }
                            break;
                        case XmlPullParser.START_DOCUMENT:
                            // pluginList is assigned at document start, so a parse error later in
                            // the file leaves a partly filled list cached for all later calls.
                            pluginList = new PluginList();
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } finally {
                FileUtil.closeQuietly(is);
            }
        }
        return pluginList;
    }

    /**
     * Pushes configuration from plugins.xml onto the platform plugins: for each entry that sets a
     * channel or override list, every plugin whose supportList contains the entry's device type
     * receives the default channel and/or the override list. Nothing happens when no platform
     * plugins are registered.
     */
    public static void applyPluginConfig(Context context) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(context).getPlatformPlugins();
        if (plugins != null && plugins.size() > 0) {
            for (PluginList.Plugin plugin : AppUtils.loadPluginList(context).getPluginList()) {
                if (plugin.getChannel() != null || plugin.getOverWriteSupportList() != null) {
                    // All matching plugins are updated, unlike getSupportedPlugins, which stops at
                    // the first match per entry.
                    for (IPlatformPlugin p: plugins.values()) {
                        if (p.supportList().contains(plugin.getDeviceType())) {
                            if (plugin.getChannel() != null) {
                                p.setDefaultChannel(plugin.getChannel());
                            }
                            if (plugin.getOverWriteSupportList() != null) {
                                p.overWriteSupportList(plugin.getOverWriteSupportList());
                            }
                        }
                    }
                }
            }
        }
    }

    public static int checkEmailFormat(String email) {
        String smallLetterEmail = email.toLowerCase();
        String emailReg = "^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$";
        boolean matchEmail = smallLetterEmail.matches(emailReg);
        if (matchEmail) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Classifies a login name: 1 for the email pattern (checked first, after lower-casing), 2 for
     * exactly eleven digits, -1 for anything else, for example "1380000000" with ten digits.
     */
    public static int classifyAccountName(String accountName) {
        accountName = accountName.toLowerCase();
        String emailRex = "^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$";
        boolean isEmailFormat = accountName.matches(emailRex);
        String phoneRex = "\\d{11}";
        boolean isPhoneFormat = accountName.matches(phoneRex);
        if (isEmailFormat || isPhoneFormat) {
            if (isEmailFormat) {
                return 1;
            } else if (isPhoneFormat) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Parses "yyyy-MM" in the default time zone and returns the first instant of that month in
     * milliseconds; if parsing fails, the current time is returned instead.
     */
    public static Long parseYearMonthToMillis(String month) {
        Date date = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
            date = format.parse(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Parses "yyyy-MM-dd" in the default time zone to the start of that day in milliseconds,
     * falling back to the current time when the text does not parse.
     */
    public static Long parseDateToMillis(String date) {
        Date d = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    static void logMessage(String message) {
        writeLog(message);
    }

    private static void writeLog(String message) {
    }

    /**
     * Reports whether any running process has the app's package name as its process name; the loop
     * keeps scanning after a match but the result is the same.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppProcessRunning(Context context) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(MiDrive.getInstanceFrom(context).getPackageName())) {
                isAppRunning = true;
            }
        }
        return isAppRunning;
    }

    /**
     * Resets local state while optionally keeping the login: preferences, cached database rows,
     * plugin caches and cache directories are cleared, and a few first-run flags survive the wipe.
     * File deletion and the callback run on a new thread, so the method returns before they
     * finish.
     */
    public static void clearCacheAndData(final Context context, boolean clearToken, final Callable callback) {
        // The token is cleared first and kept in a local so it can be written back below when
        // clearToken is false.
        UserToken userToken = LoginManager.getInstance().clearUserToken();

        // These values must be read before clearPreferences; the casts rely on the stored types
        // matching the defaults given here.
        int user = (int) PreferenceUtils.getPreference(context, "saved.isUserDebug", -1);
        String preAppVersion = (String) PreferenceUtils.getPreference(context, "saved.last.app.version", "");
        boolean preFinishWelcome = (boolean) PreferenceUtils.getPreference(context, "saved.welcome.finsh", false);
        boolean preMyZoneGuide = (boolean) PreferenceUtils.getPreference(context, "saved.myzone.guide", false);
        boolean preMainZoneGuide = (boolean) PreferenceUtils.getPreference(context, "saved.main.zone.guide", false);
        // From here on every preference is gone, including the ones read above, until they are
        // written back.
        PreferenceUtils.clearPreferences(context);
        DatabaseService.getInstance(context).deleteAllCarserviceAccountcars();
        DatabaseService.getInstance(context).deleteAllHomeStreamTips();
        Map<String, IPlatformPlugin> platformPlugins = BaseApplication.from(context).getPlatformPlugins();
        for (IPlatformPlugin plugin : platformPlugins.values()) {
            if (plugin != null) {
                plugin.clearCache(context);
            }
        }
        // Only when the token is dropped is the account data in DataRepository cleared too; a kept
        // login keeps its account data.
        if (!clearToken) {
            LoginManager.getInstance().saveUserToken(userToken);
        } else {
            DataRepository.getInstance(context).clearAllAccountData();
        }
        // Writes back only the five saved keys; every other preference stays cleared.
        PreferenceUtils.putPreference(context, "saved.isUserDebug", user);

        PreferenceUtils.putPreference(context, "saved.last.app.version", preAppVersion);

        PreferenceUtils.putPreference(context, "saved.welcome.finsh", preFinishWelcome);
        PreferenceUtils.putPreference(context, "saved.myzone.guide", preMyZoneGuide);
        PreferenceUtils.putPreference(context, "saved.main.zone.guide", preMainZoneGuide);
        // Both cache roots are deleted on this worker thread, and a failure in either deletion is
        // ignored so the callback is still reached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //clearAllCache
                try {
                    FileUtil.deleteRecursively(context.getCacheDir());
                    FileUtil.deleteRecursively(FileUtil.getCacheRootDir());
                } catch (Exception e) {

                }

                // The callback runs on the worker thread, after deletion, even if deletion failed.
                try {
                    if (callback != null) {
                        callback.call();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Moves the given instant to the last millisecond of its month in the default time zone, the
     * inclusive end paired with startOfMonthMillis.
     */
    public static Long endOfMonthMillis(Long currMillis) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(currMillis));
        // getActualMaximum follows the month's real length, so a time in a 30-day month ends on
        // day 30 and February ends on 28 or 29 depending on the year.
        int endDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, endDay);
        c.set(Calendar.HOUR_OF_DAY, 23);// 小时
        c.set(Calendar.MINUTE, 59);// 分
        c.set(Calendar.SECOND, 59);// 秒
        c.set(Calendar.MILLISECOND, 999);// 毫秒
        return c.getTimeInMillis();
    }

    /**
     * Reports offline devices through the plugins in list order, one at a time: each plugin must
     * report success before the next is asked, the first failure ends the chain with (false,
     * message), and finishing the list gives (true, null).
     */
    private static void reportOfflineFrom(final int index, final List<IPlatformPlugin> plugins, final BiConsumer<Boolean, String> callback) {
        // A null list or an index past the end completes the chain, so an empty list succeeds at
        // once.
        if (plugins == null || index >= plugins.size()) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A false return means the plugin did not start a report, so the chain moves on
            // immediately without waiting for its callback.
            if (!plugins.get(index).reportOfflineLocalDevice(new BiConsumer<Boolean, String>() {
                @Override
                public void accept(Boolean success, String value) throws Exception {
                    // Success recurses from inside the plugin's callback, so for three plugins the
                    // final (true, null) arrives on whatever thread the third plugin reports on.
                    if (success) {
                        AppUtils.reportOfflineFrom(index+1, plugins, callback);
                    } else {
                        try {
                            callback.accept(false, value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            })) {
                AppUtils.reportOfflineFrom(index+1, plugins, callback);
            }
        }
    }

    /**
     * Logs out and wipes local state synchronously: the token and account data are always cleared,
     * and only the debug flag and last app version survive the preference wipe; no cache files are
     * deleted.
     */
    public static void clearAppCache(final Context context) {
        LoginManager.getInstance().clearUserToken();

        int user = (int) PreferenceUtils.getPreference(context, "saved.isUserDebug", -1);
        String preAppVersion = (String) PreferenceUtils.getPreference(context, "saved.last.app.version", "");
        PreferenceUtils.clearPreferences(context);
        DatabaseService.getInstance(context).deleteAllCarserviceAccountcars();
        DatabaseService.getInstance(context).deleteAllHomeStreamTips();
        Map<String, IPlatformPlugin> platformPlugins = BaseApplication.from(context).getPlatformPlugins();
        for (IPlatformPlugin plugin : platformPlugins.values()) {
            if (plugin != null) {
                plugin.clearCache(context);
            }
        }
        DataRepository.getInstance(context).clearAllAccountData();
        PreferenceUtils.putPreference(context, "saved.isUserDebug", user);

        PreferenceUtils.putPreference(context, "saved.last.app.version", preAppVersion);
    }

    /**
     * Returns, in plugins.xml order, the first platform plugin that supports each configured
     * device type; a plugin supporting several entries appears once per entry, and the list is
     * empty when no plugins are registered.
     */
    public static List<IPlatformPlugin> getSupportedPlugins(Context context) {
        List<IPlatformPlugin> plugins = new ArrayList<>();
        Map<String, IPlatformPlugin> platformPlugins = MiDrive.getInstanceFrom(context).getPlatformPlugins();
        if (platformPlugins != null && platformPlugins.size() > 0) {
            for (PluginList.Plugin plugin : AppUtils.loadPluginList(context).getPluginList()) {
                for (IPlatformPlugin p :  platformPlugins.values()) {
                    if (p.supportList().contains(plugin.getDeviceType())) {
                        plugins.add(p);
                        // Stopping at the first match keeps one plugin per config entry even if
                        // several support the same device type.
                        break;
                    }
                }
            }
        }
        return plugins;
    }

    /**
     * Returns the trimmed text before the first "%%" or the whole string unchanged when there is
     * none, for example "Name %% detail" gives "Name".
     */
    public static String getPrefixBeforeSeparator(String str) {
        String separator = "%%";
        if (!str.contains(separator)) {
            return str;
        }

        // split takes a regular expression, but "%%" has no special characters so it matches the
        // literal separator.
        String[] arr = str.split(separator);
        return arr[0].trim();
    }

    /**
     * Produces the item with poiName and poiAddress filled: items already holding an address are
     * emitted as is, others are scanned if needed, then their coordinates are reverse geocoded and
     * the updated item is saved. Missing coordinates or a failed lookup end the stream with an
     * error.
     */
    public static Observable<DBLocalMediaItem> resolvePoiAddress(final DBLocalMediaItem item) {
        if (!TextUtils.isEmpty(item.getPoiAddress())) {
            return Observable.just(item);
        }
        Observable<DBLocalMediaItem> obs;
        // Items already scanned by extractMediaInfo reuse their stored coordinates instead of
        // reading the file again.
        if (item.getHasExtInfo() != null && item.getHasExtInfo()) {
            obs = Observable.just(item);
        } else {
            obs = AppUtils.extractMediaInfo(item);
        }
        return obs
                .flatMap(new Function<DBLocalMediaItem, ObservableSource<Pair<Double, Double>>>() {
                    @Override
                    public ObservableSource<Pair<Double, Double>> apply(DBLocalMediaItem item) throws Exception {
                        // Coordinates that are missing or not numeric are treated as 0.
                        double lat = 0;
                        double lng = 0;
                        try {
                            lat = Double.parseDouble(item.getLatitude());
                        } catch (Exception e) {

                        }
                        try {
                            lng = Double.parseDouble(item.getLongitude());
                        } catch (Exception e) {

                        }
                        // Only the pair (0, 0) counts as no position; a single zero such as a
                        // point on the equator is still geocoded.
                        if (lat == 0 && lng == 0) {
                            return Observable.error(new Exception("no gps"));
                        }
                        return Observable.just(new Pair<>(lat, lng));
                    }
                })
                .flatMap(new Function<Pair<Double, Double>, ObservableSource<Pair<String, String>>>() {
                    @Override
                    public ObservableSource<Pair<String, String>> apply(Pair<Double, Double> gps) throws Exception {
                        return reverseGeocode(gps.first, gps.second);
                    }
                })
                .flatMap(new Function<Pair<String, String>, ObservableSource<DBLocalMediaItem>>() {
                    @Override
                    public ObservableSource<DBLocalMediaItem> apply(Pair<String, String> poiNameAndAddress) throws Exception {
                        // Writes into the captured item, which is the same object extractMediaInfo
                        // emits, and saves it so the address is not looked up again.
                        item.setPoiName(poiNameAndAddress.first);
                        item.setPoiAddress(poiNameAndAddress.second);
                        LocalMediaService.getInstance(BaseApplication.getAppContext()).saveLocalMediaItem(item);
                        return Observable.just(item);
                    }
                });
    }

    /**
     * Converts a bitmap to bytes, using BitmapUtil for bitmaps under 32 KiB of raw pixel data and
     * JPEG otherwise with a quality that shrinks as the raw size grows.
     */
    public static byte[] compressBitmapToBytes(Bitmap bitmap) {
        float size = bitmap.getByteCount() / 1024f;

        byte[] photoData;
        if (size < 32) {
            photoData = BitmapUtil.toByteArray(bitmap);
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Quality is 32 KiB divided by the raw size as a percentage: 64 KiB gives 50, and a
            // 1000x1000 ARGB_8888 bitmap (about 3906 KiB) gives round(0.82) = 1. It scales quality
            // only and does not cap the output size.
            int quality = Math.round(32f / size * 100f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            photoData = os.toByteArray();
        }
        return photoData;
    }

    /**
     * Builds a short label for a timestamp relative to the device clock, choosing between today,
     * yesterday, a weekday name, month-day, or a full date with time.
     */
    public static String formatRecentTime(Context context, long time) {
        String[] weekDays = {
                context.getResources().getString(R.string.sunday),
                context.getResources().getString(R.string.monday),
                context.getResources().getString(R.string.tuesday),
                context.getResources().getString(R.string.wednesday),
                context.getResources().getString(R.string.thursday),
                context.getResources().getString(R.string.friday),
                context.getResources().getString(R.string.saturday)
        };

        Calendar nowCalendar = java.util.Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);

        int nowYear = nowCalendar.get(Calendar.YEAR);
        int targetYear = c.get(Calendar.YEAR);


        int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
        int targetMonth = c.get(Calendar.MONTH) + 1;
        int targetMonthDay = c.get(Calendar.DAY_OF_MONTH);
        int targetHour = c.get(Calendar.HOUR_OF_DAY);
        int targetMinute = c.get(Calendar.MINUTE);

        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

        String dateStr;
        // Other years get the full form, with two spaces between date and time.
        if (targetYear != nowYear) {
            dateStr =
                    String.format(Locale.getDefault(), "%04d-%02d-%02d  %02d:%02d", targetYear,
                            targetMonth, targetMonthDay, targetHour, targetMinute);
        } else {
            if (targetMonth == nowMonth) {
                if (targetMonthDay == nowDay) {
                    dateStr =
                            String.format(Locale.getDefault(), "%s %02d:%02d", context.getString(R.string.today),
                                    targetHour, targetMinute);
                } else {
                    // Days are compared within the same month only: with today being the 10th, the
                    // 9th gives "yesterday" and the 5th (diff 5) gives its weekday name; a later
                    // day in the month gives a negative diff and falls through to month-day.
                    int diff = nowDay - targetMonthDay;
                    if (diff == 1) {
                        dateStr = String.format(Locale.getDefault(), "%s %02d:%02d",
                                context.getString(R.string.yesterday), targetHour, targetMinute);
                    } else if (diff > 1 && diff <= 7) {
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1
                        // indexes weekDays, which starts with Sunday.
                        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
                        if (day < 0) {
                            day = 0;
                        }
                        dateStr = String.format(Locale.getDefault(), "%s %02d:%02d", weekDays[day], targetHour,
                                targetMinute);
                    } else {
                        dateStr = String.format(Locale.getDefault(), "%02d-%02d", targetMonth, targetMonthDay);
                    }
                }
            } else {
                // Any earlier month of the same year shows month-day, even for the day before the
                // 1st.
                dateStr = String.format(Locale.getDefault(), "%02d-%02d", targetMonth, targetMonthDay);
            }
        }
        return dateStr;
    }

    /**
     * Wraps the callback-based geocoder in an Observable that emits one (title, subtitle) pair or
     * fails with "geocode fail"; each subscription starts a new lookup.
     */
    private static Observable<Pair<String, String>> reverseGeocode(double lat, double lng) {
        // The geocode manager is fetched when the Observable is built, not when it is subscribed.
        GeocodeManager geocodeManager = BaseApplication.from(BaseApplication.getAppContext()).getMapManager().getGeocodeManager(BaseApplication.getAppContext());
        return Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(final ObservableEmitter<Pair<String, String>> emitter) throws Exception {
                geocodeManager.geocode(lat,
                        lng, new PositionListener() {

                            @Override
                            public void onLocationChanged(MapOptions options) {
                                // The lookup counts as successful only when options is non-null
                                // and getShowTraffic() returns true; the pair is then taken from
                                // the title and subtitle.
                                if (options != null && options.getShowTraffic()) {
                                    Pair<String,String> result = new Pair<>(options.getTitle(), options.getSubtitle());
                                    emitter.onNext(result);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception("geocode fail"));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Deletes the first "%%" wherever it occurs and trims the result, so "%% abc" gives "abc" and
     * "a%%b" gives "ab"; strings without it come back unchanged.
     */
    public static String removeSeparatorPrefix(String str) {
        String separator = "%%";
        if (!str.contains(separator)) {
            return str;
        }
        return str.replaceFirst(separator, "").trim();
    }

    /**
     * Returns false for null, otherwise whether reportTime is strictly greater than the fixed
     * constant.
     */
    public static boolean isAfterThreshold(Long reportTime) {
        if (reportTime == null) {
            return false;
        }
        return reportTime > 32001001L;
    }

    /**
     * Labels a comment time against the server's current time (or the device clock): within the
     * last 24 h it gives hours, minutes or "now"; otherwise the month pattern for the same
     * calendar year or the year pattern for other years.
     */
    public static String formatCommentTime(Date uploadServerTime, Date currentServerTime, Context context) {
        if (currentServerTime == null) {
            currentServerTime = new Date();
        }
        SimpleDateFormat SignalShowTimesdf = new SimpleDateFormat(context.getString(R.string.my_zone_comment_year_format));
        SimpleDateFormat MonthTimesdf = new SimpleDateFormat(context.getString(R.string.my_zone_comment_month_format));
        Calendar current = Calendar.getInstance();
        current.setTime(currentServerTime);
        Calendar upProcessing = Calendar.getInstance();
        upProcessing.setTime(uploadServerTime);
        if (current.get(Calendar.YEAR) == upProcessing.get(Calendar.YEAR)) {
            long timeDifference = current.getTimeInMillis() - upProcessing.getTimeInMillis();
            // Only past times inside one day use the relative forms; a future upload time
            // (difference 0 or below) gets the month pattern.
            if ((timeDifference > 0) && (timeDifference <= 24 * 60 * 60 * 1000)) {
                // Integer division floors the hours, so 90 minutes shows 1 hour and 59 minutes 59
                // seconds shows 59 minutes; exactly 60 seconds or less shows "now".
                long hour = ((long) (timeDifference / (1000 * 60 * 60)));
                if (timeDifference >= 60 * 60 * 1000) {
                    return context.getString(R.string.my_zone_comment_time_hour, hour);
                } else if (timeDifference > 60 * 1000) {
                    long minutesDifference = ((long) (timeDifference / (1000 * 60)));
                    return context.getString(R.string.my_zone_comment_time_min, minutesDifference);
                } else {
                    return context.getString(R.string.my_zone_comment_time_now);
                }
            } else {
                // More than 24 hours ago but in the same calendar year.
                return MonthTimesdf.format(uploadServerTime);
            }
        } else {
            return SignalShowTimesdf.format(uploadServerTime);
        }
    }

    /**
     * SimpleDateFormat.format accepts the Long as epoch milliseconds and formats it in the default
     * time zone.
     */
    public static String formatDateWithPattern(Context context, Long timeStamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(timeStamp);
    }

    /**
     * Moves the given instant to the first millisecond of its month in the default time zone, the
     * start paired with endOfMonthMillis.
     */
    public static Long startOfMonthMillis(Long currMillis) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(currMillis));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);// 小时
        c.set(Calendar.MINUTE, 0);// 分
        c.set(Calendar.SECOND, 0);// 秒
        c.set(Calendar.MILLISECOND, 0);// 毫秒
        return c.getTimeInMillis();
    }

    /**
     * Copies the platform plugins into a list so reportOfflineFrom can step through them by index;
     * the callback may fire later, from a plugin's callback.
     */
    public static void reportOfflineDevices(Context context, final BiConsumer<Boolean, String> callback) {
        Map<String, IPlatformPlugin> platformPlugins = BaseApplication.from(context).getPlatformPlugins();
        List<IPlatformPlugin> plugins = new ArrayList<>();
        for (IPlatformPlugin p: platformPlugins.values()) {
            plugins.add(p);
        }
        AppUtils.reportOfflineFrom(0, plugins, callback);
    }

    /**
     * Returns the first platform plugin whose supportList contains the device type, in the map's
     * iteration order, or null when none does.
     */
    public static IPlatformPlugin findPluginForDevice(Context mContext, DeviceType deviceType) {
        Map<String, IPlatformPlugin> platforms = MiDrive.getInstanceFrom(mContext).getPlatformPlugins();
        for (IPlatformPlugin plugin : platforms.values()) {
            if (plugin.supportList().contains(deviceType)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * A feature is unsupported only if its key is listed in the unsupport_features array; an empty
     * array leaves every feature supported.
     */
    public static boolean isFeatureSupported(Context context, String featureKey) {
        String[] arr = context.getResources().getStringArray(R.array.unsupport_features);
        if (arr != null && arr.length > 0) {
            for (String feature : arr) {
                if (featureKey.equals(feature)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when the activity resolves in this package manager and is the root (base)
     * activity of one of the running tasks returned below.
     */
    public static boolean isActivityRunning(Context context, Class<?> activityClass) {
        Intent activityIntent = new Intent(context, activityClass);
        ComponentName cmpName = activityIntent.resolveActivity(context.getPackageManager());
        if (cmpName != null) {            //说明系统中存在这个activity
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks is limited to 10 tasks, so an activity at the root of an older task
            // is reported as not running.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {    //说明它已经启动了
                    return true;
                }
            }
        }

        return false;
    }

    public static int[] getLimitedDeviceChannels(Resources resources) {
        return resources.getIntArray(R.array.limited_device_channel_list);
    }

    /**
     * Sends the file through ACTION_SEND with subject used as the MIME type, choosing file or
     * content Uris by API level; start failures are only printed.
     */
    public static void shareFile(Activity activity, File imageFile, String subject) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(subject);
        int sdkVersion = Build.VERSION.SDK_INT;

        // Below Android N a plain file Uri is accepted, and the intent is started directly without
        // a chooser.
        if (sdkVersion < Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sdkVersion < 26) {
            // On API 24 and 25 a file Uri is tried first with a chooser.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            try {
                activity.startActivity(Intent.createChooser(intent, null));
            } catch (FileUriExposedException e) {
                e.printStackTrace();
                Uri contentUri = getShareUri(activity, subject, imageFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                try {
                    activity.startActivity(Intent.createChooser(intent, null));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // From API 26 a content Uri with a read grant is always used.
            Uri contentUri = getShareUri(activity, subject, imageFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            try {
                activity.startActivity(Intent.createChooser(intent, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds a content Uri for the file: for video MIME types a MediaStore row matching the file
     * name is used when found; otherwise, or after any query error, the app's FileProvider builds
     * one.
     */
    private static Uri getShareUri(Context activity, String subject, File imageFile) {
        Uri contentUri = null;
        Cursor cursor = null;
        try {
            if (subject.startsWith("video") || subject.startsWith("VIDEO")) {
                // The first argument matches any DATA path ending in the file name, the second an
                // exact DISPLAY_NAME, and the first row returned wins.
                String[] queryArgs = new String[] { "%" + imageFile.getName(), imageFile.getName() };
                cursor = activity.getContentResolver().query(
                        MediaStore.Video.Media.getContentUri("external"),
                        null, MediaStore.Video.Media.DATA + " like ? OR " + MediaStore.Video.Media.DISPLAY_NAME + "=?",
                        queryArgs, null);
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // Only a positive row id is turned into a MediaStore Uri; otherwise the
                    // FileProvider path below is used.
                    if (id > 0) {
                        contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), id);
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        if (contentUri == null) {
            // The authority is the package name plus ".fileprovider", so the manifest must declare
            // a provider with that authority whose paths cover the file, or getUriForFile throws.
            contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);
        }
        return contentUri;
    }



    /**
     * Renders a view into a new bitmap through its drawing cache, laying it out first if it has no
     * size yet; returns null if no cache bitmap is produced.
     */
    public static Bitmap captureView(Context context, View v) {
        Bitmap screenShoot = null;

        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        // A view that was never laid out has zero size, so it is measured at the screen width with
        // unbounded height and laid out at the top-left before the cache is built again.
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(widthSpec, heightSpec);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.buildDrawingCache();
        }

        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap != null) {
            // The copy is needed because the drawing cache bitmap belongs to the view and is
            // released when the cache is disabled on the next line.
            screenShoot = Bitmap.createBitmap(cacheBitmap); //记得新建副本，不要直接引用
            v.setDrawingCacheEnabled(false);
        }
        return screenShoot;
    }

    /**
     * Reads metadata from the media file into the item, saves it, and emits it once: images (type
     * 1) use EXIF tags, videos (type 0) use MediaMetadataRetriever and MediaExtractor. Read errors
     * are printed and the item is still emitted, so the stream never fails.
     */
    public static Observable<DBLocalMediaItem> extractMediaInfo(final DBLocalMediaItem item) {
         return Observable.create(new ObservableOnSubscribe<DBLocalMediaItem>() {
            @Override
            public void subscribe(ObservableEmitter<DBLocalMediaItem> emitter) throws Exception {
                try {
                    // Marked before reading, so the item counts as scanned even when metadata
                    // cannot be read, and resolvePoiAddress will not scan it again.
                    item.setHasExtInfo(true);
                    if (item.getType() == 1) {
                        ExifInterface exif = new ExifInterface(item.getPath());
                        // Position and capture time are read only when deviceType is set and at
                        // least 42; size is read for every image.
                        if (item.getDeviceType() != null && item.getDeviceType() >= 42) {
                            float[] coor = new float[2];
                            exif.getLatLong(coor);
                            // A point is dropped only when both latitude and longitude lie within
                            // ±1.017; when the file has no GPS tags, getLatLong leaves both at 0
                            // and they are dropped here.
                            boolean invalidLatitude = coor[0] > -1.017 && coor[0] < 1.017;
                            boolean invalidLongitude = coor[1] > -1.017 && coor[1] < 1.017;
                            if (!invalidLatitude || !invalidLongitude) {
                                item.setLatitude(String.valueOf(coor[0]));
                                item.setLongitude(String.valueOf(coor[1]));
                            }
                            String photoDateTime = exif.getAttribute("DateTime");
                            if (!TextUtils.isEmpty(photoDateTime)) {
                                item.setPhotoDateTime(photoDateTime);
                            }
                        }
                        // Width and height are stored only when both tags are present and
                        // non-zero, so existing values are kept otherwise.
                        String width = exif.getAttribute("ImageWidth");
                        String height = exif.getAttribute("ImageLength");
                        if (!TextUtils.isEmpty(width)
                                && !"0".equals(width)
                                && !TextUtils.isEmpty(height)
                                && !"0".equals(height)) {
                            item.setWidth(width);
                            item.setHeight(height);
                        }
                    } else if (item.getType() == 0) {
                        if (item.getDeviceType() != null && item.getDeviceType() >= 42) {
                            MediaMetadataRetriever retriever = null;
                            try {
                                retriever = new MediaMetadataRetriever();
                                // The video date is stored as returned, even when the retriever
                                // finds none.
                                retriever.setDataSource(item.getPath());
                                String createDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                                item.setPhotoDateTime(createDate);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                try {
                                    retriever.release();
                                } catch (Exception ex) {
                                }
                            }
                        }
                        int maxWidth = 0;
                        int maxHeight = 0;
                        int fps = 0;
                        long duration = 0;
                        MediaExtractor mediaExtractor = null;
                        try {
                            mediaExtractor = new MediaExtractor();
                            mediaExtractor.setDataSource(item.getPath());
                            int numVideoTracks = mediaExtractor.getTrackCount();
                            // Each video track that is not skipped overwrites fps and duration, so
                            // with two tracks sized 1280x720 and 640x480 the values come from the
                            // 1280x720 one.
                            for (int i = 0; i < numVideoTracks; i++) {
                                MediaFormat format = mediaExtractor.getTrackFormat(i);
                                String mime = format.getString(MediaFormat.KEY_MIME);
                                if (mime.startsWith("video/")) {
                                    if (format.containsKey(MediaFormat.KEY_WIDTH)
                                            && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                                        int width = format.getInteger(MediaFormat.KEY_WIDTH);
                                        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                                        // Only the largest video track contributes its size, frame rate and duration
                                        if (width * height <= maxWidth * maxHeight) {
                                            continue;
                                        }
                                        maxWidth = width;
                                        maxHeight = height;
                                    }
                                    // Tracks without width or height keys are never skipped, so
                                    // their frame rate and duration also overwrite earlier values.
                                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                        fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                    }
                                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                                        // MediaFormat durations are in microseconds and are stored
                                        // in milliseconds, so 10,500,000 becomes 10500.
                                        duration = (format.getLong(MediaFormat.KEY_DURATION)) / 1000;
                                    }
                                }
                            }
                            if (maxWidth > 0 && maxHeight > 0) {
                                item.setWidth(String.valueOf(maxWidth));
                                item.setHeight(String.valueOf(maxHeight));
                            }
                            if (fps > 0) {
                                item.setFps((float) fps);
                            }
                            if (duration > 0) {
                                item.setDuration(duration);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                mediaExtractor.release();
                            } catch (Exception ex) {
                            }
                        }
                        if (!TextUtils.isEmpty(item.getExtFile())) {
                            AppUtils.logMessage(item.getExtFile());
                        }
                    }
                    // Saves even when only some fields were filled, because errors inside the
                    // branches above are caught there.
                    LocalMediaService.getInstance(BaseApplication.getAppContext()).saveLocalMediaItem(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A disposed subscriber gets nothing, but the item has already been saved.
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onNext(item);
                emitter.onComplete();
            }
        }).compose(RxUtils.<DBLocalMediaItem>ioToMainThread());
    }

    /**
     * Switches the field between masked and plain text: a field currently using
     * PasswordTransformationMethod is unmasked, any other is masked.
     */
    public static void togglePasswordVisibility(EditText pwdEdit) {
        int keepSelectionIndex = pwdEdit.getSelectionEnd();
        // visible is true when the text is currently masked.
        boolean visible = pwdEdit != null &&
                pwdEdit.getTransformationMethod() instanceof PasswordTransformationMethod;
        if (visible) {
            pwdEdit.setTransformationMethod(null);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Restores the selection end read before the switch so the cursor stays where it was after
        // the text is transformed again.
        pwdEdit.setSelection(keepSelectionIndex);
    }

    /**
     * Returns false only for the two listed channel ids and true for every other channel.
     */
    public static boolean isProductionChannel() {
        long channel = MiDrive.getInstanceFrom(BaseApplication.getAppContext()).getChannelId();
        return channel != 2001001L && channel != 2001002L;
    }
}
