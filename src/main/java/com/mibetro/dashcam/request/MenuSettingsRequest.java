/*
 * Reads the camera's full menu of settings from one plain-text reply and copies each known key
 * into a MenuSettings object. fetch sends the GET through the request queue. parseResponse checks
 * the status header, then looks up each key in its own try block, so an absent or unparsable entry
 * leaves only that field unset. Every value that is found is logged under the "WW" tag before it
 * is stored. Once the header passes, a MenuSettings is always returned, even when no key matched.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.net.URL;
import java.text.SimpleDateFormat;

public class MenuSettingsRequest extends BaseRequest<MenuSettings> {

    public MenuSettingsRequest(Context context, ResponseListener<MenuSettings> responseListener) {
        super(context, responseListener);
    }

    public void fetch() {
        URL url = CameraUrls.getMenuSettingsUrl(context);
        // A null URL becomes an empty string, so the queue is still called.
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public MenuSettings parseResponse(String responseString) {
        // Null, empty, or replies without the "0\nOK\n" header give null; past this point the
        // result is never null.
        if (TextUtils.isEmpty(responseString) || !responseString.startsWith("0\nOK\n")) {
            return null;
        }
        // Fields whose key is not found keep whatever defaults MenuSettings gives them.
        MenuSettings settings = new MenuSettings();

        // Each setting is a "key=value" line; missing or malformed ones are skipped.
        try {
            // The key can match anywhere in the body, and the value runs to the next line
            // separator. If the key is the last text with nothing after it, split drops the
            // trailing empty piece and index 1 throws, which the empty catch absorbs. A key
            // directly followed by a line break and more lines yields an empty string instead.
            String str = responseString.split("LCDPower=")[1].split(System.getProperty("line.separator"))[0];
            // The log call comes after the lookup, so an absent key produces no log line.
            AppLog.logDebug("WW", "LCDPower= " + str);
            settings.setLCDPower(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("GSensor=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "GSensor=" + str);
            settings.setGSensor(str);
        } catch (Exception e) {
        }
        try {
            // FWversion holds a version token and a yyyy-MM-dd date separated by a space. The
            // token is stored first, so a missing or unparsable date still leaves the version set.
            // The date becomes epoch milliseconds at midnight in the device's default time zone.
            String str = responseString.split("FWversion=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "FWversion= " + str);
            String[] t = str.split(" ");
            settings.setFWversion(t[0]);
            settings.setFWversionDate(new SimpleDateFormat("yyyy-MM-dd").parse(t[1]).getTime());
        } catch (Exception e) {
        }
        try {
            // Long.parseLong accepts only an optional sign and decimal digits within long range.
            // Any other value throws, and the branch id stays unset.
            String str = responseString.split("ApkBranchId=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkBranchId= " + str);
            settings.setApkBranchId(Long.parseLong(str));
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkPwrOnWifi=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkPwrOnWifi= " + str);
            settings.setApkPwrOnWifi(str);
        } catch (Exception e) {
        }
        try {
            // The equals sign must directly follow the name, so this key does not match inside the
            // ApkLanguageList= line.
            String str = responseString.split("ApkLanguage=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkLanguage=" + str);
            settings.setApkLanguage(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkTFStatus=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkTFStatus= " + str);
            settings.setApkTFStatus(str);
        } catch (Exception e) {
        }
        try {
            // The number of space-separated parts decides which storage fields are read. Setters
            // run in array order, so if an index runs past the end, the fields set before it stay
            // set and the catch skips the rest. For example, a two-part value fills only the event
            // and normal figures.
            String str = responseString.split("ApkStorageStatus=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkStorageStatus=" + str);
            String[] tmpData = str.split(" ");
            if (tmpData.length > 3) {
                settings.setApkStorage(tmpData[0]);
                settings.setApkEventStorageAvailable(tmpData[1]);
                settings.setApkNormalStorageAvailable(tmpData[2]);
                settings.setApkPhotoStorageAvailable(tmpData[3]);
                settings.setApkParkStorageAvailable(tmpData[4]);
            } else if (tmpData.length > 2) {
                settings.setApkStorage(tmpData[0]);
                settings.setApkEventStorageAvailable(tmpData[1]);
                settings.setApkNormalStorageAvailable(tmpData[2]);
                settings.setApkPhotoStorageAvailable(tmpData[3]);
            } else {
                settings.setApkEventStorageAvailable(tmpData[0]);
                settings.setApkNormalStorageAvailable(tmpData[1]);
            }
        } catch (Exception e) {
        }
        try {
            // From here on, each value is stored as a raw string with no format check, except
            // ApkLanguageList, which is split into an array.
            String str = responseString.split("ApkGetFirstRunFlag=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkGetFirstRunFlag= " + str);
            settings.setApkGetFirstRunFlag(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkGetMovingDetect=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkGetMovingDetect= " + str);
            settings.setApkGetMovingDetect(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkGetMic=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkGetMic= " + str);
            settings.setApkGetMic(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkGetVol=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkGetVol= " + str);
            settings.setApkGetVol(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkRecQuality=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkRecQuality= " + str);
            settings.setApkRecQuality(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkGetSpeechSens=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkGetSpeechSens= " + str);
            settings.setApkGetSpeechSens(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("BootMusic=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "BootMusic= " + str);
            settings.setBootMusic(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ParkMonitoring=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ParkMonitoring= " + str);
            settings.setParkMonitoring(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("PowerOffDelay=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "PowerOffDelay= " + str);
            settings.setPowerOffDelay(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("Timelapse=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "Timelapse= " + str);
            settings.setTimelapse(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("WDR=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "WDR= " + str);
            settings.setWDR(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("LoopingVideo=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "LoopingVideo=  " + str);
            settings.setLoopingVideo(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkLanguageList=")[1].split(System.getProperty("line.separator"))[0];
            // Entries are split on a single space, so two spaces in a row give an empty entry in
            // the array.
            String[] langList = str.split(" ");
            AppLog.logDebug("WW", "ApkLanguageList=  " + str);
            settings.setApkLanguageList(langList);
        } catch (Exception e) {
        }
        // Some keys feed setters with other names: Flicker goes to setP1N, EnCodingFormat to
        // setVideoCode and VideoRes to setVideoResolution.
        try {
            String str = responseString.split("Flicker=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "Flicker=  " + str);
            settings.setP1N(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("ApkTimeStampEn=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ApkTimeStampEn=  " + str);
            settings.setApkTimeStampEn(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("EnCodingFormat=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "EnCodingFormat=  " + str);
            settings.setVideoCode(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("VideoRes=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "VideoRes=  " + str);
            settings.setVideoResolution(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("SpeedStamp=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "SpeedStamp=  " + str);
            settings.setSpeedStamp(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("SpeedUnit=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "SpeedUnit=  " + str);
            settings.setSpeedUnit(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("DateTimeFormat=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "DateTimeFormat=  " + str);
            settings.setDateTimeFormat(str);
        } catch (Exception e) {
        }
        try {
            // Matching is case-sensitive, so ADAS= does not pick up the AdasMark= line.
            String str = responseString.split("ADAS=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "ADAS=  " + str);
            settings.setADAS(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("AdasMark=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "AdasMark=  " + str);
            settings.setAdasMark(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("SAG=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "SAG=  " + str);
            settings.setSAG(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("LDWS=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "LDWS=  " + str);
            settings.setLDWS(str);
        } catch (Exception e) {
        }
        try {
            // The match is not tied to the start of a line, so this key would also be found inside
            // any longer key that ends in FCWS=.
            String str = responseString.split("FCWS=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "FCWS=  " + str);
            settings.setFCWS(str);
        } catch (Exception e) {
        }
        try {
            String str = responseString.split("gpsdataversion=")[1].split(System.getProperty("line.separator"))[0];
            AppLog.logDebug("WW", "gpsdataversion=  " + str);
            settings.setGpsdataversion(str);
        } catch (Exception e) {
        }

        // Reached whenever the header check passed, however many of the lookups above failed.
        return settings;
    }
}
