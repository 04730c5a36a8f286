/*
 * Stand-in for the phone's media player (MediaPlayer's native engine): Robolectric's shadow keeps the
 * states, listeners and playback clock, and this one reads what the app plays as a phone does: the
 * file at the path or address, probed with Debian's ffprobe as the app's other players are (through
 * the camera player's stand-in), gives the duration; a source that cannot be read prepares into an
 * error (MEDIA_ERROR_IO). Its playback speed (PlaybackParams) runs the clock faster or slower. It
 * decodes no frames. Registered as a Robolectric shadow in robolectric.properties.
 */
package stub.host;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.selnelor.camplayer.HiCamPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaPlayer.class)
public class ShadowPhoneMediaPlayer extends ShadowMediaPlayer {
    private boolean unreadable;
    private float speed = 1f;
    /** The position where the current run began. */
    private int runFrom;

    @Override
    public void doSetDataSource(DataSource source) {
        HiCamPlayer file = new HiCamPlayer();
        file.setDataSource(ReflectionHelpers.getField(source, "dataSource"));
        try {
            file.prepare();
            unreadable = false;
        } catch (java.io.IOException | InterruptedException e) {
            unreadable = true;
        }
        // an unreadable source is never prepared: its prepareAsync ends in an error
        addMediaInfo(source, new MediaInfo(file.getDuration(), unreadable ? -1 : 0));
        super.doSetDataSource(source);
    }

    @Override
    @Implementation
    protected void prepareAsync() {
        super.prepareAsync();
        if (unreadable) {
            postEvent((player, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }

    /** A copy, as a phone's: a change to it takes effect when it is set. */
    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return new PlaybackParams().setSpeed(speed);
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        boolean running = isReallyPlaying();
        if (running) {
            doStop();
        }
        speed = params.getSpeed();
        if (running) {
            doStart();
        }
    }

    @Override
    public void doStart() {
        runFrom = getCurrentPositionRaw();
        super.doStart();
    }

    @Override
    public int getCurrentPositionRaw() {
        int position = super.getCurrentPositionRaw();
        return isReallyPlaying() ? runFrom + (int) ((position - runFrom) * speed) : position;
    }

    /** While it plays, the next playback event (the end) comes as much sooner or later as the speed says. */
    @Override
    public void postEventDelayed(MediaEvent event, long delay) {
        super.postEventDelayed(event, isReallyPlaying() ? (long) (delay / speed) : delay);
    }
}
