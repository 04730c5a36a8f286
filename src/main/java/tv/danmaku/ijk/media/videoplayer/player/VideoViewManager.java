package tv.danmaku.ijk.media.videoplayer.player;

import java.util.HashMap;
import java.util.Map;

import xyz.doikki.videoplayer.player.VideoViewConfig;

/**
 * The app's player registry: the served VideoViewManager's settings (config, playback on mobile
 * networks, which the served player reads), the players kept by tag (such as the feed's shared
 * player), and whether the one-time "playing on mobile data" notice is still due.
 */
public class VideoViewManager {

    private static final VideoViewManager INSTANCE = new VideoViewManager();

    private final Map<String, VideoView> videoViews = new HashMap<>();
    private boolean playOnMobileNetNeedToast = true;

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    public static void setConfig(VideoViewConfig config) {
        xyz.doikki.videoplayer.player.VideoViewManager.setConfig(config);
    }

    public boolean playOnMobileNetwork() {
        return xyz.doikki.videoplayer.player.VideoViewManager.instance().playOnMobileNetwork();
    }

    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        xyz.doikki.videoplayer.player.VideoViewManager.instance().setPlayOnMobileNetwork(playOnMobileNetwork);
    }

    public boolean isPlayOnMobileNetNeedToast() {
        return playOnMobileNetNeedToast;
    }

    public void setPlayOnMobileNetNeedToast(boolean playOnMobileNetNeedToast) {
        this.playOnMobileNetNeedToast = playOnMobileNetNeedToast;
    }

    public void add(VideoView videoView, String tag) {
        videoViews.put(tag, videoView);
    }

    public VideoView get(String tag) {
        return videoViews.get(tag);
    }
}
