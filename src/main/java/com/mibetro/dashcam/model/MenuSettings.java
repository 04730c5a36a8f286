/*
 * Plain value holder: every field is private, starts as null, and changes only through its setter,
 * with no checking, parsing or defaults applied. Nearly all values are kept as strings exactly as
 * given, so a caller comparing them must use the same text the setter received; the two Long
 * fields and the String array are the only non-string slots. Getters return the field as stored,
 * so reading before the matching setter yields null. No method depends on any other, so setters
 * may be called in any order and any number of times, the last call winning.
 */
package com.mibetro.dashcam.model;

public class MenuSettings {
    private String ADAS;
    private String AdasMark;
    /**
     * Boxed Long, not long, so it can hold null; until setApkBranchId is called it is null rather
     * than 0.
     */
    private Long ApkBranchId;
    private String ApkEventStorageAvailable;
    private String ApkGetFirstRunFlag;
    private String ApkGetMic;
    private String ApkGetMovingDetect;
    private String ApkGetSpeechSens;
    private String ApkGetVol;
    private String ApkLanguage;
    /**
     * Array slot; the class keeps whatever array reference it is handed, including null or an
     * empty array.
     */
    private String[] ApkLanguageList;
    private String ApkNormalStorageAvailable;
    private String ApkParkStorageAvailable;
    private String ApkPhotoStorageAvailable;
    private String ApkPwrOnWifi;
    private String ApkRecQuality;
    private String ApkStorage;
    private String ApkTFStatus;
    private String ApkTimeStampEn;
    private String BootMusic;
    private String DateTimeFormat;
    private String FCWS;
    private String FWversion;
    /**
     * Also a boxed Long that starts as null; assigning getFWversionDate() to a long unboxes it and
     * throws NullPointerException while it is unset.
     */
    private Long FWversionDate;
    private String GSensor;
    private String LCDPower;
    private String LDWS;
    private String LoopingVideo;
    private String P1N;
    private String ParkMonitoring;
    private String PowerOffDelay;
    private String SAG;
    private String SpeedStamp;
    private String SpeedUnit;
    private String Timelapse;
    private String WDR;
    private String gpsdataversion;

    /**
     * The two lower-case fields follow the same rules as the rest: private, null until set, and
     * stored unchanged.
     */
    private String videoCode;
    private String videoResolution;

    public String getADAS() {
        return ADAS;
    }

    public String getAdasMark() {
        return AdasMark;
    }

    /**
     * Returns the boxed value as stored, so callers should test for null before unboxing.
     */
    public Long getApkBranchId() {
        return ApkBranchId;
    }

    public String getApkEventStorageAvailable() {
        return ApkEventStorageAvailable;
    }

    public String getApkGetFirstRunFlag() {
        return ApkGetFirstRunFlag;
    }

    public String getApkGetMic() {
        return ApkGetMic;
    }

    public String getApkGetMovingDetect() {
        return ApkGetMovingDetect;
    }

    public String getApkGetSpeechSens() {
        return ApkGetSpeechSens;
    }

    public String getApkGetVol() {
        return ApkGetVol;
    }

    public String getApkLanguage() {
        return ApkLanguage;
    }

    /**
     * Returns the stored array itself, not a copy; writing into the returned array changes what
     * later calls see.
     */
    public String[] getApkLanguageList() {
        return ApkLanguageList;
    }

    public String getApkNormalStorageAvailable() {
        return ApkNormalStorageAvailable;
    }

    public String getApkParkStorageAvailable() {
        return ApkParkStorageAvailable;
    }

    public String getApkPhotoStorageAvailable() {
        return ApkPhotoStorageAvailable;
    }

    public String getApkPwrOnWifi() {
        return ApkPwrOnWifi;
    }

    public String getApkRecQuality() {
        return ApkRecQuality;
    }

    public String getApkStorage() {
        return ApkStorage;
    }

    public String getApkTFStatus() {
        return ApkTFStatus;
    }

    public String getApkTimeStampEn() {
        return ApkTimeStampEn;
    }

    public String getBootMusic() {
        return BootMusic;
    }

    public String getDateTimeFormat() {
        return DateTimeFormat;
    }

    public String getFCWS() {
        return FCWS;
    }

    public String getFWversion() {
        return FWversion;
    }

    public Long getFWversionDate() {
        return FWversionDate;
    }

    public String getGSensor() {
        return GSensor;
    }

    public String getLCDPower() {
        return LCDPower;
    }

    public String getLDWS() {
        return LDWS;
    }

    public String getLoopingVideo() {
        return LoopingVideo;
    }

    public String getP1N() {
        return P1N;
    }

    public String getParkMonitoring() {
        return ParkMonitoring;
    }

    public String getPowerOffDelay() {
        return PowerOffDelay;
    }

    public String getSAG() {
        return SAG;
    }

    public String getSpeedStamp() {
        return SpeedStamp;
    }

    public String getSpeedUnit() {
        return SpeedUnit;
    }

    public String getTimelapse() {
        return Timelapse;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public String getVideoResolution() {
        return videoResolution;
    }

    public String getWDR() {
        return WDR;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the line
     * would assign the parameter to itself and leave the field null.
     */
    public void setADAS(String ADAS) {
        this.ADAS = ADAS;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare name
     * refers to the field and no this. is needed.
     */
    public void setAdasMark(String adasMark) {
        AdasMark = adasMark;
    }

    public void setApkBranchId(Long apkBranchId) {
        ApkBranchId = apkBranchId;
    }

    public void setApkEventStorageAvailable(String apkEventStorageAvailable) {
        ApkEventStorageAvailable = apkEventStorageAvailable;
    }

    public void setApkGetFirstRunFlag(String apkGetFirstRunFlag) {
        ApkGetFirstRunFlag = apkGetFirstRunFlag;
    }

    public void setApkGetMic(String apkGetMic) {
        ApkGetMic = apkGetMic;
    }

    public void setApkGetMovingDetect(String apkGetMovingDetect) {
        ApkGetMovingDetect = apkGetMovingDetect;
    }

    public void setApkGetSpeechSens(String apkGetSpeechSens) {
        ApkGetSpeechSens = apkGetSpeechSens;
    }

    public void setApkGetVol(String apkGetVol) {
        ApkGetVol = apkGetVol;
    }

    public void setApkLanguage(String apkLanguage) {
        ApkLanguage = apkLanguage;
    }

    /**
     * Keeps the caller's array reference, so later edits the caller makes to that array show
     * through getApkLanguageList.
     */
    public void setApkLanguageList(String[] apkLanguageList) {
        ApkLanguageList = apkLanguageList;
    }

    public void setApkNormalStorageAvailable(String apkNormalStorageAvailable) {
        ApkNormalStorageAvailable = apkNormalStorageAvailable;
    }

    public void setApkParkStorageAvailable(String apkParkStorageAvailable) {
        ApkParkStorageAvailable = apkParkStorageAvailable;
    }

    public void setApkPhotoStorageAvailable(String apkPhotoStorageAvailable) {
        ApkPhotoStorageAvailable = apkPhotoStorageAvailable;
    }

    public void setApkPwrOnWifi(String apkPwrOnWifi) {
        ApkPwrOnWifi = apkPwrOnWifi;
    }

    public void setApkRecQuality(String apkRecQuality) {
        ApkRecQuality = apkRecQuality;
    }

    public void setApkStorage(String apkStorage) {
        ApkStorage = apkStorage;
    }

    public void setApkTFStatus(String apkTFStatus) {
        ApkTFStatus = apkTFStatus;
    }

    public void setApkTimeStampEn(String apkTimeStampEn) {
        ApkTimeStampEn = apkTimeStampEn;
    }

    public void setBootMusic(String bootMusic) {
        BootMusic = bootMusic;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        DateTimeFormat = dateTimeFormat;
    }

    public void setFCWS(String FCWS) {
        this.FCWS = FCWS;
    }

    public void setFWversion(String FWversion) {
        this.FWversion = FWversion;
    }

    /**
     * Accepts null, which puts the field back to its unset state.
     */
    public void setFWversionDate(Long FWversionDate) {
        this.FWversionDate = FWversionDate;
    }

    public void setGSensor(String GSensor) {
        this.GSensor = GSensor;
    }

    /**
     * The field name is all lower case, so its accessors are named getGpsdataversion and
     * setGpsdataversion rather than in a camel-cased form.
     */
    public String getGpsdataversion() {
        return gpsdataversion;
    }

    public void setGpsdataversion(String gpsdataversion) {
        this.gpsdataversion = gpsdataversion;
    }

    public void setLCDPower(String LCDPower) {
        this.LCDPower = LCDPower;
    }

    public void setLDWS(String LDWS) {
        this.LDWS = LDWS;
    }

    public void setLoopingVideo(String loopingVideo) {
        LoopingVideo = loopingVideo;
    }

    public void setP1N(String p1N) {
        P1N = p1N;
    }

    public void setParkMonitoring(String parkMonitoring) {
        ParkMonitoring = parkMonitoring;
    }

    public void setPowerOffDelay(String powerOffDelay) {
        PowerOffDelay = powerOffDelay;
    }

    public void setSAG(String SAG) {
        this.SAG = SAG;
    }

    public void setSpeedStamp(String speedStamp) {
        SpeedStamp = speedStamp;
    }

    public void setSpeedUnit(String speedUnit) {
        SpeedUnit = speedUnit;
    }

    public void setTimelapse(String timelapse) {
        Timelapse = timelapse;
    }

    /**
     * Stores the string unchanged; nothing here ties videoCode to videoResolution, so each must be
     * set separately.
     */
    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoResolution(String videoResolution) {
        this.videoResolution = videoResolution;
    }

    /**
     * Like setADAS, setFCWS and the other setters whose parameter matches the field exactly, it
     * relies on this. to reach the field.
     */
    public void setWDR(String WDR) {
        this.WDR = WDR;
    }

}
