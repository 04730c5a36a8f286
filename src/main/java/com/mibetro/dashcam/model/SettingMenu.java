package com.mibetro.dashcam.model;

/**
 * Order fixes each ordinal() and the values() order. Inserting or moving a constant shifts every
 * later one, and code keyed on ordinals or iterating values() sees the change.
 */
public enum SettingMenu {

    SCREEN_POWER_DOWN_TIME,//录像结束后，屏幕关闭时间
    WIFI_SETTING_ROUTE,//wifi设置入口
    WIFI_SETTING,//wifi开关
    SET_WIFI_PASSPORT,//设置wifi密码
    GSENSOR_ROUTE,//gsensor设置
    GSENSOR,        //gsensor灵敏度
    VIDEO_QUALITY,
    AUDIO_ROUTE,
    AUDIO,
    VOLUME,
    VOICE_CONTROL_ROUTE,
    VOICE_CONTROL,
    SYSTEMTIME_ROUTE,//时间设置入口
    SYSTEMTIME,
    CAMERA_CALIBRATE,//镜头校准
    SD_STATUS,//SD卡状态
    RESET,//恢复默认配置
    ABOUT,//版本信息
    BOOT_MUSIC,//开机声音
    VIDEO_SETTING,//视频设置原
    VIDEO_CODE_ROUTE,//视频设置编码路由
    VIDEO_CODE,//视频设置编码
    VIDEO_RESOLUTION,
    PARK_MONITORING, //停车监控
    PARK_MONITOR_ENTERTIME_ROUTE,//停车监控时间
    PARK_MONITOR_ENTERTIME,
    PARK_MONITOR_THRESHOLD_ROUTE,//停车监控灵敏度
    PARK_MONITOR_THRESHOLD,
    TIME_LAPSE_ROUTE,//延时录影
    TIME_LAPSE,
    ADAS,
    ADAS_ALERT,//adas报警音量
    ADAS_DISPLAY,//adas显示
    ADAS_LIMBER_LAUNCH,//adas启动提醒
    ADAS_LANE_DEPARTURE,//adas车道偏离
    ADAS_LIMBER_CRASH,//adas前车碰撞
    ADAS_PEDESTRIAN_COLLISION,//adas行人碰撞
    ELECTRONIC_DOG,//电子狗显示设置
    ELECTRONIC_DOG_ALERT,//电子狗限制提醒
    ELECTRONIC_DOG_CACHE_PROVINCE,//电子狗地区设置
    ELECTRONIC_DOG_PHOTO,//电子狗限制拍照
    ELECTRONIC_DOG_RATELIMIT,//电子狗余速提醒
    SD_FORMAT,//格式化SD卡
    P1N_ROUTE, //P-N设置
    P1N , //启动提醒
    REARVIEW,//启动后视镜
    BACKSENSORREC,//后向录像
    ADVANCED_SETTING,//高级设置
    RECORD_TIME,//录像时间
    WDR_ROUTE,
    WDR,
    FATIGUE_DRIVING,//疲劳驾驶
    VOICE_LANGUAGE,
    PARK_MONITORING_ACC,
    SCREEN_BRIGHTLNESS,
    SCREEN_SAVER,
    LOGO_WATER_MARK,
    /**
     * A separate constant from P1N and P1N_ROUTE; it does not replace them.
     */
    P1N_NEW,//启动提醒新版本
    TIME_ZONE,
    SPEED_WATERMARK_ROUTE,
    SPEED_WATERMARK,
    SPEEDUNIT,
    DATEFORMAT,
    WHEELPATH_ENTRANCE,
    AUTO_SYNC_WHEELPATH,//自动同步车轨迹
    SYNC_WHEELPATH_IMMEDIATELY,
    SPEED_LIMIT_LABELS_REMIND,
    ADAS_CAMERA_LENS_CALIBRATION,
    CLOUD_ELECTRONIC_DOG_ROAD_CONDITION,
    CRASH_RESPONSE_STRATEGY,
    PTZ,
    SCREEN_STANDBY_MODE,// 息屏模式
    TURN_ON_OFF_ALERT,// 开关机安全播报
    GET_LOG,// 获取日志
    AR_NAVIGATION, //行车轨迹投屏

    /**
     * SOUNDENABLE, BG_LINE and the GROUP_ constants sit last, apart from the settings above.
     * Adding to this block leaves the earlier ordinals unchanged.
     */
    SOUNDENABLE,
    BG_LINE,
    GROUP_VIDEO,
    GROUP_SYSTEM,
    GROUP_OTHER,
    GROUP_TITLE,
    GROUP_CUSTOMIZATION,
    GROUP_DIVIDER,
    GROUP_INTERCONNECTION,
}
