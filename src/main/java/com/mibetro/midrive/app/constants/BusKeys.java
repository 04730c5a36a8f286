/*
 * Names the event channels used with LiveDataBus; a publisher and its observers meet only by
 * passing the same string, so every value must stay distinct and unchanged. BoardFeedFragment, for
 * example, observes FEED_ACTION_LIKE_EVENT with a Feed payload.
 */
package com.mibetro.midrive.app.constants;

import com.mibetro.midrive.base.bus.BusKey;

public class BusKeys extends BusKey {
    public static final String WHEEL_PATH_DEVICE_TYPE_KEY = "wheel_path_deviceType";

    /**
     * Feed action events; observers of the like event ask for a Feed, as BoardFeedFragment does,
     * so a publisher has to send that type.
     */
    public static final String FEED_ACTION_DELETE_EVENT = "user_feed_action_delete";
    public static final String FEED_ACTION_LIKE_EVENT = "user_feed_action_like";
    public static final String FEED_ACTION_SHARE_EVENT = "user_feed_action_share";
    public static final String FEED_ACTION_VIEW_EVENT = "user_feed_action_view";
    public static final String WECHAT_LOGIN_SUCCESS_EVENT = "wechat_login_success";
    public static final String USER_LOGIN_IN_EVENT = "user_login_in";
    public static final String USER_LOGIN_OUT_EVENT = "user_login_out";
    public static final String COMMUNITY_RESELECTED_EVENT = "community_reselected";
    public static final String NOTIFY_MSG_COUNT_UPDATE_EVENT = "notify_msg_count_update";
    public static final String NOTIFY_MSG_COUNT_READ_EVENT = "notify_msg_count_read";
    public static final String NOTIFY_MSG_COUNT_INCREASED_EVENT = "notify_msg_count_increased";
    public static final String APP_CONFIG_COMPLETE_EVENT = "app_config_complete";
    public static final String APP_ACCOUNT_REMOVE_EVENT = "app_account_remove";
    public static final String APP_LOGIN_EXPIRED_EVENT = "app_login_expired";
    public static final String NOTIFY_WHEEL_PATH_HEAD_OR_LIST_EVENT = "notify_wheel_path_head_or_list";
    public static final String LABEL_SELECT_EVENT = "label_select";
    public static final String NET_STATUS_CHANGE_EVENT = "net_status_change";
    public static final String CLOUD_GALLERY_SUCCESS_EVENT = "cloud_gallery_success";
    public static final String CLOUD_GALLERY_PICTURE_DOWNLOAD_SUCCESS_EVENT = "cloud_gallery_picture_download_success";
}
