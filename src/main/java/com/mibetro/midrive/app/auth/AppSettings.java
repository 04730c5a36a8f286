/*
 * Stores app-level flags and choices as fixed keys in the AppPreferences file named
 * START_PREF_NAME, kept apart from the default file: guide shown, play on mobile network, feed
 * boards, video quality, cloud gallery tips and travel position. Each getter supplies its own
 * default: false for flags, 0 for ints and an empty string for the boards. Each setter writes
 * through AppPreferences right away.
 */
package com.mibetro.midrive.app.auth;

public class AppSettings {

    /**
     * This class never reads or writes this public key itself; callers use it with AppPreferences
     * directly.
     */
    public static final String TOKEN_KEY = "pref_user_token";

    private final static String GUIDE_SHOWN_KEY = "pref_app_guide";
    private final static String MOBILE_PLAY_KEY = "video_play_on_mobile_network";
    private final static String FEED_BOARDS_KEY = "key_feed_boards";
    private final static String VIDEO_QUALITY_KEY = "feed_video_quality";
    private final static String CLOUD_TIPS_KEY = "cloud_gallery_tips";
    private final static String TRAVEL_POS_KEY = "browse_travel_pos";

    private static class InstanceHolder {
        private static final AppSettings INSTANCE = new AppSettings();
    }

    public static AppSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The Boolean is unboxed for putBoolean, so null must not be passed.
     */
    public void setGuideShown(Boolean isShown) {
        AppPreferences.getInstance().putBoolean(AppPreferences.START_PREF_NAME, GUIDE_SHOWN_KEY, isShown);
    }

    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        AppPreferences.getInstance().putBoolean(AppPreferences.START_PREF_NAME, MOBILE_PLAY_KEY, playOnMobileNetwork);
    }

    /**
     * Returns the raw string stored by setFeedBoards, or an empty string if it was never set.
     */
    public String getFeedBoards() {
        return AppPreferences.getInstance().getString3(AppPreferences.START_PREF_NAME, FEED_BOARDS_KEY, "");
    }

    public boolean isPlayOnMobileNetwork() {
        return AppPreferences.getInstance().getBoolean2(AppPreferences.START_PREF_NAME, MOBILE_PLAY_KEY, false);
    }

    public int getVideoQuality() {
        return AppPreferences.getInstance().getInt3(AppPreferences.START_PREF_NAME, VIDEO_QUALITY_KEY, 0);
    }

    public boolean isCloudGalleryTips() {
        return AppPreferences.getInstance().getBooleanOrFalse(AppPreferences.START_PREF_NAME, CLOUD_TIPS_KEY);
    }

    public boolean isGuideShown() {
        return AppPreferences.getInstance().getBoolean2(AppPreferences.START_PREF_NAME, GUIDE_SHOWN_KEY, false);
    }

    public void setVideoQuality(int video_quality) {
        AppPreferences.getInstance().putInt(AppPreferences.START_PREF_NAME, VIDEO_QUALITY_KEY, video_quality);
    }

    public void setFeedBoards(String rs) {
        AppPreferences.getInstance().putString(AppPreferences.START_PREF_NAME, FEED_BOARDS_KEY, rs);
    }

    /**
     * Returns 0 when no position has been saved.
     */
    public int getTravelPos() {
        return AppPreferences.getInstance().getInt3(AppPreferences.START_PREF_NAME, TRAVEL_POS_KEY, 0);
    }

    public void setCloudGalleryTips(boolean isShown) {
        AppPreferences.getInstance().putBoolean(AppPreferences.START_PREF_NAME, CLOUD_TIPS_KEY, isShown);
    }

    public void setTravelPos(int pos) {
        AppPreferences.getInstance().putInt(AppPreferences.START_PREF_NAME, TRAVEL_POS_KEY, pos);
    }

}
