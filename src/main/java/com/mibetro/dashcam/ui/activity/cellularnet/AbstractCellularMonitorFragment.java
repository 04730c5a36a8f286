/*
 * Drives a live 4G monitoring screen for a dash cam. Each resume shows a spinning connecting
 * panel, gets the cached or fetched Wi-Fi public key, loads the device menu and checks stream
 * licensing. It then hands the P2P manager and a property index to a PlayerController, and falls
 * back to a retry panel on any failure. Remote short recording is a request followed by a 3-second
 * polling loop on a main-looper Handler, with the recording state kept in the view model's
 * flagLiveData, which the record button observes. Snapshots chain a trigger request and a
 * file-list request into an Observable consumed by SnapshotObserver, while menu flags loaded in
 * the background decide whether photo and stop-record actions run or an upgrade dialog appears.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.WakeupVideoState;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.request2.FileBrowserRequest;
import com.mibetro.dashcam.request2.SendTrigger;
import com.mibetro.dashcam.request2.GetMenu;
import com.mibetro.dashcam.request2.GetStreamState;
import com.mibetro.dashcam.request2.GetWakeupState;
import com.mibetro.dashcam.request2.ResetOptionRequest;
import com.mibetro.dashcam.request2.WakeupVideoRequest;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.view.DvrStatusView;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public abstract class AbstractCellularMonitorFragment extends BaseFragment implements VideoPlayerCallback {

    /**
     * True between onResume and onPause; connect's success path checks it so a license result that
     * arrives after the fragment paused does not start playback.
     */
    private boolean resumed;

    protected View statusPanel;
    private ImageView statusIcon;
    private TextView statusText;
    /**
     * Set the first time the P2P alert is shown and never cleared, so that alert appears at most
     * once per fragment instance even though connect runs on every resume.
     */
    private boolean dialogShown;
    /**
     * Shared by the P2P alert and the quality tip dialog; each opener dismisses the previous
     * dialog before replacing it, and onStop dismisses whatever is still showing.
     */
    private MessageDialog qualityDialog;

    protected View videoQualityTip;
    protected View takePhotoButton;
    protected View shortRecordButton;
    private TextView recordText;
    private DvrStatusView dvrStatusView;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;

    /**
     * Message id for one record-state poll; its obj carries the recording id returned by
     * WakeupVideoRequest.
     */
    private static final int MSG_POLL = 1;
    /**
     * Created in createView on the main looper, so poll steps run on the UI thread and can update
     * the progress bar directly.
     */
    private Handler handler;


    /**
     * 1、检查设备模式
     * 2、获取wifi公钥，加载菜单，查询流授权
     * 3、未授权则报错
     */
    private Observable<Boolean> prepareLicensedStream() {
        // Only model tier 1 goes through the chain; any other tier yields an immediate error,
        // which connect turns into the retry panel.
        if (DashCamUtils.getModelTier(getMonitorActivity().getPlugin()) == 1) {
            return fetchWifiPublicKey().flatMap(new Function<String, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(String wifiPublicKey) {
                    // Stored in the shared static field so later fetchWifiPublicKey calls,
                    // including the next connect, skip the network request.
                    ApiRequests.wifiPublicKey = wifiPublicKey;
                    // The menu load is subscribed on its own and not awaited; the license query
                    // proceeds alongside it, and the license result alone decides the chain.
                    loadMenu();
                    return queryStreamLicense();
                }
            }).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(Boolean isLicensed) throws Exception {
                    if (isLicensed) {
                        showP2pAlertDialog();
                        return Observable.just(true);
                    }
                    // An unlicensed device gets the activity's dialog as well as an error, so
                    // connect also switches to the retry panel.
                    getMonitorActivity().showNoLicenseDialog();
                    return Observable.error(new Exception("No Stream Licensed"));
                }
            });
        }
        return Observable.error(new Exception("Not support!"));
    }

    private Observable<Boolean> queryStreamLicense() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                // StreamLicenseCallback forwards the boolean answer through this emitter, or turns
                // a failed request into an error.
                GetStreamState getStreamState = new GetStreamState(getContext(), new StreamLicenseCallback(
                        AbstractCellularMonitorFragment.this, e));
                getStreamState.fetch();
            }
        });
    }

    /**
     * Asks the device to start a short recording; a non-empty id marks recording as active and
     * schedules the first state poll 3 seconds later, while an empty id or a request error marks
     * it inactive.
     */
    private void requestShortRecord() {
        showCircleProgress();
        new WakeupVideoRequest(getActivity(), new ResponseListener<String>() {
            @Override
            public void onResponse(String recId) {
                // The response can arrive after the fragment is destroyed; returning early avoids
                // touching its views and handler.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideCircleProgress();

                if (!TextUtils.isEmpty(recId)) {
                    viewModel.flagLiveData.postValue(true);
                    showSnack(R.string.dc_remote_short_record_success);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_POLL, recId), 3000);
                } else {
                    viewModel.flagLiveData.postValue(false);
                    showSnack(R.string.dc_remote_short_record_fail);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                hideCircleProgress();
                viewModel.flagLiveData.postValue(false);
                // Error code -6689 gets the not-ready message; every other code gets the generic
                // failure text.
                if (errorCode == -6689) {
                    showSnack(R.string.dc_remote_short_record_not_ready);
                } else {
                    showSnack(R.string.dc_remote_short_record_fail);
                }
            }
        }).query();
    }

    /**
     * Runs on the looper passed in, the main looper here, and turns each MSG_POLL into one
     * pollRecordState call with the id taken from msg.obj.
     */
    class MonitorHandler extends Handler {

        public MonitorHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_POLL) {
                pollRecordState((String) msg.obj);
            }
        }
    }

    /**
     * One poll step. The loop reschedules itself every 3 seconds until the device reports
     * rec_state "0", a request returns one of three terminal error codes, the fragment is
     * destroyed, or stopRemoteRecording removes the pending message.
     */
    private void pollRecordState(final String recId) {
        // On the first poll of a recording the bar is reset to 0 and shown; later polls leave its
        // value alone.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        new GetWakeupState(getActivity(), new ResponseListener<WakeupVideoState>() {
            @Override
            public void onResponse(WakeupVideoState wakeupVideoState) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                if (wakeupVideoState != null) {
                    // Recording finished: returning here skips the reschedule at the bottom, which
                    // ends the loop.
                    if ("0".equals(wakeupVideoState.getRec_state())) {
                        progressBar.setVisibility(View.GONE);
                        viewModel.flagLiveData.postValue(false);
                        showSnack(R.string.dc_remote_short_record_complete);
                        return;
                    } else if ("1".equals(wakeupVideoState.getRec_state())) {
                        // An unparsable or non-positive time_progress leaves the bar unchanged;
                        // for example "12" sets progress 12, while "abc" or "0" keeps the last
                        // value.
                        int time = 0;
                        try {
                            time = Integer.parseInt(wakeupVideoState.getTime_progress());
                        } catch (Exception e) {
                            //ignore
                        }
                        if (time > 0) {
                            progressBar.setProgress(time);
                        }
                    }
                }
                // Reached for state "1", for any other state and for a null state, so unknown
                // replies keep polling.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_POLL, recId), 3000);
            }

            @Override
            public void onError(int code, String message) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                // These three codes end the loop and clear the recording flag; any other error is
                // treated as passing and retried in 3 seconds.
                if (code == -6689 || code == -6690 || code == -6691) {
                    viewModel.flagLiveData.postValue(false);
                    progressBar.setVisibility(View.GONE);
                    showSnack(R.string.dc_remote_short_record_fail);
                    return;
                }
                handler.sendMessageDelayed(handler.obtainMessage(MSG_POLL, recId), 3000);
            }
        }).sendValue(recId);
    }

    private void showP2pAlertDialog() {
        if (!dialogShown) {
            dialogShown = true;
            if (qualityDialog != null && qualityDialog.isShowing()) {
                qualityDialog.dismiss();
            }
            qualityDialog = new MessageDialog(getContext());
            qualityDialog.setMessageText(getString(R.string.dc_4g_p2p_alert));
            qualityDialog.setSingleButton(getString(R.string.know), null);
            qualityDialog.show();
        }
    }

    /**
     * Shown when the menu flags do not allow an action. The upgrade button reads the stored
     * firmware version for the device, opens the upgrade screen and closes the monitor activity.
     */
    private void showUpgradeDialog() {
        MessageDialog dialog = new MessageDialog(getMonitorActivity());
        dialog.setTitleText(getString(R.string.dc_unavailable));
        dialog.setMessageText(getString(R.string.dc_upgradle_device_software));
        dialog.setLeftButton(getString(R.string.dc_cogitate), null);
        dialog.setRightButton(getString(R.string.dc_upgrade_now), v -> {
            String deviceId = getMonitorActivity().getDevice().getDeviceId();
            String lastFwVersion = DeviceDbService.getInstance(getContext()).findDeviceInfo(deviceId).getFWversion();
            String deviceName = DashCamUtils.getDeviceDisplayName(getMonitorActivity().getDevice());
            DeviceUpgradeActivity.start(getMonitorActivity(), deviceId, deviceName, lastFwVersion);
            getMonitorActivity().finish();
        });
        dialog.show();
    }

    /**
     * On success the pending MSG_POLL is removed, which stops the poll loop, and the flag and bar
     * go back to idle. On failure the recording state is left as it is, so the stop can be tried
     * again.
     */
    private void stopRemoteRecording() {
        showCircleProgress();
        new ResetOptionRequest(_mActivity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                handler.removeMessages(MSG_POLL);
                viewModel.flagLiveData.postValue(false);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                getMonitorActivity().showSnackRes(R.string.dc_remote_short_record_complete);
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                AppLog.logError("sss", "停止录像失败");
                getMonitorActivity().showSnack("停止录像失败");
            }
        }).query();
    }

    @SuppressLint("CheckResult")
    private void initViews(View root) {
        // Model group 4 gets the PTZ layout stub and every other group gets the plain one; the
        // lookups below run after inflation so views inside the chosen stub are in the tree.
        if (DashCamUtils.getModelGroup(getMonitorActivity().getPlugin()) == 4) {
            ViewStub viewStub = root.findViewById(R.id.vs_p2p_ptz_remote_recording);
            viewStub.inflate();
        } else {
            ViewStub viewStub = root.findViewById(R.id.vs_p2p_remote_recording);
            viewStub.inflate();
        }
        statusPanel = root.findViewById(R.id.status_panel);
        statusIcon = root.findViewById(R.id.status_icon);
        statusText = root.findViewById(R.id.status_tx);
        videoQualityTip = root.findViewById(R.id.video_quality_tip);
        shortRecordButton = root.findViewById(R.id.short_record);
        recordText = root.findViewById(R.id.tvRecord);
        dvrStatusView = root.findViewById(R.id.dvr_state);
        progressBar = root.findViewById(R.id.progress);
        takePhotoButton = root.findViewById(R.id.rlTakePhoto);
        dvrStatusView.lockIcons();

        // Sole place the record button's look is set: true shows the stop label, red text and stop
        // background, false restores the short-record label, white text and capture background,
        // whichever callback posted the value.
        viewModel.flagLiveData.observe(getViewLifecycleOwner(), recording -> {
            recordText.setText(recording ? getString(R.string.dc_stop) : getString(R.string.dc_short_record));
            if (recording) {
                AppLog.logDebug("sss", "initView: recording....");
                recordText.setTextColor(Color.parseColor("#ffff6a6a"));
                recordText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dc_ic_remote_stop_record, 0, 0, 0);
                shortRecordButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_bg_stop_record, null));
            } else {
                AppLog.logDebug("sss", "initView: record  end");
                recordText.setTextColor(Color.WHITE);
                recordText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dc_ic_remote_recording, 0, 0, 0);
                shortRecordButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_btn_capture, null));
            }
        });
        videoQualityTip.setOnClickListener(v -> {
            if (qualityDialog != null && qualityDialog.isShowing()) {
                qualityDialog.dismiss();
            }
            qualityDialog = new MessageDialog(getContext());
            qualityDialog.setTitle(R.string.dc_picture_quality_description);
            qualityDialog.setMessageText(getString(R.string.dc_picture_remote_quality_description_detail));
            qualityDialog.setSingleButton(getString(R.string.know), v1 -> qualityDialog.dismiss());
            qualityDialog.show();
        });
        shortRecordButton.setOnClickListener(view -> {
            // A null flag, before any recording was requested, counts as not recording.
            if (viewModel.flagLiveData.getValue() != null && viewModel.flagLiveData.getValue()) {
                //正在录制
                if ("1".equals(stopRecordSupport)) {
                    MessageDialog dialog = new MessageDialog(_mActivity);
                    dialog.setMessageText(getString(R.string.dc_remote_stop_recording));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), v -> {
                        stopRemoteRecording();
                    });
                    dialog.show();
                } else {
                    showUpgradeDialog();
                }
            } else {
                requestShortRecord();
            }
        });
        takePhotoButton.setOnClickListener(view -> {
            // Capture runs only after the storage permission is granted, on an io-to-main
            // Observable whose progress and result SnapshotObserver shows; without menu support
            // "1" the upgrade dialog appears instead.
            if (!TextUtils.isEmpty(takePhotoSupport) && "1".equals(takePhotoSupport)) {
                getMonitorActivity().requestPermissions(() -> captureSnapshot().compose(RxUtils.ioToMainThread()).subscribe(new SnapshotObserver(this)), null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            } else {
                showUpgradeDialog();
            }
        });
    }

    /**
     * Support flags copied from the device menu in loadMenu; both stay null until the menu
     * arrives, and only the value "1" enables the matching action.
     */
    private String takePhotoSupport, stopRecordSupport;

    private PlayerController player;
    /**
     * Scoped to this fragment; its flagLiveData holds whether a remote short recording is running.
     */
    private CellularNetViewModel viewModel;

    /**
     * Returns the key cached in ApiRequests if one is present, otherwise requests one using the
     * device's stored key and the "4G" argument; prepareLicensedStream writes the result back into
     * the cache.
     */
    private Observable<String> fetchWifiPublicKey() {
        String wifiPublicKey = ApiRequests.wifiPublicKey;
        if (wifiPublicKey == null) {
            return ApiRequests.requestWifiPublicKey(getActivity(), getMonitorActivity().getDevice().getWifiPublicKey(), "4G");
        }
        return Observable.just(wifiPublicKey);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_fragment_p2p_monitor, container);
        // The handler and view model must exist before initViews, which observes flagLiveData and
        // whose click handlers reach both.
        handler = new MonitorHandler(Looper.getMainLooper());
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(CellularNetViewModel.class);
        initViews(root);
        // With audio enabled the fragment uses LiveVideoController, otherwise
        // CellularNetPlayerPresenter; both are built with this fragment.
        if (getMonitorActivity().isAudioEnabled()) {
            player = new LiveVideoController(this);
        } else {
            player = new CellularNetPlayerPresenter(this);
        }
        player.attachRenderView(R.id.camera_preview, new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int videoWidth, int videoHeight) {

            }
        });
    }

    @Override
    public boolean onBackPressedSupport() {
        // The player gets the first chance to consume back; otherwise the exit dialog is shown.
        // The method returns true in both cases, so back never falls through.
        if (player != null && player.onBackPressed()) {
            return true;
        }
        getMonitorActivity().showExitDialog();
        return true;
    }

    /**
     * Set by SnapshotObserver.onSubscribe to the latest snapshot subscription, so leaving the view
     * cancels a capture still in flight.
     */
    Disposable disposable;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (player != null) {
            player.pausePlayback();
        }
        dvrStatusView.stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Every resume reconnects from scratch, with the license check first and then playback,
        // while the connecting panel is shown.
        connect();
        if (player != null) {
            player.resumePlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (qualityDialog != null && qualityDialog.isShowing()) {
            qualityDialog.dismiss();
        }
        if (player != null) {
            player.stopPlayback();
        }
        dvrStatusView.reset();
    }

    @SuppressLint("CheckResult")
    protected void loadMenu() {
        Observable.create(new ObservableOnSubscribe<HisiMenu>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<HisiMenu> emitter) throws Exception {
                        new GetMenu(requireContext(), new ResponseListener<HisiMenu>() {
                            @Override
                            public void onResponse(HisiMenu hisiMenu) {
                                if (hisiMenu != null) {
                                    emitter.onNext(hisiMenu);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception("menu is null"));
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                emitter.onError(new Exception(message));
                            }
                        }).fetch();
                    }
                }).compose(RxUtils.ioToMainThread())
                .subscribe(hisiMenu -> {
                    onMenuLoaded(hisiMenu);
                    takePhotoSupport = hisiMenu.getSupport_take_photo_4g();
                    stopRecordSupport = hisiMenu.getSupportStopRecord4G();
                }, (Consumer<Throwable>) error -> {
                    getMonitorActivity().showSnack(error.getMessage());
                });
    }

    /**
     * Subclass hook called with each successfully loaded menu, before the support flags are
     * updated.
     */
    public abstract void onMenuLoaded(HisiMenu hisiMenu);

    /**
     * Assumes the host is a P2PMonitorActivity; yields null when the fragment has no activity,
     * which setLoading guards against.
     */
    protected P2PMonitorActivity getMonitorActivity() {
        return (P2PMonitorActivity) getActivity();
    }

    @Override
    public void onPaused() {
    }

    /**
     * Handled the same way as a player error: the player is given a back press and the retry panel
     * is offered, and tapping it runs connect again.
     */
    @Override
    public void onPlayerReady() {
        if (player != null) {
            player.onBackPressed();
        }
        showRetry(v -> {
            connect();
        });
    }

    @Override
    public void onPlayerError() {
        if (player != null) {
            player.onBackPressed();
        }
        showRetry(v -> {
            connect();
        });
    }

    @Override
    public String getResourceText(String key) {
        return null;
    }

    @Override
    public boolean canPlay() {
        return false;
    }

    /**
     * The loading flag drives both full-screen mode and the large status icons.
     */
    @Override
    public void setLoading(boolean loading) {
        P2PMonitorActivity activity = getMonitorActivity();
        if (activity == null) {
            return;
        }
        DashCamUtils.setFullScreen(activity, loading);
        if (dvrStatusView != null) {
            dvrStatusView.setLargeIcons(loading);
        }
    }

    public void setControlsEnabled(boolean b) {
        shortRecordButton.setEnabled(b);
        takePhotoButton.setEnabled(b);
    }

    public void hideStatusPanel() {
        statusIcon.clearAnimation();
        statusPanel.setVisibility(View.GONE);
    }

    /**
     * Disables the controls and clears any retry listener. The early return keeps a rotation that
     * is already running from restarting, and it also skips stopPolling on repeat calls.
     */
    public void showConnecting() {
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setOnClickListener(null);
        statusIcon.setImageResource(R.mipmap.midrive_ic_connect);
        statusText.setVisibility(View.GONE);
        setControlsEnabled(false);
        if (statusIcon.getAnimation() != null) {
            return;
        }
        // One full turn per second about the icon's centre, repeated until hideStatusPanel or
        // showRetry clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        statusIcon.startAnimation(rotateAnimation);
        dvrStatusView.stopPolling();
    }

    /**
     * Replaces the spinner with a refresh icon and message; the given listener becomes the icon's
     * tap action, and each caller here passes one that runs connect.
     */
    public void showRetry(View.OnClickListener onRetryClickListener) {
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        statusIcon.setOnClickListener(onRetryClickListener);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.dc_connect_retry);
        setControlsEnabled(false);
        statusIcon.clearAnimation();
        dvrStatusView.stopPolling();
    }

    /**
     * Only one loading dialog is kept: an existing one is dismissed before the new one is shown.
     * An empty text keeps the dialog's own message, and the user cannot cancel the dialog.
     */
    public void showLoadingDialog(String text) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(getMonitorActivity());
        if (!TextUtils.isEmpty(text)) {
            loadingDialog.setMessage(text);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Runs two requests in order. SendTrigger triggers the capture, then the first page of the file
     * list with "3" is loaded. The value from the first step is not read; only its arrival starts
     * the second.
     */
    public Observable<HisiFileBrowserResult> captureSnapshot() {
        return Observable.create(emitter -> {
            // A trigger failure becomes a CustomException with the snapshot-fail text and ends the
            // chain before the file list is requested.
            SendTrigger getCItem = new SendTrigger(getMonitorActivity(), new SnapshotStatusCallback(AbstractCellularMonitorFragment.this, emitter));
            getCItem.fetch();
        }).flatMap(o -> {
            return Observable.create(emitter -> {
                FileBrowserRequest fileBrowserRequest = new FileBrowserRequest(getMonitorActivity(),
                        new SnapshotResponseCallback(AbstractCellularMonitorFragment.this, emitter));
                fileBrowserRequest.loadFirstPage("3");
            });
        });
    }

    /**
     * Shows the connecting panel, then runs the license chain. Success plays the stream at
     * properties entry 554 if that entry exists; a missing entry or any error brings up the retry
     * panel.
     */
    private void connect() {
        showConnecting();
        addDisposable(prepareLicensedStream()
                .subscribe(isLicensed -> {
                    // Ignores a result that lands after onPause; onResume will call connect again.
                    if (!resumed) return;
                    if (getMonitorActivity().getProperties() == null || getMonitorActivity().getProperties().get(554) == null) {
                        showRetry(v -> {
                            connect();
                        });
                        return;
                    }
                    startPlaybackAt(getMonitorActivity().getProperties().get(554));
                }, error -> {
                    showRetry(v -> {
                        connect();
                    });
                }));
    }

    /**
     * Hides the status panel and enables the controls before playback; DVR status polling only
     * starts when this dash cam's plugin supports a live-video status bar.
     */
    private void startPlaybackAt(int index) {
        hideStatusPanel();
        setControlsEnabled(true);
        if (getMonitorActivity() != null) {
            if (DashCamManager.getInstance(getContext()).getDashCamByPlugin(getMonitorActivity().getPlugin()).supportLiveVideoStatusbar()) {
                dvrStatusView.startPolling();
            }
            if (player != null) {
                player.startPlayback(getMonitorActivity().getP2PManager(), index);
            }
        }
    }
}
