/*
 * Drives an overlay that asks the camera to record a short clip, then downloads that clip and
 * offers to play it. startRecording shows the panel, starts a progress ticker that fires every 400
 * ms and sends a status check. The clip name arrives later through setFileName, which switches the
 * panel to downloading. DownloadCallback results are posted back to the main-looper handler as
 * runnables that call updateState. The state field and the stopped flag are shared by the handler,
 * the runnables, the back-press dialogs and the onStop/onResume hooks, and any result that arrives
 * while stopped or idle is dropped. bind must be called before the panel is used, because most
 * paths read the activity or the presenter.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.DownloadListener;
import app.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.request.CheckStatusRequest;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.VideoPlayerActivity;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShortRecordPanel extends RelativeLayout {
    private static final String TAG = ShortRecordPanel.class.getSimpleName();
    /**
     * Panel states. Apart from the initial value, only updateState and reset assign state.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORD_START = 1;
    private static final int STATE_RECORD_FAIL = 2;
    private static final int STATE_RECORDING = 3;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_DOWNLOAD_FAIL = 5;
    private static final int STATE_DOWNLOAD_SUCCESS = 6;
    /**
     * Message codes for PanelHandler: MSG_PROGRESS carries the tick count in arg1 and
     * MSG_SHOW_FILE carries the clip name in obj.
     */
    private static final int MSG_PROGRESS = 101;
    private static final int MSG_SHOW_FILE = 103;
    private RoundProgressBar progressBar;
    private View progressContainer;
    private ImageView eventResultIcon;
    private View eventBtnContainer;
    private TextView eventLeftBtn;
    private TextView eventRightBtn;
    private ImageView recordIcon, downloadIcon;
    /**
     * Set to true by startRecording and cleared by hidePanel; it is exposed through isRecording.
     */
    private boolean recording;
    /**
     * True while the app is stopped or a stop dialog is open. While it is set, an arriving clip
     * name leaves the panel in STATE_RECORDING instead of downloading, and posted download results
     * are ignored.
     */
    boolean stopped;
    private int state = STATE_IDLE;
    private FlipAnimation recordAnimation, downloadAnimation;
    MainActivity activity;
    private MainLoadPresenterImpl presenter;
    Handler uiHandler;
    /**
     * Timestamp pattern that the name generator inserts into downloaded names that are not under
     * /SD/Share/.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyMMdd-HHmmss");
    private MessageDialog stopDialog;
    private MessageDialog downloadStopDialog;
    /**
     * Clip name received with MSG_SHOW_FILE; startDownload keeps only the part after the last
     * backslash.
     */
    private String recordFileName;
    /**
     * Bar value at the moment the clip name arrived; download progress fills the range from here
     * up to 100.
     */
    int savedProgress;
    private DownloadManager downloadManager;
    /**
     * Set by onSuccess and opened by the view button of the success state.
     */
    File localFile;

    public ShortRecordPanel(Context context) {
        super(context);
        initialize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the layout into this panel itself, so the findViewById calls below resolve
        // against the panel's children.
        View.inflate(getContext(), R.layout.dc_short_record_panel, this);

        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress_bar);
        eventResultIcon = findViewById(R.id.event_result_icon);
        eventBtnContainer = findViewById(R.id.event_btn_container);
        eventLeftBtn = findViewById(R.id.event_left_btn);
        eventRightBtn = findViewById(R.id.event_right_btn);
        recordIcon = findViewById(R.id.progress_record_icon);
        downloadIcon = findViewById(R.id.progress_download_icon);

        // Consumes every touch so that views beneath the panel cannot be touched while it is
        // shown.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Stops the progress ticker, drops a pending clip name, cancels a download whose URL is still
     * set and restores the title to the device info. The fail and success states and reset all run
     * it.
     */
    private void cleanup() {
        uiHandler.removeMessages(MSG_PROGRESS);
        uiHandler.removeMessages(MSG_SHOW_FILE);
        if (!TextUtils.isEmpty(downloadUrl)) {
            downloadManager.cancel(downloadUrl);
        }
        activity.setTitle(activity.getDeviceInfo());
    }

    /**
     * Progress is zeroed before the panel becomes GONE, because setProgress does nothing while the
     * panel is hidden.
     */
    private void hidePanel() {
        recording = false;
        setProgress(0);
        setVisibility(GONE);
        presenter.resetControls();
    }

    /**
     * The handler uses the main looper, so messages and posted runnables run on the UI thread
     * whichever thread sends them.
     */
    private void initialize() {
        uiHandler = new PanelHandler(Looper.getMainLooper());
        downloadManager = new DownloadManager.Builder(getContext()).setNameGenerator(new FileNameGenerator() {
            @Override
            public String generate(String remoteFile) {
                // Files outside /SD/Share/ get a timestamp appended before the extension
                String fileName = remoteFile.substring(remoteFile.indexOf("/SD/"));
                if (!fileName.startsWith("/SD/Share/")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_" + fileNameFormat.format(new Date()) + fileName.substring(fileName.lastIndexOf("."));
                }
                // Keeps the last path segment with its leading slash. For example,
                // .../SD/Share/a.mp4 becomes /a.mp4, while .../SD/Event/b.mp4 becomes /b_ followed
                // by the yyMMdd-HHmmss time and then .mp4.
                fileName = fileName.substring(fileName.lastIndexOf("/"));
                return fileName;
            }
        }).build();
    }

    private void startTransferAnimation() {
        progressContainer.setVisibility(View.VISIBLE);
        // After resetAnimations the record icon is visible, so the first download plays a flip. On
        // a retry the icon is already GONE and the download icon is simply shown.
        if (recordIcon.getVisibility() == View.VISIBLE) {
            float w = DensityUtils.dpToPx(getResources(), 55.f);
            float h = DensityUtils.dpToPx(getResources(), 55.f);
            float x = DensityUtils.dpToPx(getResources(), 55.f);
            float y = DensityUtils.dpToPx(getResources(), 55.f);
            // Two quarter-turns, 0 to -90 and then -90 to 0, with every size argument set to 55dp.
            // The record icon turns away first and the download icon turns in.
            recordAnimation = new FlipAnimation(getContext(), 0, -90, w, h, 5.f, true);
            downloadAnimation = new FlipAnimation(getContext(), -90, 0, x, y, 5.f, false);
            recordAnimation.setDuration(700);
            downloadAnimation.setDuration(700);
            recordAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recordIcon.clearAnimation();
                    recordIcon.setVisibility(GONE);
                    downloadIcon.setVisibility(VISIBLE);
                    downloadIcon.startAnimation(downloadAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            downloadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    downloadIcon.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            recordIcon.startAnimation(recordAnimation);
        } else {
            downloadIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Restores the record-icon look for a new recording and cancels any running flip.
     */
    private void resetAnimations() {
        recordIcon.clearAnimation();
        downloadIcon.clearAnimation();
        recordIcon.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
    }

    public void onResume() {
        // In STATE_RECORD_START, stopped is cleared only when the stop dialog is not open, so a
        // clip name that arrives later starts the download.
        if (state == STATE_RECORD_START) {
            if (stopDialog == null || !stopDialog.isShowing()) {
                stopped = false;
            }
        } else if (state == STATE_RECORDING) {
            if (stopDialog == null || !stopDialog.isShowing()) {
                stopped = false;
                startDownload();
            }
        } else if (state == STATE_DOWNLOAD_FAIL) {
            updateState(STATE_DOWNLOAD_FAIL, 0);
        } else if (state == STATE_RECORD_FAIL) {
            updateState(STATE_RECORD_FAIL, 0);
        }
    }

    public void onStop() {
        if (state == STATE_RECORD_START) {
            stopped = true;
        } else if (state == STATE_DOWNLOADING) {
            stopped = true;
            if (!TextUtils.isEmpty(downloadUrl)) {
                downloadManager.cancel(downloadUrl);
            }
            if (downloadStopDialog == null || !downloadStopDialog.isShowing()) {
                updateState(STATE_DOWNLOAD_FAIL, 0);
            }
        }
    }

    /**
     * Returns true whenever the panel is visible, so the back press never reaches the activity
     * while the panel is shown.
     */
    public boolean handleBackPressed() {
        if (getVisibility() == View.VISIBLE) {
            if (state == STATE_RECORD_START) {
                // Setting stopped holds a clip name that arrives in STATE_RECORDING until the
                // dialog is answered.
                stopped = true;
                stopDialog = new MessageDialog(activity);
                stopDialog.setMessageText(activity.getString(R.string.dc_record_stop));
                stopDialog.setLeftButton(activity.getString(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopped = false;
                        // If the name arrived while the dialog was open, the download was held
                        // back, and it starts here.
                        if (state == STATE_RECORDING) {
                            startDownload();
                        }
                    }
                });
                stopDialog.setRightButton(activity.getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reset();
                    }
                });
                stopDialog.setCancelable(false);
                stopDialog.show();
                return true;
            } else if (state == STATE_DOWNLOADING) {
                // The download is cancelled immediately. The cancel button restarts it from the
                // beginning through startDownload.
                stopped = true;
                if (!TextUtils.isEmpty(downloadUrl)) {
                    downloadManager.cancel(downloadUrl);
                }
                downloadStopDialog = new MessageDialog(getContext());
                downloadStopDialog.setMessageText(activity.getString(R.string.dc_record_download_stop));
                downloadStopDialog.setLeftButton(activity.getString(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopped = false;
                        startDownload();
                    }
                });
                downloadStopDialog.setRightButton(activity.getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reset();
                    }
                });
                downloadStopDialog.setCancelable(false);
                downloadStopDialog.show();
                return true;
            } else {
                // Every other state, including the fail, success and STATE_RECORDING states,
                // closes the panel at once.
                reset();
                return true;
            }
        }
        return false;
    }

    public void startRecording() {
        recording = true;
        stopped = false;
        presenter.operateArea.setVisibility(GONE);
        setVisibility(VISIBLE);
        updateState(STATE_RECORD_START, 0);
        resetAnimations();
        // The first tick, with count 0, is queued with no delay.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_PROGRESS, 0, 0), 0);

        // Only errors matter here, because a success response is ignored and the panel waits for
        // setFileName. onError fails the recording only if the panel is still in
        // STATE_RECORD_START, since a clip name may already have arrived.
        new CheckStatusRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {
                if (state == STATE_RECORD_START) {
                    updateState(STATE_RECORD_FAIL, 0);
                }
            }

            @Override
            public void onResponse(Boolean response) {
            }
        }).sendDefaultRequest();
    }

    public void startDownload() {
        startTransferAnimation();
        stopped = false;
        NetworkUtils.bindToWifiNetwork(activity);
        String fileName = recordFileName;
        String name = fileName.substring(fileName.lastIndexOf("\\") + 1);
        downloadUrl = "http://" + CameraUrls.getDeviceHost(getContext()) + "/SD/Share/" + name;
        downloadManager.download(downloadUrl, null, new DownloadCallback(this), true);
    }

    /**
     * Non-empty while a download runs. The callbacks clear it on cancel, error, no-space and
     * success, and cleanup and onStop cancel only when it is set.
     */
    String downloadUrl;

    public boolean isRecording() {
        return recording;
    }

    public ShortRecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Must run before startRecording, because updateState, the dialogs and the downloads all use
     * the activity and the presenter.
     */
    public void bind(MainActivity activity, MainLoadPresenterImpl presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public ShortRecordPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Assigns state first, so handlers that read state during the view updates already see the new
     * value.
     */
    private void updateState(int s, int progress) {
        state = s;
        switch (state) {
            case STATE_RECORD_START:
            case STATE_RECORDING:
                if (state == STATE_RECORDING) {
                    AppLog.logDebug(TAG, "updateState:" + s);
                }
                progressContainer.setVisibility(View.VISIBLE);
                eventResultIcon.setVisibility(View.GONE);
                eventBtnContainer.setVisibility(View.INVISIBLE);
                activity.setTitle(activity.getString(R.string.dc_recording));
                setProgress(progress);
                break;
            case STATE_RECORD_FAIL:
                AppLog.logDebug(TAG, "updateState:" + s);
                // cleanup runs first, so no queued progress tick can overwrite the fail view.
                cleanup();
                progressContainer.setVisibility(View.GONE);
                eventResultIcon.setVisibility(View.VISIBLE);
                eventResultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_fail);
                eventBtnContainer.setVisibility(View.VISIBLE);
                activity.setTitle(activity.getString(R.string.dc_record_fail));
                eventLeftBtn.setText(R.string.cancel);
                eventLeftBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanel();
                    }
                });
                eventRightBtn.setText(R.string.dc_record_retry);
                eventRightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry restarts the whole flow, including a new status check and a new
                        // ticker.
                        startRecording();
                    }
                });
                break;
            case STATE_DOWNLOADING:
                progressContainer.setVisibility(View.VISIBLE);
                eventResultIcon.setVisibility(View.GONE);
                eventBtnContainer.setVisibility(View.INVISIBLE);
                activity.setTitle(activity.getString(R.string.dc_record_downloading));
                setProgress(progress);
                break;
            case STATE_DOWNLOAD_FAIL:
                AppLog.logDebug(TAG, "updateState:" + s);
                cleanup();
                progressContainer.setVisibility(View.GONE);
                eventResultIcon.setVisibility(View.VISIBLE);
                eventResultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_fail);
                eventBtnContainer.setVisibility(View.VISIBLE);
                activity.setTitle(activity.getString(R.string.download_fail));
                eventLeftBtn.setText(R.string.cancel);
                eventLeftBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanel();
                    }
                });
                eventRightBtn.setText(R.string.dc_record_download_retry);
                eventRightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reuses the stored recordFileName and does not ask the camera
                        // again.
                        startDownload();
                    }
                });
                break;
            case STATE_DOWNLOAD_SUCCESS:
                AppLog.logDebug(TAG, "updateState:" + s);
                cleanup();
                progressContainer.setVisibility(View.GONE);
                eventResultIcon.setVisibility(View.VISIBLE);
                eventResultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success);
                eventBtnContainer.setVisibility(View.VISIBLE);
                activity.setTitle(activity.getString(R.string.dc_record_download_success));
                eventLeftBtn.setText(R.string.dc_record_view);
                eventLeftBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The panel is hidden before the player opens, and localFile supplies its
                        // path.
                        hidePanel();
                        Intent intent = activity.newIntent(VideoPlayerActivity.class);
                        intent.putExtra("local_file", localFile.getAbsolutePath());
                        activity.startActivity(intent);
                    }
                });
                eventRightBtn.setText(R.string.dc_record_back);
                eventRightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanel();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Clamps the value to 0..100, so 130 shows as 100 and -5 as 0. Calls made while the panel is
     * not visible are ignored.
     */
    private void setProgress(int progress) {
        if (getVisibility() == VISIBLE) {
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 100) {
                progress = 100;
            }
            progressBar.setProgress(progress);
        }
    }

    public void reset() {
        stopped = false;
        // The state becomes STATE_IDLE before cleanup, so runnables that are already posted return
        // without acting.
        state = STATE_IDLE;
        cleanup();
        hidePanel();
    }

    /**
     * Safe to call from any thread because it only posts to the main-looper handler. The name is
     * ignored unless the panel is in STATE_RECORD_START.
     */
    public void setFileName(String fileName) {
        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SHOW_FILE, fileName));
    }

    /**
     * Clears downloadUrl on every outcome that ends the download, so cleanup does not cancel it
     * again. UI changes are posted to uiHandler instead of being made here.
     */
    class DownloadCallback extends PanelListener {

        public DownloadCallback(ShortRecordPanel ref) {
            super(ref);
        }

        @Override
        public void onCancel() {
            downloadUrl = null;
        }

        @Override
        public void onExists() {

        }

        @Override
        public void onVerifying() {

        }

        @Override
        public void onNoSpace() {
            // Running out of space also ends in STATE_DOWNLOAD_FAIL, through RecordFailRunnable.
            downloadUrl = null;
            if (isPanelAlive()) {
                uiHandler.post(new RecordFailRunnable(this));
            }
        }

        @Override
        public void onError() {
            downloadUrl = null;
            if (isPanelAlive()) {
                uiHandler.post(new DownloadFailRunnable(this));
            }
        }

        @Override
        public void onProgress(long total, long current) {
            if (isPanelAlive()) {
                uiHandler.post(new ProgressUpdateRunnable(this, total, current));
            }
        }

        @Override
        public void onSuccess(File file) {
            localFile = file;
            downloadUrl = null;
            if (isPanelAlive()) {
                uiHandler.post(new CompleteRunnable(this));
            }
            // Reports only files that are not empty, passing the name, path, size, current time
            // and the activity's device fields.
            if (file.exists() && file.length() > 0) {
                BaseApplication.from(getContext()).onRecordDetail(file.getName(), file.getPath(), (short) 0,
                        file.length(), System.currentTimeMillis(), activity.getChannel(), activity.getModule(), activity.getType(),
                        activity.getDeviceID(), false, 0);
            }
        }
    }

    /**
     * Carries one progress report to the UI thread. Like the other runnables, it drops the result
     * when stopped is set or the panel is idle.
     */
    class ProgressUpdateRunnable implements Runnable {
        final DownloadCallback callback;
        final long total;
        final long downloaded;

        ProgressUpdateRunnable(DownloadCallback callback, long total, long downloaded) {
            this.callback = callback;
            this.total = total;
            this.downloaded = downloaded;
        }

        @Override
        public void run() {
            if (stopped || state == STATE_IDLE) return;
            // Download progress fills the part of the bar left after recording
            if (total <= 0) {
                // When the total is unknown, the bar stays at savedProgress.
                updateState(STATE_DOWNLOADING, savedProgress);
            } else {
                // For example, with savedProgress 40 and 30 of 60 bytes received, the result is 40
                // + 60 * 30 / 60 = 70. The product is computed as a long because downloaded is a
                // long.
                int p = savedProgress + (int) ((100 - savedProgress) * downloaded / total);
                updateState(STATE_DOWNLOADING, p);
            }
        }
    }

    class CompleteRunnable implements Runnable {
        final DownloadCallback callback;

        CompleteRunnable(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Results that arrive after a stop or a reset are discarded.
            if (stopped || state == STATE_IDLE) return;
            updateState(STATE_DOWNLOAD_SUCCESS, 100);
        }
    }

    class DownloadFailRunnable implements Runnable {
        final DownloadCallback callback;

        DownloadFailRunnable(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (stopped || state == STATE_IDLE) return;
            updateState(STATE_DOWNLOAD_FAIL, 0);
        }
    }

    class RecordFailRunnable implements Runnable {
        final DownloadCallback callback;

        RecordFailRunnable(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (stopped || state == STATE_IDLE) return;
            updateState(STATE_DOWNLOAD_FAIL, 0);
        }
    }

    /**
     * Holds the panel weakly; isPanelAlive is true until that referent is cleared.
     */
    public abstract class PanelListener implements DownloadListener {

        private WeakReference<ShortRecordPanel> panelRef;

        public PanelListener(ShortRecordPanel ref) {
            panelRef = new WeakReference<>(ref);
        }

        public boolean isPanelAlive() {
            return panelRef.get() != null;
        }
    }

    public class PanelHandler extends Handler {
        public PanelHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_FILE:
                    AppLog.logDebug(TAG, "showShortRecord mState:" + state);
                    // Names that arrive in any other state are ignored, for example after the
                    // ticker has already failed at count 75.
                    if (state == STATE_RECORD_START) {
                        recordFileName = (String) msg.obj;

                        // Stops the ticker so the bar freezes at its current value.
                        uiHandler.removeMessages(MSG_PROGRESS);

                        // For example, a name that arrives at tick 40 leaves the bar at 40, and
                        // the download then fills 40 to 100.
                        savedProgress = progressBar.getProgress();
                        AppLog.logDebug(TAG, "showShortRecord mStopped:" + stopped);
                        AppLog.logDebug(TAG, "showShortRecord file name:" + recordFileName);
                        if (stopped) {
                            updateState(STATE_RECORDING, savedProgress);
                        } else {
                            updateState(STATE_DOWNLOADING, savedProgress);
                            startDownload();
                        }
                    }
                    break;
                case MSG_PROGRESS:
                    // Recording progress advances every 400 ms; reaching 75 without a file means failure
                    int p = msg.arg1;
                    // Counts 0 to 74 are shown 400 ms apart, so count 75 and the failure arrive 75
                    // × 400 ms = 30 seconds after start.
                    if (p < 75) {
                        updateState(STATE_RECORD_START, p);
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_PROGRESS, msg.arg1 + 1, 0), 400);
                    } else {
                        updateState(STATE_RECORD_FAIL, 0);
                    }
                    break;
            }
        }
    }
}
