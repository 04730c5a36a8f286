/*
 * Runs the step-by-step diagnosis for the host's device and routes the outcome to a result screen.
 * The chain is: connect a session (checkConnection), send a toggle-disable request (closeWifi),
 * read device info (getDeviceInfo), check activation with a cloud service (checkCloud), ask the
 * device for a network ack (checkDeviceNet), and if that fails, run a SIM diagnosis
 * (configureDevice). Each step is an Observable registered with addDisposable, and its subscriber
 * either starts the next step or ends in gotoResult, showSuccess or showErrorState. The checking
 * flag marks a step in flight, so Back asks for confirmation instead of leaving.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import com.google.gson.Gson;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.CommandCallback;
import com.mibetro.dashcam.ble.DashcamDeviceHelper;
import com.mibetro.dashcam.ble.DeviceSessionFactory;
import com.mibetro.dashcam.ble.SessionConnectSource;
import com.mibetro.dashcam.message.Envelope;
import com.mibetro.dashcam.message.Payload;
import com.mibetro.dashcam.message.Toggles;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.net.service.ActivateCheckService;
import com.mibetro.dashcam.simcard.SimCardDiagnose;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public class DiagnosisCheckFragment extends BaseFragment {

    private static final String TAG = "DiagnosisCheckFragment";

    private View rootView;
    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusConnecting;
    private View errorContainer;
    private View buttonContainer;
    private View cancelButton;
    private View retryButton;
    private View nextButton;
    /**
     * Session helper for the host's device, whose channel carries every device request. It is
     * taken from the factory if one exists, otherwise created in createView.
     */
    private DashcamDeviceHelper deviceHolder;
    /**
     * True while getDeviceInfo, checkCloud, checkDeviceNet or configureDevice waits for an answer;
     * each of their subscribers resets it. It stays false during the connection and toggle steps,
     * so Back is not intercepted then.
     */
    private boolean checking;
    /**
     * Status text for the check steps; the re-check wording applies when the boolean argument
     * key_param1 is true.
     */
    private String checkingText;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, and the lookups below
        // search within it.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_check, container, true);

        statusIcon = rootView.findViewById(R.id.status_icon);
        statusInfo = rootView.findViewById(R.id.status_info);
        statusConnecting = rootView.findViewById(R.id.status_connecting);
        errorContainer = rootView.findViewById(R.id.error_container);
        buttonContainer = rootView.findViewById(R.id.btn_container);
        cancelButton = rootView.findViewById(R.id.cancel);
        retryButton = rootView.findViewById(R.id.retry);
        nextButton = rootView.findViewById(R.id.next);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().showExitAlert();
            }
        });

        // An existing helper for this device id is reused before a new one is created.
        DBDevice device = getHostActivity().getDevice();
        deviceHolder = DeviceSessionFactory.getInstance().getHelper(device.getDeviceId());
        if(deviceHolder == null){
            deviceHolder = DeviceSessionFactory.getInstance().createHelper(device);
        }
        checkingText = getString(R.string.dc_diagnosis_check);
        if(getArguments() != null && getArguments().getBoolean("key_param1")){
            checkingText = getString(R.string.dc_diagnosis_check_again);
        }
        // The check starts as soon as the views and helper are ready, since startCheck uses both.
        startCheck();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Only a step in flight intercepts Back; otherwise the default handling applies.
        if(checking) {
            showCancelDialog();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
        getHostActivity().setTitle(R.string.dc_diagnosis_title);
    }

    public void stopIconAnimation() {
        statusIcon.clearAnimation();
    }

    /**
     * The icon image is always reset, but a new rotation is built only when none is attached.
     * stopIconAnimation clears it, so each retry after an error gets one fresh animation rather
     * than stacked ones.
     */
    public void startIconAnimation() {
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        if (statusIcon.getAnimation() != null) {
            return;
        }
        // One full turn per second about the icon's centre, repeated until cleared.
        RotateAnimation animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        statusIcon.startAnimation(animation);
    }

    /**
     * Puts the screen back into its connecting state, hiding the error text and buttons from a
     * previous failure, then restarts the chain from the connection step.
     */
    private void startCheck() {
        startIconAnimation();
        statusInfo.setText(R.string.dc_diagnosis_connect);
        statusConnecting.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        checkConnection();
    }

    /**
     * A true emission moves on to closeWifi; false or an error shows the connection-error layout
     * with the retry and cancel buttons.
     */
    private void checkConnection(){
        addDisposable(Observable.create(new SessionConnectSource(deviceHolder))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if(b){
                            closeWifi();
                        } else {
                            showErrorState(true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showErrorState(true);
                    }
                }));
    }

    /**
     * Sends a request with requestId 2 and retryCount 0 and expects an info payload. A response
     * without a payload or info is treated as an error.
     */
    private void getDeviceInfo(){
        checking = true;
        statusInfo.setText(checkingText);
        addDisposable(Observable.create(new ObservableOnSubscribe<Payload.Body.Info>() {
            @Override
            public void subscribe(final ObservableEmitter<Payload.Body.Info> emitter) throws Exception {
                Envelope.Request2 p = new Envelope.Request2();
                p.requestId = 2;
                p.retryCount = 0;
                deviceHolder.getChannel().sendRequest(2, MessageNano.toByteArray(p), true, new CommandCallback(p.requestId, p.retryCount) {
                    @Override
                    public void onSuccess(Envelope.Request2 request) {
                        AppLog.logInfo(TAG, "getDeviceInfo:" + new Gson().toJson(request));
                        if(request.getPayload() != null && request.getPayload().getInfo() != null) {
                            emitter.onNext(request.getPayload().getInfo());
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(int errCode, Envelope.Request2 request) {
                        AppLog.logInfo(TAG, "getDeviceInfo fail:" + errCode + (request != null ? " p:" + new Gson().toJson(request) : ""));
                        emitter.onError(new Exception());
                    }
                });
            }
        }).subscribe(new Consumer<Payload.Body.Info>() {
            @Override
            public void accept(Payload.Body.Info info) throws Exception {
                checking = false;
                // An empty firmwareVersion gives result 1, and empty model and vendor together
                // give result 2; otherwise the cloud check follows. For example, info with
                // firmwareVersion set, model empty and vendor set goes on to checkCloud.
                if(TextUtils.isEmpty(info.firmwareVersion)){
                    gotoResult(1);
                } else if (TextUtils.isEmpty(info.model) && TextUtils.isEmpty(info.vendor)){
                    gotoResult(2);
                } else {
                    checkCloud(info);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Every failure here, including a missing payload, is shown as a connection error
                // with retry.
                checking = false;
                showErrorState(true);
            }
        }));
    }

    /**
     * Sends requestId 4 with a disabled toggle. Both success and error emit true, so the chain
     * always continues to getDeviceInfo once the device answers either way.
     */
    private void closeWifi(){
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                Envelope.Request2 p = new Envelope.Request2();
                p.requestId = 4;
                p.retryCount = 1;
                Toggles.Toggle toggle = new Toggles.Toggle();
                toggle.setEnabled(false);
                p.setToggle(toggle);
                deviceHolder.getChannel().sendRequest(2, MessageNano.toByteArray(p), false, new CommandCallback(p.requestId, p.retryCount) {
                    @Override
                    public void onSuccess(Envelope.Request2 request) {
                        AppLog.logInfo(TAG, "closeWifi:" + new Gson().toJson(request));
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errCode, Envelope.Request2 request) {
                        AppLog.logInfo(TAG, "closeWifi fail:" + errCode + (request != null ? " p:" + new Gson().toJson(request) : ""));
                        // WiFi关闭失败不影响页面流程
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) throws Exception {
                getDeviceInfo();
            }
        }));
    }

    /**
     * Sends requestId 2 with retryCount 1 and 20000 as the last argument, then reads the
     * acknowledged flag from the response's ack. True ends in showSuccess. False, a missing ack or
     * any error falls through to configureDevice with the same info.
     */
    private void checkDeviceNet(final Payload.Body.Info info){
        checking = true;
        statusInfo.setText(checkingText);
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                Envelope.Request2 p = new Envelope.Request2();
                p.requestId = 2;
                p.retryCount = 1;
                deviceHolder.getChannel().sendRequest(2, MessageNano.toByteArray(p), true, new CommandCallback(p.requestId, p.retryCount) {
                    @Override
                    public void onSuccess(Envelope.Request2 request) {
                        AppLog.logInfo(TAG, "checkDeviceNet:" + new Gson().toJson(request));
                        if(request.getPayload() != null && request.getPayload().getAck() != null) {
                            emitter.onNext(request.getPayload().getAck().acknowledged);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(int errCode, Envelope.Request2 request) {
                        AppLog.logInfo(TAG, "checkDeviceNet fail:" + errCode + (request != null ? " p:" + new Gson().toJson(request) : ""));
                        emitter.onError(new Exception());
                    }
                }, 20000);
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) throws Exception {
                checking = false;
                if(b){
                    showSuccess();
                } else {
                    configureDevice(info);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                checking = false;
                configureDevice(info);
            }
        }));
    }

    /**
     * Checks activation using firmwareVersion and the device id. A true result goes on to
     * checkDeviceNet. False, and error code 503403 (turned into false), go to result 21. Any other
     * error shows the cloud-error layout.
     */
    private void checkCloud(final Payload.Body.Info info) {
        checking = true;
        addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                ActivateCheckService service = new ActivateCheckService(getContext(), new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if(errorCode == 503403){
                            emitter.onNext(false);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    }
                });
                service.checkActivation(info.firmwareVersion, getHostActivity().getDevice().getDeviceId());
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) throws Exception {
                checking = false;
                if(b){
                    checkDeviceNet(info);
                } else {
                    gotoResult(21);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                checking = false;
                showErrorState(false);
            }
        }));
    }

    /**
     * Runs the SIM diagnosis with firmwareVersion and vendor, and turns the service outcome into a
     * result status for gotoResult.
     */
    private void configureDevice(final Payload.Body.Info info) {
        checking = true;
        statusInfo.setText(checkingText);
        addDisposable(Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                SimCardDiagnose service = new SimCardDiagnose(getContext(), new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        // When the fragment is detached, the callbacks return without emitting, so
                        // the chain never finishes and no result screen opens.
                        if(getHostActivity() == null){
                            return;
                        }
                        // Success maps to status 20, which gotoResult sends to the suggestion
                        // screen; the info is also stored on the host for copying and reporting.
                        emitter.onNext(20);
                        emitter.onComplete();
                        getHostActivity().setDiagnosisInfo(info);
                    }

                    // Maps service error codes to result page states
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if(getHostActivity() == null){
                            return;
                        }
                        // Each recognised code emits one status, and every one except the first
                        // two also stores the info on the host. For example, 501610 emits 4 and
                        // records the info. Unrecognised codes error out and return early, so
                        // onComplete is not also called.
                        if(errorCode == 501602){
                            emitter.onNext(3);
                        } else if(errorCode == 501603){
                            emitter.onNext(20);
                        } else if(errorCode == 501610){
                            emitter.onNext(4);
                            getHostActivity().setDiagnosisInfo(info);
                        } else if(errorCode == 501611){
                            emitter.onNext(10);
                            getHostActivity().setDiagnosisInfo(info);
                        } else if(errorCode == 501612){
                            emitter.onNext(7);
                            getHostActivity().setDiagnosisInfo(info);
                        } else if(errorCode == 501613){
                            emitter.onNext(9);
                            getHostActivity().setDiagnosisInfo(info);
                        } else if(errorCode == 501614){
                            emitter.onNext(6);
                            getHostActivity().setDiagnosisInfo(info);
                        } else if(errorCode == 501615){
                            emitter.onNext(8);
                            getHostActivity().setDiagnosisInfo(info);
                        } else if(errorCode == 501616){
                            emitter.onNext(5);
                            getHostActivity().setDiagnosisInfo(info);
                        } else if(errorCode == 501617){
                            emitter.onNext(11);
                            getHostActivity().setDiagnosisInfo(info);
                        } else {
                            emitter.onError(new Exception());
                            return;
                        }
                        emitter.onComplete();
                    }
                });
                service.diagnoseSim(info.firmwareVersion, info.vendor);
            }
        }).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                checking = false;
                gotoResult(integer);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures outside the mapped codes show the cloud-error layout.
                checking = false;
                showErrorState(false);
            }
        }));
    }

    /**
     * wifiError true shows the connection-error text and error block; false shows the cloud-error
     * text with its detail line. Both reveal the retry and cancel buttons and hide next, so the
     * user can only retry or leave.
     */
    private void showErrorState(boolean wifiError) {
        stopIconAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
        if(wifiError) {
            statusInfo.setText(R.string.dc_diagnosis_connect_error);
            statusConnecting.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            statusInfo.setText(R.string.dc_diagnosis_cloud_error);
            statusConnecting.setText(R.string.dc_diagnosis_cloud_error_info);
            statusConnecting.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
        }
        buttonContainer.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Only the next button remains visible, and it leads to the host's showExitAlert.
     */
    private void showSuccess(){
        stopIconAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success);
        statusInfo.setText(R.string.dc_diagnosis_net_success);
        statusConnecting.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Confirming finishes the whole activity; cancelling only closes the dialog and leaves any
     * running step alone.
     */
    private void showCancelDialog(){
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessageText(getString(R.string.dc_diagnosis_cancel_alert));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Does nothing when detached. Status 20 opens DiagnosisSuggestFragment; any other status opens
     * DiagnosisResultFragment with the status stored under key_param1. Both replacements run with
     * the transition animation turned off.
     */
    private void gotoResult(int status){
        if(getHostActivity() != null) {
            if (status == 20) {
                DiagnosisSuggestFragment suggestFragment = new DiagnosisSuggestFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key_param1", 0);
                suggestFragment.getSupportDelegate().setAnimationEnabled(false);
                replaceFragment(suggestFragment);
            } else {
                DiagnosisResultFragment resultFragment = new DiagnosisResultFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key_param1", status);
                resultFragment.setArguments(bundle);
                resultFragment.getSupportDelegate().setAnimationEnabled(false);
                replaceFragment(resultFragment);
            }
        }
    }

    /**
     * Casts the attached activity. It is null once detached, which gotoResult and the SIM
     * callbacks check for.
     */
    private DiagnosisActivity getHostActivity() {
        return (DiagnosisActivity) getActivity();
    }
}
