/*
 * Keeps screen recording state for the whole process in static fields and passes commands to a
 * ScreenRecordService once setService has supplied one. Until then, and below Lollipop where
 * MediaProjection does not exist, the methods that use the service do nothing or return null or
 * false. Starting without a ready projection opens a system capture-consent screen. The caller's
 * onActivityResult must pass that result to onScreenCaptureResult to begin recording. Listeners
 * get record events through the notify methods, and release drops both the service and every
 * listener.
 */
package com.mibetro.midrive.app.mine.travel.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.ScreenRecordService;

import java.util.ArrayList;
import java.util.List;

public class ScreenRecordManager {

    /**
     * Shared by every screen that registers. addListener rejects null and duplicates, so each
     * listener gets each event once.
     */
    private static List<ScreenRecordListener> listeners = new ArrayList<>();

    private static ScreenRecordService service;

    /**
     * Changed only through setRecording and kept apart from the service's own state;
     * isServiceRecording asks the service instead.
     */
    public static boolean recording = false;

    public static void setService(ScreenRecordService service) {
        ScreenRecordManager.service = service;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void requestScreenCapture(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager != null) {
            Intent intent = manager.createScreenCaptureIntent();
            PackageManager packageManager = activity.getPackageManager();
            // The consent screen opens only when some activity can handle the capture intent.
            // Otherwise the user gets a short message, where startActivityForResult would throw
            // ActivityNotFoundException.
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                Toast.makeText(activity, R.string.wheel_path_can_not_record, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String getOutputPath() {
        if (isSdkSupported() && service != null) {
            return service.getOutputPath();
        }
        return null;
    }

    public static ScreenRecordService getService() {
        return service;
    }

    public static boolean isServiceRecording() {
        if (isSdkSupported() && service != null) {
            return service.isRecording();
        }
        return false;
    }

    public static boolean isRecording() {
        return recording;
    }

    /**
     * Lollipop is the first API level with MediaProjectionManager, so every service call is gated
     * on this check.
     */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void notifyRecordStop() {
        if (listeners.size() > 0) {
            // Listeners are called in the order they were added, on the caller's thread.
            for (ScreenRecordListener listener : listeners) {
                listener.onRecordStop();
            }
        }
    }

    public static void notifyRecordPause() {
        if (listeners.size() > 0) {
            for (ScreenRecordListener listener : listeners) {
                listener.onRecordPause();
            }
        }
    }

    public static void notifyRecordStart() {
        if (listeners.size() > 0) {
            for (ScreenRecordListener listener : listeners) {
                listener.onRecordStart();
            }
        }
    }

    public static void startRecordingService() {
        if (isSdkSupported() && service != null) {
            if (!service.isRecording()) {
                service.startRecording();
            }
        }
    }

    /**
     * Only stops a recording that is running; an idle service is left as it is.
     */
    public static void cancelRecording() {
        if (isSdkSupported() && service != null) {
            if (service.isRecording()) {
                service.stopRecording("录制取消");
            }
        }
    }

    /**
     * The projection is stopped before the service reference is cleared. After this, every
     * service-dependent method is a no-op until setService is called again.
     */
    public static void release() {
        if (isSdkSupported() && service != null) {
            service.stopProjection();
            service = null;
        }
        if (listeners != null && listeners.size() > 0) {
            listeners.clear();
        }
    }

    /**
     * On a supported SDK there are three outcomes. With no service, or one already recording,
     * nothing happens. Without a ready projection the user is asked for capture consent, and
     * recording starts later in onScreenCaptureResult. Otherwise recording starts at once.
     */
    public static void toggleRecording(Activity activity, int requestCode){
        if (isSdkSupported()) {
            if (service != null){
                if (!service.isRecording()) {
                    if (!service.isProjectionReady()) {
                        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        if (manager != null) {
                            Intent intent = manager.createScreenCaptureIntent();
                            PackageManager packageManager = activity.getPackageManager();
                            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                activity.startActivityForResult(intent, requestCode);
                            } else {
                                Toast.makeText(activity, R.string.wheel_path_can_not_record, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        service.startRecording();
                    }
                }
            }
        }else {
            Toast.makeText(activity, R.string.phone_can_not_support_record, Toast.LENGTH_SHORT).show();
        }
    }

    public static void pauseService(){
        if (isSdkSupported() && service != null) {
            service.reset();
        }
    }

    /**
     * Removing a listener that was never added, or null, is ignored.
     */
    public static void removeListener(ScreenRecordListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static void notifyRecordFinish(String outputPath) {
        if (listeners.size() > 0) {
            for (ScreenRecordListener listener : listeners) {
                listener.onRecordFinish(outputPath);
            }
        }
    }

    /**
     * Ignored while a recording is running, so a repeated result cannot replace the current
     * projection. Declared to throw Exception, so callers must catch or propagate it.
     */
    public static void onScreenCaptureResult(int resultCode, Intent data) throws Exception {
        if (isSdkSupported() && service != null) {
            if (!service.isRecording()) {
                service.setProjectionResult(resultCode, data);
                service.startRecording();
            }
        }
    }

    public static void setRecording(boolean recording) {
        ScreenRecordManager.recording = recording;
    }

    public static void addListener(ScreenRecordListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public static void notifyRecordInfo(String tip) {
        if (listeners.size() > 0) {
            for (ScreenRecordListener listener : listeners) {
                listener.onRecordInfo(tip);
            }
        }
    }


    /**
     * 录制监听
     */
    public interface ScreenRecordListener {

        void onRecordStart();

        void onRecordInfo(String msg);

        void onRecordStop();

        void onRecordFinish(String msg);

        void onRecordPause();

    }

}
