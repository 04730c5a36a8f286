package com.mibetro.midrive.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Consumer;
import tv.danmaku.ijk.media.viewer.RsData;

/**
 * Shows the speed and position recorded with a video, at the player's current position. The
 * records come from the video's RS data; a video without them shows nothing.
 */
public class GPSInfoView extends TextView {
    private static final int UPDATE_INTERVAL = 1000;
    private List<RsData> records;
    private VideoPlayerBase player;
    private Object pendingParse;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (records == null || records.isEmpty() || player == null) return;
            int index = (int) Math.min(records.size() - 1, (long) player.getCurrentPosition() * RsData.FPS / 1000);
            RsData.GpsData gps = records.get(Math.max(index, 0)).getGpsData();
            if (gps.getCalibFlag() == RsData.GPS_AVAILABLE) {
                setText(getContext().getString(R.string.midrive_media_rs_panel_current_speed, gps.getSpeed())
                        + "\n" + String.format(Locale.US, "%.6f, %.6f", gps.getNsLatitude() / 1e6, gps.getEwLongitude() / 1e6));
            }
            postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public GPSInfoView(Context context) {
        super(context);
    }

    public GPSInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPSInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDataSource(String videoPath, VideoPlayerBase player) {
        this.player = player;
        records = null;
        setText("");
        removeCallbacks(update);
        final Object token = new Object();
        pendingParse = token;
        RsData.parseRsData(videoPath, new Consumer<List<RsData>>() {
            @Override
            public void accept(List<RsData> list) {
                if (token != pendingParse) return;
                records = list;
                update.run();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(update);
        super.onDetachedFromWindow();
    }
}
