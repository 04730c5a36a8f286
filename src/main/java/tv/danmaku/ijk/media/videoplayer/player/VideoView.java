package tv.danmaku.ijk.media.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

import java.util.List;

import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;
import xyz.doikki.videoplayer.ijk.IjkPlayer;
import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.BaseVideoView;

/**
 * The served player view (BaseVideoView) with the app's additions: the RS overlay (speed, angles
 * and road marks drawn over the video from its RS data, kept in step with the playback position
 * and speed) and the choice of hardware decoding for HEVC videos.
 */
public class VideoView<P extends AbstractPlayer> extends BaseVideoView<P> {

    private RsView rsView;
    private boolean enableMediaCodec;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null removes the overlay of an earlier video.
     */
    public void setRsData(List<RsData> rsData) {
        if (rsData == null) {
            if (rsView != null) {
                rsView.destroy();
                rsView.setVisibility(GONE);
            }
            return;
        }
        if (rsView == null) {
            rsView = new RsView(getContext());
            rsView.setPlayer(this);
            addView(rsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        rsView.setSpeed(getSpeed());
        rsView.setRsData(rsData);
    }

    public void openRs() {
        if (rsView != null) {
            rsView.setVisibility(VISIBLE);
            rsView.play();
        }
    }

    public void setEnableMediaCodec(boolean enableMediaCodec) {
        this.enableMediaCodec = enableMediaCodec;
    }

    @Override
    protected void setInitOptions() {
        super.setInitOptions();
        if (mMediaPlayer instanceof IjkPlayer) {
            ((IjkPlayer) mMediaPlayer).setEnableMediaCodec(enableMediaCodec);
        }
    }

    @Override
    public void seekTo(long pos) {
        super.seekTo(pos);
        if (rsView != null) {
            rsView.seekTo(pos);
        }
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        if (rsView != null) {
            rsView.setSpeed(speed);
        }
    }

    @Override
    public void release() {
        super.release();
        if (rsView != null) {
            rsView.destroy();
        }
    }
}
