/*
 * Runs the activation checklist for a cellular plugin and shows each step's state on four status
 * icons. The chain is: open a device session, send a request with a disabled toggle, read the
 * plugin info, check that its SIM fields are filled, bind the plugin through a network service,
 * then look up SIM info. Each step is an RxJava Observable that wraps a callback, and each success
 * starts the next step. Any failure marks that step's icon as failed and opens a dialog whose
 * retry button calls startCheck again. The flags bound and hasSimInfo and the pluginInfo field are
 * shared between steps: bound makes a retry skip straight to the SIM lookup, and hasSimInfo
 * decides where the next button goes.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.protobuf.nano.MessageNano;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.CommandCallback;
import com.mibetro.dashcam.ble.DashcamDeviceHelper;
import com.mibetro.dashcam.ble.DeviceSessionFactory;
import com.mibetro.dashcam.ble.SessionConnectSource;
import com.mibetro.dashcam.message.Envelope;
import com.mibetro.dashcam.message.Payload;
import com.mibetro.dashcam.message.Toggles;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.net.service.SimPluginActivateService;
import com.mibetro.dashcam.simcard.SimCardCheck;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class CellularActiveFragment extends BaseFragment {

    private static final String TAG = "ActiveFragment";

    private View rootView;
    private ImageView iconView;
    private ImageView connectIcon;
    private ImageView pluginIcon;
    private ImageView simIcon;
    private ImageView bindIcon;
    private View nextButton;

    private boolean activated; //是否激活成功
    private boolean bound; //是否绑定成功
    private boolean hasSimInfo; //是否有SIM卡信息
    /**
     * Set only after both the plugin and SIM field checks pass. bindDevice, checkSimInfo and
     * goToNextStep all dereference it, so they must run only after that point. This holds on the
     * retry path because bound is set only by bindDevice, which itself reads pluginInfo.
     */
    private Payload.Body.Info pluginInfo;
    /**
     * The fragment reuses the session already registered for this device id, and creates a new one
     * only when the factory has none.
     */
    private DashcamDeviceHelper deviceSession;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active, container, true);
        getPluginActivity().setTitle(R.string.dc_4g_active);
        iconView = rootView.findViewById(R.id.icon);
        connectIcon = rootView.findViewById(R.id.icon_connect);
        pluginIcon = rootView.findViewById(R.id.icon_checkout_plugin);
        simIcon = rootView.findViewById(R.id.icon_checkout_sim);
        bindIcon = rootView.findViewById(R.id.icon_bind);
        nextButton = rootView.findViewById(R.id.next);

        DBDevice device = getPluginActivity().getDevice();
        deviceSession = DeviceSessionFactory.getInstance().getHelper(device.getDeviceId());
        if (deviceSession == null) {
            deviceSession = DeviceSessionFactory.getInstance().createHelper(device);
        }

        // Picks the illustration by plugin name; every other name gets the second image.
        if (getPluginActivity().getPluginName().equals("Mai2200HisiDashCam")) {
            iconView.setImageResource(R.mipmap.dc_ic_4g_active_plugin_dr2200);
        } else {
            iconView.setImageResource(R.mipmap.dc_ic_4g_active_plugin_dr1500);
        }
        startCheck();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Both branches consume the back press. Once activation has succeeded, back does nothing
        // and the user must leave through the next button. Before that, back closes the whole
        // activity.
        if (activated) {
            return true;
        } else {
            _mActivity.finish();
            return true;
        }
    }

    private void showSuccessIcon(ImageView icon) {
        icon.clearAnimation();
        icon.setImageResource(R.mipmap.dc_ic_list_connect_success);
    }

    private void showFailIcon(ImageView icon) {
        icon.clearAnimation();
        icon.setImageResource(R.mipmap.dc_ic_list_connect_fail);
    }

    private void showConnectingIcon(ImageView icon) {
        icon.clearAnimation();
        icon.setImageResource(R.mipmap.dc_ic_list_connecting);
    }

    /**
     * Swaps in the connecting image and spins it about its centre, one full turn per second,
     * repeating indefinitely. Each show*Icon helper clears this animation before setting its final
     * image.
     */
    private void startRotating(ImageView imageView) {
        imageView.clearAnimation();
        imageView.setImageResource(R.mipmap.dc_ic_list_connecting);
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotateAnimation);
    }

    private void showErrorDialog(String errorTitle, String errorText) {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleText(errorTitle);
        dialog.setMessageText(errorText);
        dialog.setLeftButton(getString(R.string.cancel), v -> _mActivity.finish());
        dialog.setRightButton(getString(R.string.retry), v -> startCheck());
        // The dialog cannot be dismissed, so the user must pick cancel, which closes the activity,
        // or retry, which reruns startCheck.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void startCheck() {
        // Once binding has succeeded, a retry repeats only the SIM lookup, and the first three
        // icons keep their current state. Otherwise all four icons are reset to connecting and the
        // whole chain starts again from the device connection.
        if (bound) {
            retryBind();
        } else {
            showConnectingIcon(connectIcon);
            showConnectingIcon(pluginIcon);
            showConnectingIcon(simIcon);
            showConnectingIcon(bindIcon);
            connectDevice();
        }
    }

    private void retryBind() {
        startRotating(bindIcon);
        // The emitted Boolean is ignored; reaching onNext at all means the SIM lookup finished,
        // and hasSimInfo already holds its result.
        addDisposable(checkSimInfo().subscribe((Consumer<Boolean>) aBoolean -> {
            showSuccessIcon(bindIcon);
            onBindSuccess();
        }, (Consumer<Throwable>) throwable -> {
            showFailIcon(bindIcon);
            showErrorDialog(getString(R.string.dc_4g_active_bind_error), getString(R.string.dc_4g_active_bind_error_info));
        }));
    }

    private void connectDevice() {
        startRotating(connectIcon);
        // SessionConnectSource emits whether the session connected. A false value short-circuits
        // to false, so the toggle request is sent only on a successful connection.
        addDisposable(Observable.create(new SessionConnectSource(deviceSession)).flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
            if (aBoolean) { // connected to device
                return closeWifi();
            } else {
                return Observable.just(false);
            }
        }).subscribe((Consumer<Boolean>) aBoolean -> {
            if (aBoolean) {
                //get plugin info
                loadPluginInfo();
                showSuccessIcon(connectIcon);
            } else {
                showFailIcon(connectIcon);
                showErrorDialog(getString(R.string.dc_4g_active_connect_error), getString(R.string.dc_4g_active_connect_error_info));
            }
        }, (Consumer<Throwable>) throwable -> {
            showFailIcon(connectIcon);
            showErrorDialog(getString(R.string.dc_4g_active_connect_error), getString(R.string.dc_4g_active_connect_error_info));
        }));
    }

    /**
     * The request emits true from both onSuccess and onError, so a failed toggle request is only
     * logged and never stops the chain.
     */
    private Observable<Boolean> closeWifi() {
        return Observable.create((ObservableOnSubscribe<Boolean>) source -> {
            final Envelope.Request2 request = new Envelope.Request2();
            // Request id 4 with one retry; the CommandCallback is built with the same id and retry
            // count, so the two must be kept in step.
            request.requestId = 4;
            request.retryCount = 1;
            Toggles.Toggle toggle2 = new Toggles.Toggle();
            toggle2.setEnabled(false);
            request.setToggle(toggle2);

            deviceSession.getChannel().sendRequest(2,
                    MessageNano.toByteArray(request), false, new CommandCallback(request.requestId, request.retryCount) {
                        @Override
                        public void onSuccess(Envelope.Request2 payload) {
                            AppLog.logDebug(TAG, "closeWifi:" + new Gson().toJson(payload));
                            source.onNext(true);
                            source.onComplete();
                        }

                        @Override
                        public void onError(int errorCode, Envelope.Request2 p) {
                            AppLog.logDebug(TAG, "closeWifi fail:" + errorCode + (p == null ? "" : (" p:" + new Gson().toJson(p))));
                            source.onNext(true);
                            source.onComplete();
                        }
                    });
        });
    }

    private void loadPluginInfo() {
        startRotating(pluginIcon);
        addDisposable(Observable.create((ObservableOnSubscribe<Payload.Body.Info>) emitter -> {
            final Envelope.Request2 request = new Envelope.Request2();
            // Request id 2 with no retry. Unlike closeWifi, this request passes true as the third
            // sendRequest argument.
            request.requestId = 2;
            request.retryCount = 0;
            deviceSession.getChannel().sendRequest(2, MessageNano.toByteArray(request), true, new CommandCallback(request.requestId, request.retryCount) {
                @Override
                public void onSuccess(Envelope.Request2 payload) {
                    AppLog.logDebug(TAG, "getDeviceInfo:" + new Gson().toJson(payload));
                    // A reply with no payload or no info block is turned into an error, so it
                    // reaches the same failure handler as a transport error.
                    if (payload.getPayload() != null && payload.getPayload().getInfo() != null) {
                        emitter.onNext(payload.getPayload().getInfo());
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Exception());
                    }
                }

                @Override
                public void onError(int errorCode, Envelope.Request2 p) {
                    AppLog.logDebug(TAG, "getDeviceInfo fail:" + errorCode + (p == null ? "" : (" p:" + new Gson().toJson(p))));
                    emitter.onError(new Exception());
                }
            });
        }).subscribe((Consumer<Payload.Body.Info>) info -> {
            // An empty firmware version fails the plugin check. The SIM check fails only when
            // model and vendor are both empty. For example, model "" with a non-empty vendor
            // passes, stores the info and moves on to binding.
            if (TextUtils.isEmpty(info.firmwareVersion)) {
                showFailIcon(pluginIcon);
                showErrorDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
            } else {
                showSuccessIcon(pluginIcon);
                if (TextUtils.isEmpty(info.model) && TextUtils.isEmpty(info.vendor)) {
                    showFailIcon(simIcon);
                    showErrorDialog(getString(R.string.dc_4g_active_check_sim_error), getString(R.string.dc_4g_active_check_sim_error_info));
                } else {
                    showSuccessIcon(simIcon);
                    pluginInfo = info;
                    checkNetworkAndBind();
                }
            }
        }, (Consumer<Throwable>) throwable -> {
            showFailIcon(pluginIcon);
            showErrorDialog(getString(R.string.dc_4g_active_check_plugin_error), getString(R.string.dc_4g_active_check_plugin_error_info));
        }));
    }

    private void checkNetworkAndBind() {
        // Without a network the bind icon is marked failed at once and the service is never
        // called. Retry then reruns the whole chain, because bound is still false.
        if (!NetworkUtils.isNetworkAvailable()) {
            showFailIcon(bindIcon);
            showErrorDialog(getString(R.string.dc_4g_active_no_net_error), getString(R.string.dc_4g_active_no_net_error_info));
        } else {
            startRotating(bindIcon);
            // The Boolean from bindDevice is ignored; the SIM lookup starts only after binding
            // emits.
            addDisposable(bindDevice().flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> checkSimInfo()).subscribe((Consumer<Boolean>) aBoolean -> {
                showSuccessIcon(bindIcon);
                onBindSuccess();
            }, (Consumer<Throwable>) throwable -> {
                // A CustomException, produced by bindDevice for error code 502006, shows only its
                // message as a snackbar. No failure icon or retry dialog is shown in that case.
                if (throwable instanceof CustomException) {
                    showSnack(throwable.getMessage());
                } else {
                    showFailIcon(bindIcon);
                    showErrorDialog(getString(R.string.dc_4g_active_bind_error), getString(R.string.dc_4g_active_bind_error_info));
                }
            }));
        }
    }

    /**
     * The activity is told first. Then activated is set so back no longer closes the screen, an
     * "auto_refresh" value is posted on the bus, and the hidden next button is shown.
     */
    private void onBindSuccess() {
        ((ActivePluginActivity) _mActivity).onActivateSuccess();
        activated = true;
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(v -> {
            // When the host activity reports isActivated, an alert is shown first and its single
            // button continues. Otherwise the fragment goes straight to the next step.
            if (getPluginActivity() != null && getPluginActivity().isActivated()) {
                MessageDialog dialog = new MessageDialog(getContext());
                dialog.setTitleText(getString(R.string.dc_diagnosis_major_alert_title));
                dialog.setMessageText(getString(R.string.dc_diagnosis_tirePressure_alert));
                dialog.setSingleButton(getString(R.string.know), v0 -> goToNextStep());
                dialog.show();
            } else {
                goToNextStep();
            }
        });
    }

    private void goToNextStep() {
        // Without SIM info the flow ends by closing the activity. With it, the return button
        // becomes a home icon that also closes the activity, and the plugin model is passed to
        // IccidFragment under "key_param1".
        if (!hasSimInfo) {
            _mActivity.finish();
        } else {
            ((ActivePluginActivity) _mActivity).setReturnButton(R.drawable.ic_home, v -> _mActivity.finish());
            Bundle args = new Bundle();
            args.putString("key_param1", pluginInfo.model);
            IccidFragment iccidFragment = new IccidFragment();
            iccidFragment.setArguments(args);
            replaceFragment(iccidFragment);
        }
    }

    private Observable<Boolean> bindDevice() {
        return Observable.create((ObservableOnSubscribe<Boolean>) source -> {
            new SimPluginActivateService(_mActivity, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // Set before emitting, so even if the SIM lookup that follows fails, the next
                    // retry takes the retryBind path and does not bind again.
                    bound = true;
                    source.onNext(true);
                    source.onComplete();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Code 502006 becomes a CustomException carrying a local string, which the
                    // caller shows as a snackbar. Every other code becomes a plain Exception with
                    // the service's message.
                    if (errorCode == 502006) {
                        source.onError(new CustomException(errorCode, getString(R.string.dc_current_environment_no_such_device)));
                    } else {
                        source.onError(new Exception(errorMessage));
                    }
                }
            }).simPluginActivate(pluginInfo.deviceName, pluginInfo.firmwareVersion);
        });
    }

    private Observable<Boolean> checkSimInfo() {
        return Observable.create((ObservableOnSubscribe<Boolean>) source -> {
            // An empty vendor skips the remote lookup, records that there is no SIM info, and
            // still succeeds, so the bind step completes. With a vendor, the lookup's Boolean
            // becomes hasSimInfo, and an error fails the step.
            if (TextUtils.isEmpty(pluginInfo.vendor)) {
                hasSimInfo = false;
                source.onNext(true);
                source.onComplete();
            } else {
                new SimCardCheck(_mActivity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hasSimInfo = response;
                        source.onNext(true);
                        source.onComplete();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        source.onError(new Exception(errorMessage));
                    }
                }).checkSimCard(pluginInfo.vendor);
            }
        });
    }

    /**
     * The cast assumes the host is an ActivePluginActivity. Once the fragment is detached,
     * getActivity returns null and so does this method.
     */
    private ActivePluginActivity getPluginActivity() {
        return (ActivePluginActivity) getActivity();
    }

}
