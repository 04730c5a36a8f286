package com.mibetro.midrive.base.analytics;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events, handed to the application's analyst (the "mibetro_analyst" meta-data class). Each
 * screen reports its event with a "type" telling which variant happened; OTA events carry the
 * step, firmware version and the device's type, module and channel.
 */
public class Analytics {

    private static void send(String eventId, Map<String, Object> attributes) {
        BaseApplication application = BaseApplication.from(BaseApplication.getAppContext());
        EventTracker analyst = application == null ? null : application.getAnalyst();
        if (analyst != null) {
            analyst.onEvent(eventId, attributes);
        }
    }

    private static void typed(String eventId, String type) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("type", type);
        send(eventId, attributes);
    }

    public static void onEvent(String eventId) {
        send(eventId, new HashMap<String, Object>());
    }

    public static void onFeedLike(String type) { typed("feed_like", type); }

    public static void onFeedShare(String type) { typed("feed_share", type); }

    public static void record(String type) { typed("feed_comment", type); }

    public static void trackLikeClick(String type) { typed("feed_list_like", type); }

    public static void trackCommentClick(String type) { typed("feed_list_comment", type); }

    public static void pageStart(String type) { typed("board_page_start", type); }

    public static void pageEnd(String type) { typed("board_page_end", type); }

    public static void trackStart(String type) { typed("community_play_start", type); }

    public static void trackEnd(String type) { typed("community_play_end", type); }

    public static void reportPlay(String type) { typed("personal_feed_play", type); }

    public static void reportShare(String type) { typed("share", type); }

    public static void report(String type) { typed("wheel_path_search_result", type); }

    public static void reportEvent(String type) { typed("wheel_path_tab", type); }

    public static void reportPathOpen(String type) { typed("wheel_path_open", type); }

    public static void reportWheelPathEvent(String type) { typed("wheel_path_animate", type); }

    public static void trackEvent(String type) { typed("wheel_path_upload", type); }

    /**
     * step "0" when the firmware download starts, "1" when it has finished.
     */
    public static void reportOtaDownload(String step, String version, Object deviceType, Object deviceModule, Object channel) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("step", step);
        attributes.put("version", version);
        attributes.put("deviceType", deviceType);
        attributes.put("deviceModule", deviceModule);
        attributes.put("channel", channel);
        send("ota_download", attributes);
    }
}
