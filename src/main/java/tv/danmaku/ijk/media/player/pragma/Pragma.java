/*
 * Routes log text to an optional callback and declares native FFmpegExec, which takes a command as
 * an array of argument strings.
 */
package tv.danmaku.ijk.media.player.pragma;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class Pragma {
    public static final boolean ENABLE_VERBOSE = false;

    /**
     * Held weakly: the caller must keep its own reference, or print drops messages once the
     * consumer is collected.
     */
    private static WeakReference<Consumer<String>> wLogCallback;

    public native static int FFmpegExec(String[] cmd);

    public static void print(String msg) {
        if (wLogCallback != null && wLogCallback.get() != null) {
            // Exceptions from the callback are printed, not rethrown.
            try {
                wLogCallback.get().accept(msg);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

        }
    }

    public static void setLogCallback(Consumer<String> logCallback){
        if (logCallback != null) {
            wLogCallback = new WeakReference<>(logCallback);
        }else{
            wLogCallback = null;
        }
    }
}
