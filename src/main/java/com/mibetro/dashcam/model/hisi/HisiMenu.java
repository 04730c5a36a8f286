/*
 * Collects the device's full settings menu in one object: mostly string settings, a language
 * array, and two nested groups for video formats and voice prompts. Each field has a plain getter
 * and setter, with no parsing, defaults or checks. Many fields repeat those of HisiAdasAttr,
 * HisiEdogAttr, HisiParkingMonitorAttr and HisiWifiInfo, so a renamed key must be changed in each.
 * The inner types are non-static, so each of their instances is tied to an enclosing object.
 */
package com.mibetro.dashcam.model.hisi;

/**
 * Fields start null, so a getter returning null means the value was never set, not that a feature
 * is off.
 */
public class HisiMenu {

    /**
     * All values except the array and the two nested groups are text, numeric ones included.
     * Ordering them by string comparison is wrong, because "10" sorts before "9", so parse them
     * before comparing.
     */
    private String enablewifi;//wifi
    private String wifibootenable;//开机wifi
    private String resolution;//分辨率
    private String rearview;//后视镜
    private String screenoff_type;//睡眠类型
    private String language_default;//语言
    private String timezone;//时区
    private String networktime_enable;//网络校时
    /**
     * No format is fixed for this value here. Dateformat is a separate field, and nothing links
     * the two.
     */
    private String systime;//系统时间
    private String soundenable;//语言提示开关
    private String voicecontrolenable;//语音开关
    /**
     * Volume and bootmusic carry no unit or range here, and any string is accepted.
     */
    private String volume;
    private String bootmusic;
    private String dateformat;//时间日期格式
    private String logoshowenable;//log水印开关
    /**
     * To get minutes, parse the value and divide by 60; for example, "300" gives 5.
     */
    private String screenautosleep_time;//睡眠时间，单位秒。
    private String screensaver_time;//屏保时间，单位秒
    private String lcdbrightness;//亮度
    /**
     * P1N0enable and the four Parking_ fields begin with an upper-case letter. Their setters
     * assign without this. because the lower-case parameter names do not shadow them.
     */
    private String P1N0enable;//P档N档程序休眠
    private String gpstime_enable;//gps校时
    private String speed_unit;//速度单位
    private String watermark_on;//gps水印
    private String restrictionboard;//电子车牌
    /**
     * Parking_on, Parking_entertime and Parking_threshold also make up HisiParkingMonitorAttr;
     * Parking_delaytime exists only here.
     */
    private String Parking_on;//停车监控
    private String Parking_entertime;//停车监控入停时间，单位秒
    private String Parking_threshold;//停车监控灵敏度
    private String Parking_delaytime;//停车监控唤醒间隔时间，单位秒
    private String wdr_enable;//wdr
    private String supportStopRecord4G;//4g拍照停录
    private String audioin_mute;//语音水印
    private String backsensorrec;//驻车录像
    /**
     * Together with edog_ratelimit_enable and edog_roadconditions_enable further down, these
     * mirror the four fields of HisiEdogAttr.
     */
    private String edog_on;//电子狗开关
    private String edog_photo_enable;//电子狗拍照开关
    /**
     * Declared in C style, which Java treats the same as String[]. The getter and setter pass the
     * array by reference, so edits made by a caller change this menu's list.
     */
    private String language_support[];//语言列表
    private String blemode;//ble开关
    private String videoencode;//编码
    private String lapserec_on;//延时摄影录像
    private String support_take_photo_4g;//4g拍照开关
    private String screenoff_animate_type;//灭屏动画
    private String support_device_log;//清除log
    private String car_warning;//本车检测
    private String collision_level;//碰撞灵敏度等级
    /**
     * The six adas fields match HisiAdasAttr name for name.
     */
    private String adas_on;//ADAS开关
    private String adas_limber_crash;//车距监控
    private String adas_people_crash;//行人碰撞
    private String adas_lane_departure;//偏离车道
    private String adas_limber_launch;//车距提示
    private String adas_environment_lable;//紧急打滑
    private String edog_ratelimit_enable;//限速报警开关
    private String edog_roadconditions_enable;//路况报警
    private String motor_default_position;//转向电机方向
    private String splittime;//分段时间
    /**
     * Holds front and back entries of one shared type, and is null until set.
     */
    private VideoFormat video_format;//视频格式
    private String ar_navigation;//AR导航
    /**
     * Nested group for boot and power-off audio, null until set.
     */
    private VoicePrompt voice_prompt;//语音提示

    /**
     * Accessors are ordered by property name rather than by field order, so search by name to find
     * a pair.
     */
    public String getAdas_environment_lable() {
        return adas_environment_lable;
    }

    public String getAdas_lane_departure() {
        return adas_lane_departure;
    }

    public String getAdas_limber_crash() {
        return adas_limber_crash;
    }

    public String getAdas_limber_launch() {
        return adas_limber_launch;
    }

    public String getAdas_on() {
        return adas_on;
    }

    public String getAdas_people_crash() {
        return adas_people_crash;
    }

    public String getAr_navigation() {
        return ar_navigation;
    }

    public String getAudioin_mute() {
        return audioin_mute;
    }

    public String getBacksensorrec() {
        return backsensorrec;
    }

    public String getBlemode() {
        return blemode;
    }

    public String getBootmusic() {
        return bootmusic;
    }

    public String getCar_warning() {
        return car_warning;
    }

    public String getCollision_level() {
        return collision_level;
    }

    public String getDateformat() {
        return dateformat;
    }

    public String getEdog_on() {
        return edog_on;
    }

    public String getEdog_photo_enable() {
        return edog_photo_enable;
    }

    public String getEdog_ratelimit_enable() {
        return edog_ratelimit_enable;
    }

    public String getEdog_roadconditions_enable() {
        return edog_roadconditions_enable;
    }

    public String getEnablewifi() {
        return enablewifi;
    }

    public String getGpstime_enable() {
        return gpstime_enable;
    }

    public String getLanguage_default() {
        return language_default;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getLanguage_support() {
        return language_support;
    }

    public String getLapserec_on() {
        return lapserec_on;
    }

    public String getLcdbrightness() {
        return lcdbrightness;
    }

    public String getLogoshowenable() {
        return logoshowenable;
    }

    public String getMotor_default_position() {
        return motor_default_position;
    }

    public String getNetworktime_enable() {
        return networktime_enable;
    }

    /**
     * Bean introspection turns getP1N0enable into the property p1N0enable, with a lower-case p,
     * while the field keeps its upper-case P.
     */
    public String getP1N0enable() {
        return P1N0enable;
    }

    /**
     * The Parking_ getters likewise map to lower-case parking_ property names through bean
     * introspection.
     */
    public String getParking_delaytime() {
        return Parking_delaytime;
    }

    public String getParking_entertime() {
        return Parking_entertime;
    }

    public String getParking_on() {
        return Parking_on;
    }

    public String getParking_threshold() {
        return Parking_threshold;
    }

    public String getRearview() {
        return rearview;
    }

    public String getResolution() {
        return resolution;
    }

    public String getRestrictionboard() {
        return restrictionboard;
    }

    public String getScreenautosleep_time() {
        return screenautosleep_time;
    }

    public String getScreenoff_animate_type() {
        return screenoff_animate_type;
    }

    public String getScreenoff_type() {
        return screenoff_type;
    }

    public String getScreensaver_time() {
        return screensaver_time;
    }

    /**
     * Reads soundcontrol_level, which is declared further down; methods may refer to fields
     * declared later in the class.
     */
    public String getSoundcontrol_level() {
        return soundcontrol_level;
    }

    public String getSoundenable() {
        return soundenable;
    }

    public String getSpeed_unit() {
        return speed_unit;
    }

    public String getSplittime() {
        return splittime;
    }

    public String getSupportStopRecord4G() {
        return supportStopRecord4G;
    }

    public String getSupport_device_log() {
        return support_device_log;
    }

    public String getSupport_take_photo_4g() {
        return support_take_photo_4g;
    }

    public String getSystime() {
        return systime;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Returns the nested object itself, so changes made through it are seen by this menu.
     */
    public VideoFormat getVideo_format() {
        return video_format;
    }

    public String getVideoencode() {
        return videoencode;
    }

    public VoicePrompt getVoice_prompt() {
        return voice_prompt;
    }

    /**
     * Voicecontrolenable and soundenable are separate switches, each read and set on its own.
     */
    public String getVoicecontrolenable() {
        return voicecontrolenable;
    }

    public String getVolume() {
        return volume;
    }

    public String getWatermark_on() {
        return watermark_on;
    }

    public String getWdr_enable() {
        return wdr_enable;
    }

    public String getWifibootenable() {
        return wifibootenable;
    }

    /**
     * Setters replace the stored value as given, null and empty strings included.
     */
    public void setAdas_environment_lable(String adas_environment_lable) {
        this.adas_environment_lable = adas_environment_lable;
    }

    public void setAdas_lane_departure(String adas_lane_departure) {
        this.adas_lane_departure = adas_lane_departure;
    }

    public void setAdas_limber_crash(String adas_limber_crash) {
        this.adas_limber_crash = adas_limber_crash;
    }

    public void setAdas_limber_launch(String adas_limber_launch) {
        this.adas_limber_launch = adas_limber_launch;
    }

    public void setAdas_on(String adas_on) {
        this.adas_on = adas_on;
    }

    public void setAdas_people_crash(String adas_people_crash) {
        this.adas_people_crash = adas_people_crash;
    }

    public void setAr_navigation(String ar_navigation) {
        this.ar_navigation = ar_navigation;
    }

    public void setAudioin_mute(String audioin_mute) {
        this.audioin_mute = audioin_mute;
    }

    public void setBacksensorrec(String backsensorrec) {
        this.backsensorrec = backsensorrec;
    }

    public void setBlemode(String blemode) {
        this.blemode = blemode;
    }

    public void setBootmusic(String bootmusic) {
        this.bootmusic = bootmusic;
    }

    public void setCar_warning(String car_warning) {
        this.car_warning = car_warning;
    }

    public void setCollision_level(String collision_level) {
        this.collision_level = collision_level;
    }

    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }

    public void setEdog_on(String edog_on) {
        this.edog_on = edog_on;
    }

    public void setEdog_photo_enable(String edog_photo_enable) {
        this.edog_photo_enable = edog_photo_enable;
    }

    public void setEdog_ratelimit_enable(String edog_ratelimit_enable) {
        this.edog_ratelimit_enable = edog_ratelimit_enable;
    }

    public void setEdog_roadconditions_enable(String edog_roadconditions_enable) {
        this.edog_roadconditions_enable = edog_roadconditions_enable;
    }

    public void setEnablewifi(String enablewifi) {
        this.enablewifi = enablewifi;
    }

    public void setGpstime_enable(String gpstime_enable) {
        this.gpstime_enable = gpstime_enable;
    }

    public void setLanguage_default(String language_default) {
        this.language_default = language_default;
    }

    /**
     * Keeps the caller's array, so later writes to it show through getLanguage_support.
     */
    public void setLanguage_support(String[] language_support) {
        this.language_support = language_support;
    }

    public void setLapserec_on(String lapserec_on) {
        this.lapserec_on = lapserec_on;
    }

    public void setLcdbrightness(String lcdbrightness) {
        this.lcdbrightness = lcdbrightness;
    }

    public void setLogoshowenable(String logoshowenable) {
        this.logoshowenable = logoshowenable;
    }

    public void setMotor_default_position(String motor_default_position) {
        this.motor_default_position = motor_default_position;
    }

    public void setNetworktime_enable(String networktime_enable) {
        this.networktime_enable = networktime_enable;
    }

    /**
     * The lower-case parameter does not shadow the upper-case field, so the bare assignment
     * reaches the field.
     */
    public void setP1N0enable(String p1N0enable) {
        P1N0enable = p1N0enable;
    }

    public void setParking_delaytime(String parking_delaytime) {
        Parking_delaytime = parking_delaytime;
    }

    public void setParking_entertime(String parking_entertime) {
        Parking_entertime = parking_entertime;
    }

    public void setParking_on(String parking_on) {
        Parking_on = parking_on;
    }

    public void setParking_threshold(String parking_threshold) {
        Parking_threshold = parking_threshold;
    }

    public void setRearview(String rearview) {
        this.rearview = rearview;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setRestrictionboard(String restrictionboard) {
        this.restrictionboard = restrictionboard;
    }

    public void setScreenautosleep_time(String screenautosleep_time) {
        this.screenautosleep_time = screenautosleep_time;
    }

    public void setScreenoff_animate_type(String screenoff_animate_type) {
        this.screenoff_animate_type = screenoff_animate_type;
    }

    public void setScreenoff_type(String screenoff_type) {
        this.screenoff_type = screenoff_type;
    }

    public void setScreensaver_time(String screensaver_time) {
        this.screensaver_time = screensaver_time;
    }

    /**
     * Sets the field declared after the inner classes; where a field sits in the class body does
     * not affect access.
     */
    public void setSoundcontrol_level(String soundcontrol_level) {
        this.soundcontrol_level = soundcontrol_level;
    }

    public void setSoundenable(String soundenable) {
        this.soundenable = soundenable;
    }

    public void setSpeed_unit(String speed_unit) {
        this.speed_unit = speed_unit;
    }

    public void setSplittime(String splittime) {
        this.splittime = splittime;
    }

    public void setSupportStopRecord4G(String supportStopRecord4G) {
        this.supportStopRecord4G = supportStopRecord4G;
    }

    public void setSupport_device_log(String support_device_log) {
        this.support_device_log = support_device_log;
    }

    public void setSupport_take_photo_4g(String support_take_photo_4g) {
        this.support_take_photo_4g = support_take_photo_4g;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Stores the reference given. A VideoFormat can only be made through an existing HisiMenu, as
     * in menu.new VideoFormat().
     */
    public void setVideo_format(VideoFormat video_format) {
        this.video_format = video_format;
    }

    public void setVideoencode(String videoencode) {
        this.videoencode = videoencode;
    }

    public void setVoice_prompt(VoicePrompt voice_prompt) {
        this.voice_prompt = voice_prompt;
    }

    public void setVoicecontrolenable(String voicecontrolenable) {
        this.voicecontrolenable = voicecontrolenable;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setWatermark_on(String watermark_on) {
        this.watermark_on = watermark_on;
    }

    public void setWdr_enable(String wdr_enable) {
        this.wdr_enable = wdr_enable;
    }

    public void setWifibootenable(String wifibootenable) {
        this.wifibootenable = wifibootenable;
    }


    /**
     * Non-static inner class: the compiler adds the enclosing HisiMenu as a hidden constructor
     * parameter, so no instance exists without one.
     */
    public class VideoFormat {
        /**
         * Front and back share the Front type, so both entries carry the same two arrays, h264 and
         * hevc.
         */
        private Front front;
        private Front back;

        public Front getBack() {
            return back;
        }

        public Front getFront() {
            return front;
        }

        /**
         * Either side may be set alone; the other stays null.
         */
        public void setBack(Front back) {
            this.back = back;
        }

        public void setFront(Front front) {
            this.front = front;
        }


        /**
         * Inner to VideoFormat, so an instance needs an enclosing VideoFormat, which in turn needs
         * a HisiMenu.
         */
        public class Front {
            /**
             * Each array holds text entries for one codec. No order or size is imposed here.
             */
            private String[] h264;
            private String[] hevc;

            /**
             * Returns the array itself, so writes into it change this Front.
             */
            public String[] getH264() {
                return h264;
            }

            public String[] getHevc() {
                return hevc;
            }

            public void setH264(String[] h264) {
                this.h264 = h264;
            }

            public void setHevc(String[] hevc) {
                this.hevc = hevc;
            }


        }
    }

    /**
     * Declared after the inner classes, but it belongs to HisiMenu like the fields above;
     * getSoundcontrol_level and setSoundcontrol_level use it.
     */
    private String soundcontrol_level;//语音等级

    /**
     * Non-static inner class, so a VoicePrompt also needs an enclosing HisiMenu instance.
     */
    public class VoicePrompt {
        /**
         * The enable flags and texts are independent strings; nothing here ties a text to its
         * flag.
         */
        private String boot_audio_enable;
        private String boot_audio_text;
        private String poweroff_audio_enable;
        private String poweroff_audio_text;

        public String getBoot_audio_enable() {
            return boot_audio_enable;
        }

        public String getBoot_audio_text() {
            return boot_audio_text;
        }

        public String getPoweroff_audio_enable() {
            return poweroff_audio_enable;
        }

        public String getPoweroff_audio_text() {
            return poweroff_audio_text;
        }


        public void setBoot_audio_enable(String boot_audio_enable) {
            this.boot_audio_enable = boot_audio_enable;
        }

        public void setBoot_audio_text(String boot_audio_text) {
            this.boot_audio_text = boot_audio_text;
        }

        public void setPoweroff_audio_enable(String poweroff_audio_enable) {
            this.poweroff_audio_enable = poweroff_audio_enable;
        }

        public void setPoweroff_audio_text(String poweroff_audio_text) {
            this.poweroff_audio_text = poweroff_audio_text;
        }

    }
}
