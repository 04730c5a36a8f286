package com.mibetro.midrive.viewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import tv.danmaku.ijk.media.viewer.VideoSpeedChoiceView;

/**
 * The play controls of the HTTP players: play or pause, a seek bar with the current and total
 * time, full screen in and out, and the speed choice when enabled. It hides itself after the
 * timeout given to show.
 */
public class MediaController extends IMediaController {
    private static final int PROGRESS_INTERVAL = 1000;

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        int getAudioSessionId();

        void restart();

        boolean isPlayStateError();

        boolean isPlayStateComplete();

        void setSpeed(float speed);
    }

    public interface ActivityListener {
        void OnNext();

        void OnBack();

        void OnFullScreen();

        void removeLoading();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerControl player;
    private boolean shown;
    private boolean dragging;
    private View portraitBar;
    private View fullScreenBar;
    private ImageView portraitPlay;
    private ImageView fullScreenPlay;
    private SeekBar portraitSeekBar;
    private SeekBar fullScreenSeekBar;
    private TextView portraitCurrent;
    private TextView fullScreenCurrent;
    private TextView portraitTotal;
    private TextView fullScreenTotal;
    private VideoSpeedChoiceView speedView;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (shown) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        init();
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.midrive_media_controller, this);
        portraitBar = v.findViewById(R.id.p_controller_bar);
        fullScreenBar = v.findViewById(R.id.f_controller_bar);
        portraitPlay = v.findViewById(R.id.iv_play);
        fullScreenPlay = v.findViewById(R.id.f_iv_play);
        portraitSeekBar = v.findViewById(R.id.seekBar);
        fullScreenSeekBar = v.findViewById(R.id.f_seekBar);
        portraitCurrent = v.findViewById(R.id.curr_time);
        fullScreenCurrent = v.findViewById(R.id.f_curr_time);
        portraitTotal = v.findViewById(R.id.total_time);
        fullScreenTotal = v.findViewById(R.id.f_total_time);
        speedView = v.findViewById(R.id.speed_view);

        OnClickListener playListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        };
        portraitPlay.setOnClickListener(playListener);
        fullScreenPlay.setOnClickListener(playListener);
        v.findViewById(R.id.fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityListener != null) activityListener.OnFullScreen();
            }
        });
        OnClickListener backListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityListener != null) activityListener.OnBack();
            }
        };
        v.findViewById(R.id.f_fullscreen).setOnClickListener(backListener);
        v.findViewById(R.id.video_back).setOnClickListener(backListener);

        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (player != null) {
                    player.seekTo((int) ((long) player.getDuration() * seekBar.getProgress() / seekBar.getMax()));
                }
                show(DEFAULT_SHOW_TIMEOUT);
            }
        };
        portraitSeekBar.setOnSeekBarChangeListener(seekListener);
        fullScreenSeekBar.setOnSeekBarChangeListener(seekListener);
        speedView.setSpeedChangeListener(new VideoSpeedChoiceView.SpeedChangeListener() {
            @Override
            public void update(float speed, String speedTxt) {
                if (player != null) player.setSpeed(speed);
            }
        });
        setTouchEnabled(false);
        setFullScreen(true);
    }

    private void togglePlay() {
        if (player == null) return;
        if (player.isPlayStateError() || player.isPlayStateComplete()) {
            player.restart();
        } else if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayPause();
        show(DEFAULT_SHOW_TIMEOUT);
    }

    private void updateProgress() {
        if (player == null || dragging) return;
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        int progress = duration > 0 ? (int) ((long) portraitSeekBar.getMax() * position / duration) : 0;
        portraitSeekBar.setProgress(progress);
        fullScreenSeekBar.setProgress(progress);
        portraitCurrent.setText(formatTime(position));
        fullScreenCurrent.setText(formatTime(position));
        portraitTotal.setText(formatTime(duration));
        fullScreenTotal.setText(formatTime(duration));
    }

    static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePlayPause();
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    @Override
    public void show(int timeout) {
        shown = true;
        setVisibility(VISIBLE);
        updatePlayPause();
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
        handler.removeCallbacks(fadeOut);
        if (timeout != 0) {
            handler.postDelayed(fadeOut, timeout);
        }
    }

    @Override
    public void hide() {
        shown = false;
        setVisibility(GONE);
        handler.removeCallbacks(progressUpdate);
        handler.removeCallbacks(fadeOut);
    }

    @Override
    public void setFullScreen(boolean portrait) {
        portraitBar.setVisibility(portrait ? VISIBLE : GONE);
        fullScreenBar.setVisibility(portrait ? GONE : VISIBLE);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        speedView.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public void updatePlayPause() {
        boolean playing = player != null && player.isPlaying();
        portraitPlay.setImageResource(playing ? R.drawable.midrive_media_controller_pause : R.drawable.midrive_media_controller_play);
        fullScreenPlay.setImageResource(playing ? R.drawable.midrive_media_controller_f_pause : R.drawable.midrive_media_controller_f_play);
    }

    @Override
    public void onPlayStateChanged() {
        updatePlayPause();
        updateProgress();
    }

    @Override
    public void onMediaReady() {
        onPlayStateChanged();
        show(0);
    }

    @Override
    public void release() {
        onPlayStateChanged();
    }
}
