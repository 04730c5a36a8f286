/*
 * Base activity that runs permission requests with rationale and "denied" dialogs, combines
 * location permission with the location-services check, and defers callbacks until the activity is
 * visible. Every callback goes through runWhenVisible, which posts it to the handler: it runs at
 * once if the lifecycle is STARTED or RESUMED, and otherwise waits in a queue that
 * runPendingCallbacks drains after onStart and onResume. A permission request stores its granted
 * and denied actions in shared fields, which onRequestPermissionsResult consumes and clears, so
 * only one outstanding request is tracked at a time. onCreate also registers an ActivityManager
 * lifecycle observer, and onStop sends a local broadcast with a timestamp when ActivityManager
 * reports the app is in the background.
 */
package com.mibetro.midrive.base.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.fragmentation.SupportActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.util.AppHelper;

import io.reactivex.functions.Action;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CustomActivity extends SupportActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Every request made here uses this code; results with any other code are ignored by
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x01;
    public Handler handler;
    /**
     * Callbacks that arrived while the activity was not visible; they are only added from the
     * handler's posted runnable and drained in runPendingCallbacks.
     */
    private ConcurrentLinkedQueue<Action> pendingCallbacks = new ConcurrentLinkedQueue<Action>();
    /**
     * Set just before ActivityCompat.requestPermissions and cleared once the result is handled; a
     * second request made before the first result arrives overwrites both fields.
     */
    private Action grantedCallback;
    private Action deniedCallback;
    /**
     * Counts consecutive requestLocationPermission calls that found permission or location
     * services missing; reset to 0 on success and when the third attempt shows the final notice.
     */
    public int deniedCount = 0;

    /**
     * Polls until the queue is empty, catching and printing each exception so one failing callback
     * does not stop the rest. The lifecycle state is not checked again here.
     */
    public void runPendingCallbacks() {
        while (true) {
            Action callback = pendingCallbacks.poll();
            if (callback == null) {
                return;
            }
            try {
                callback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showSnackRes(@StringRes int resIdMessage) {
        showSnack(getString(resIdMessage));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any runWhenVisible call, since every callback is posted through it.
        handler = new ActivityHandler(this);
        getLifecycle().addObserver(ActivityManager.getInstance().createLifecycleObserver());
        setColorRes(R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // A null or empty permissions array means the request was interrupted and is treated
            // as a cancellation.
            if (permissions == null || permissions.length <= 0) {
                runWhenVisible(deniedCallback);
                grantedCallback = null;
                deniedCallback = null;
                return;
            }
            // grantResults is read by the same index as permissions, so each result must pair with
            // the permission at that position.
            List<String> denied = new ArrayList<>();
            if (permissions != null && permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permissions[i]);
                    }
                }
            }
            // Runs the granted callback only when every requested permission came back granted.
            if (denied.size() <= 0) {
                runWhenVisible(grantedCallback);
                grantedCallback = null;
                deniedCallback = null;
            } else {
                // Lists only the denied permissions; permissions that share a label appear once.
                String permissionNames = getPermissionLabels(denied);
                String title = getString(R.string.permission_denied_title, permissionNames);
                String content = getString(R.string.permission_denied_messege, permissionNames);

                MessageDialog dialog = new MessageDialog(this);
                dialog.setTitleText(title);
                dialog.setMessageGravity(content, Gravity.START | Gravity.TOP);
                dialog.setCancelable(false);
                dialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel runs the denied callback (still deferred until visible) and then
                        // clears both stored callbacks.
                        if (deniedCallback != null) {
                            runWhenVisible(deniedCallback);
                        }

                        grantedCallback = null;
                        deniedCallback = null;
                    }
                });
                dialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening settings neither runs nor clears the stored callbacks; they stay
                        // set until the next request overwrites them.
                        AppHelper.openAppSettings(CustomActivity.this);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the drain until after onResume returns. onStart posts the same drain, so
        // the later one usually finds the queue empty.
        handler.post(new Runnable() {
            @Override
            public void run() {
                runPendingCallbacks();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                runPendingCallbacks();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked after super.onStop so the lifecycle observer has already seen this stop.
        if (ActivityManager.getInstance().isBackground()) {
            // notify that the app went to background
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.mibetro.midrive.activity.allbackground")
                    .putExtra("back_ground_time", System.currentTimeMillis()));
        }
    }

    /**
     * Colours the status bar.
     */
    public void setColorRes(@ColorRes int colorRes) {
        // Setting this window flag lets the status bar colour set on the next line take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    public boolean shouldShowBackgroundNotice() {
        return false;
    }

    public void showSnack(String message) {
        ToastHelper.getInstance().showMessage(BaseApplication.getAppContext(), message);
    }

    public void runWhenVisible(Action callback) {
        if (callback == null) {
            return;
        }

        // Even when the activity is visible, the callback runs asynchronously on a later turn of
        // the looper, and the state is checked when the posted runnable runs, not at call time. A
        // callback that arrives while the activity is stopped is queued and runs at the next
        // onStart or onResume drain.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED
                        || getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pendingCallbacks.add(callback);
                }
            }
        });
    }

    /**
     * 检查位置权限
     *
     * @param requestRational   申请权限前的说明
     * @param permissionDenied  连续第3次未获得权限时显示的提示
     * @param locationSetDialog 位置信息未打开后提示
     * @param locationGranted   有位置权限
     * @param permissionCancel  取消回调
     */
    public void requestLocationPermission(String requestRational, String permissionDenied, final String locationSetDialog, final Action locationGranted, Action permissionCancel) {
        // Succeeds only when both coarse and fine location are granted and location services are
        // on; any one missing counts as a failed attempt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && AppHelper.isLocationEnabled(this)
        ) {
            runWhenVisible(locationGranted);
            deniedCount = 0;
        } else {
            // Example: the first two failing calls raise the count to 1 and 2 and request
            // permission; the third raises it to 3, shows the permissionDenied notice and resets
            // it to 0, so a fourth call starts a new cycle.
            deniedCount++;
            if (deniedCount < 3) {
                requestPermissionsWithRationale(requestRational, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Granting the permission does not turn on location services, so they are
                        // checked again before the granted action runs.
                        if (!AppHelper.isLocationEnabled(CustomActivity.this)) {
                            MessageDialog messageDialog = new MessageDialog(CustomActivity.this);
                            messageDialog.setMessageText(locationSetDialog);
                            messageDialog.setLeftButton(getString(R.string.cancel), null);
                            messageDialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppHelper.openLocationSettings(CustomActivity.this);
                                }
                            });
                            messageDialog.show();
                        } else {
                            runWhenVisible(locationGranted);
                        }
                    }
                }, permissionCancel, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                deniedCount = 0;
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setMessageText(permissionDenied);
                messageDialog.setSingleButton(getString(R.string.know), null);
                messageDialog.show();
            }
        }
    }

    /**
     * 位置信息
     *
     * @param locationGranted   位置信息已打开时执行
     * @param locationSetDialog 位置信息未打开后提示
     */
    public void runOrPromptSettings(final Action locationGranted, final String locationSetDialog) {
        if (AppHelper.isLocationEnabled(this)) {
            runWhenVisible(locationGranted);
        } else {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(locationSetDialog);
            messageDialog.setLeftButton(getString(R.string.cancel), null);
            messageDialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openLocationSettings(CustomActivity.this);
                }
            });
            messageDialog.show();
        }
    }

    /**
     * 请求权限
     **/
    public void requestPermissionsWithRationale(String rationale, Action granted, Action denied, String... permissions) {
        // A null or empty permission list counts as already granted.
        if (permissions == null || permissions.length <= 0) {
            runWhenVisible(granted);
            return;
        }
        // Only permissions not yet granted are passed on, so the dialogs and the system prompt
        // list just those.
        List<String> denyPermissions = new ArrayList<>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(per);
            }
        }
        if (denyPermissions.size() > 0) {
            showRationaleAndRequest(rationale, granted, denied, denyPermissions);
        } else {
            runWhenVisible(granted);
        }
    }

    /**
     * 请求权限
     **/
    public void requestPermissions(Action granted, Action denied, String... permissions) {
        requestPermissionsWithRationale(null, granted, denied, permissions);
    }

    /**
     * Maps a permission to a user-facing group label; any permission not listed here is returned
     * as its raw name.
     */
    public String getPermissionLabel(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return getString(R.string.permission_name_storage);
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return getString(R.string.permission_name_camera);
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) ||
                Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return getString(R.string.permission_name_location);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission) ||
                Manifest.permission.CALL_PHONE.equals(permission) ||
                Manifest.permission.READ_CALL_LOG.equals(permission) ||
                Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            return getString(R.string.permission_name_phone);
        } else if (Manifest.permission.READ_CONTACTS.equals(permission) ||
                Manifest.permission.WRITE_CONTACTS.equals(permission) ||
                Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            return getString(R.string.permission_name_contacts);
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return getString(R.string.permission_name_record_audio);
        }

        return permission;
    }

    public String getPermissionLabels(List<String> permissions) {
        // Keyed by label so permissions sharing a label merge, e.g. coarse and fine location yield
        // one location label. HashMap iteration order is unspecified, so labels may be joined in a
        // different order than given. A null or empty list returns null.
        Map<String, String> map = new HashMap<>();
        if (permissions != null && permissions.size() > 0) {
            for (String permission : permissions) {
                map.put(getPermissionLabel(permission), permission);
            }

            StringBuilder sb = new StringBuilder();
            for (String label : map.keySet()) {
                if (sb.length() <= 0) {
                    sb.append(label);
                } else {
                    sb.append(", ").append(label);
                }
            }

            return sb.toString();
        }

        return null;
    }

    private void showRationaleAndRequest(String rationale, Action granted, Action denied, List<String> permissions) {
        List<String> requestRequired = new ArrayList<>();
        for (String permission : permissions) {
            // shouldShowRequestPermissionRationale is true only for permissions the user denied
            // before without blocking further prompts; only those are named in the default
            // rationale text, while the request itself covers all missing permissions.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                requestRequired.add(permission);
            }
        }

        if (requestRequired.size() > 0) {
            // A non-empty caller rationale replaces the default text.
            String content = TextUtils.isEmpty(rationale) ? getString(R.string.permission_rationale, getPermissionLabels(requestRequired)) : rationale;

            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(content);
            dialog.setCancelable(false);
            dialog.setLeftButton(getString(R.string.cancel), denied == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runWhenVisible(denied);
                }
            });
            dialog.setRightButton(getString(R.string.permission_query), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callbacks are stored only when the user proceeds; the cancel button runs
                    // the denied callback directly and leaves the stored fields unchanged.
                    grantedCallback = granted;
                    deniedCallback = denied;
                    ActivityCompat.requestPermissions(CustomActivity.this, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_PERMISSIONS);
                }
            });

            dialog.show();
        } else {
            // With no rationale needed (a first request, or further prompts blocked), the system
            // prompt is shown straight away; if prompts are blocked the system answers with a
            // denial, and the result handler then shows the settings dialog.
            grantedCallback = granted;
            deniedCallback = denied;

            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Same weak-reference pattern as the fragment handler; messages are dropped once the activity
     * is collected or finishing.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<CustomActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                CustomActivity activity = activityRef.get();

                if (activity != null && !activity.isFinishing()) {
                    activity.handleMessage(msg);
                }
            }
        }

        private ActivityHandler(CustomActivity activity) {
            activityRef = new WeakReference<CustomActivity>(activity);
        }
    }

    /**
     * No-op by default; subclasses override it to receive messages sent to the handler.
     */
    public void handleMessage(Message msg) {
    }
}
