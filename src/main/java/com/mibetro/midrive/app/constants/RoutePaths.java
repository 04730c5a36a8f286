/*
 * Lists the route strings used to open screens. Each is a path whose first segment names a module:
 * /app for core screens, and /app_second or /app_third for the rest. SECOND_APP_MODULE and
 * THIRD_APP_MODULE hold those first segments, so a path and its module constant must stay in step.
 * Two request type ints at the end keep the publish location and label pickers apart.
 */
package com.mibetro.midrive.app.constants;

public class RoutePaths {
    /**
     * Core screens under the /app segment.
     */
    public static final String MAIN_PATH = "/app/main";
    public static final String LOGIN_PATH = "/app/login";
    public static final String GUIDE_PATH = "/app/guide";
    /**
     * Feedback and about sit under app_third, although they are listed among the first entries.
     */
    public static final String FEEDBACK_PATH = "/app_third/feedback";                             //意见反馈
    public static final String ABOUT_PATH = "/app_third/about";                                   //关于
    /**
     * Module name matching the first segment of the /app_second paths below.
     */
    public static final String SECOND_APP_MODULE = "app_second";
    public static final String QRCODE_PATH = "/app_second/qrcode";                                //二维码
    public static final String LOCAL_GALLERY_PATH = "/app_second/localgallery";                   //本地相册
    public static final String PLUGIN_SELECT_PATH = "/app_second/plugin/select";                  //插件选择
    public static final String VIDEO_PLAYER_PATH = "/app_second/videoplayer";                     //视频播放器
    public static final String PHOTO_VIEWER_PATH = "/app_second/photoviewer";                     //图片查看器
    public static final String PUBLISH_PATH = "/app_second/publish";                              //发帖流程页
    public static final String FEED_DETAIL_PATH = "/app_second/feed/detail";                      //帖子详情
    public static final String FEED_PHOTO_PATH = "/app_second/feed/photo";                        //帖子图片
    public static final String FEED_PERSONAL_PATH = "/app_second/feed/personal";                  //个人中心
    public static final String ACCOUNT_MANAGE_PATH = "/app_second/accountManage";                 //账号管理
    public static final String DELAY_UPLOAD_PATH = "/app_second/delayUpload";                     //待上传
    public static final String WHEEL_PATH_PATH = "/app_second/wheelPath";                         //轮迹
    public static final String WHEEL_PATH_DETAIL_PATH = "/app_second/wheelPathDetail";            //轮迹详情
    public static final String WHEEL_PATH_ANIMATE_PATH = "/app_second/wheelPathAnimate";          //轮迹动画
    public static final String MESSAGE_PATH = "/app_second/message";                              //通知
    public static final String MEDAL_PATH = "/app_second/medal";                                  //勋章
    public static final String MEDAL_DETAIL_PATH = "/app_second/medal/detail";                    //勋章详情
    public static final String MEDAL_SHARE_PATH = "/app_second/medal/share";                      //勋章分享
    public static final String EDIT_USER_PATH = "/app_second/edit/user";                          //修改个人信息
    public static final String PARK_MONITOR_PATH = "/app_second/park/monitor";                    //停车监控
    public static final String APP_SETTING_PATH = "/app_second/app/setting";                      //APP设置页面
    public static final String APP_DEBUG_PATH = "/app_second/app/debug";                          //开发者选项页
    /**
     * The car route screen sits under /app, not app_second, although it is listed in this block.
     */
    public static final String CAR_ROUTE_PATH = "/app/carroute";                                  //出车路线
    public static final String APP_DEBUG_RTSP_PATH = "/app_second/app/debug/rtsp";                //开发者rtsp链接输入页
    public static final String MI_INTERNET_PATH = "/app_second/app/mi_internet";                  //米平台页面
    public static final String CUSTOMER_SERVICE_PATH = "/app_second/app/customerService";          //客服页面
    public static final String CLOUD_GALLERY_PATH = "/app_second/cloudGallery";                   //云相册
    public static final String CLOUD_GALLERY_PHOTO_PATH = "/app_second/cloudGallery/photo";       //云相册查看图片
    public static final String CLOUD_GALLERY_VIDEO_PATH = "/app_second/cloudGallery/video";       //云相册查看视频

    /**
     * Module name matching the /app_third segment.
     */
    public static final String THIRD_APP_MODULE = "app_third";
    public static final String USER_RIGHT_PATH = "/app_third/user_right";
    public static final String MSG_SETTING_PATH = "/app_third/msg_setting";
    public static final String AGREEMENT_PATH = "/app_third/agreement";                           //协议页

    public static final String PUBLISH_LOCATION_PATH = "/app_third/publish/location";             //发帖添加位置
    public static final String PUBLISH_LABEL_PATH = "/app_third/publish/label";                   //发帖添加标签
    public static final String PUBLISH_POI_SELECTOR_PATH = "/app_third/publish/poiselector";
    /**
     * Distinct values 1 and 2, so the two publish pickers can be told apart by type.
     */
    public static final int PUBLISH_LOCATION_REQUEST_TYPE = 1;
    public static final int PUBLISH_LABEL_REQUEST_TYPE = 2;
}
