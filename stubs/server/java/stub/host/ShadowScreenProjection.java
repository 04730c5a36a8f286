/*
 * Stand-in for the phone's screen capture (the system's MediaProjection service): the projection
 * that the user's consent hands the app (Phone.consent) mirrors the screen onto a virtual display
 * of Robolectric's display manager, which feeds the surface the app gives it (its recorder's).
 * Registered as a Robolectric shadow in robolectric.properties.
 */
package stub.host;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class ShadowScreenProjection {
    private Context context;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection projection) {
        this.context = context;
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                  VirtualDisplay.Callback callback, Handler handler) {
        return context.getSystemService(DisplayManager.class).createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
    }

    @Implementation
    protected void stop() {
    }
}
