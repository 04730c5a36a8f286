/*
 * Shows the state of the P2P connection to the device and drives connection attempts through the
 * hosting P2PMonitorActivity. When the view is created it either shows the failure state at once,
 * if argument "key_param1" is true, or starts retryConnect. retryConnect shows a spinner,
 * subscribes to connectP2P, and then opens the monitor screen on true or shows the error on false
 * or failure. The error text holds a bold link that opens DiagnosisActivity for the current
 * device. connectFailed tells the activity whether to keep this screen and its P2P manager across
 * stop and start.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.ui.download.ColorClickableSpan;
import com.mibetro.midrive.base.ui.BaseFragment;

import io.reactivex.functions.Consumer;

public class P2PConnectFragment extends BaseFragment {

    private ImageView stateIcon;
    private TextView stateInfo;
    private View retryView;

    private boolean connectFailed;
    private SpannableString errorMessage;

    /**
     * Finds the views and builds the error message once; the message is reused by every showError
     * call.
     */
    private void bindViews(View v) {
        stateIcon = v.findViewById(R.id.state_icon);
        stateInfo = v.findViewById(R.id.state_info);
        retryView = v.findViewById(R.id.retry);
        retryView.setOnClickListener(_v -> retryConnect());

        String diagnosis = getString(R.string.dc_net_diagnosis);
        String message = getString(R.string.dc_4g_p2p_connect_error, diagnosis);
        // The link covers the first occurrence of the diagnosis text. For example, with diagnosis
        // "Diagnose" inside "Failed. Diagnose", startIndex is 8 and the span covers 8 to 16. The
        // formatted message must contain that text, because indexOf would give -1.
        int startIndex = message.indexOf(diagnosis);
        ColorClickableSpan linkSpan = new ColorClickableSpan(getResources().getColor(R.color.dc_color_12c6ce), view -> {
            Intent intent = new Intent(getActivity(), DiagnosisActivity.class);
            intent.putExtra(P2PMonitorActivity.DEVICE_ID_EXTRA, getMonitorActivity().getDevice().getDeviceId());
            startActivity(intent);
        });
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        errorMessage = new SpannableString(message);
        errorMessage.setSpan(styleSpan, startIndex, startIndex + diagnosis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorMessage.setSpan(linkSpan, startIndex, startIndex + diagnosis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the clickable span receive taps; the transparent highlight
        // removes the coloured box shown while pressing.
        stateInfo.setMovementMethod(LinkMovementMethod.getInstance());
        stateInfo.setHighlightColor(Color.TRANSPARENT);
    }

    private void retryConnect() {
        showConnecting();
        // Success clears connectFailed before navigating, so the activity no longer treats this
        // screen as the failure screen. Both a false result and an error lead to showError.
        addDisposable(getMonitorActivity().connectP2P().subscribe((Consumer<Boolean>) connected -> {
            if (connected) {
                connectFailed = false;
                getMonitorActivity().showMonitorFragment();
            } else {
                showError();
            }
        }, (Consumer<Throwable>) (throwable) -> {
            showError();
        }));
    }

    private P2PMonitorActivity getMonitorActivity() {
        return (P2PMonitorActivity) getActivity();
    }

    /**
     * Setting connectFailed makes the activity keep this screen and the P2P manager in onStart and
     * onStop. The method stops the spinner and reveals the retry button.
     */
    private void showError() {
        _mActivity.setTitle(R.string.dc_connect_device_error);
        connectFailed = true;
        stateIcon.setImageResource(R.mipmap.dc_ic_ble_upload_fail);
        stateInfo.setText(errorMessage);
        stateIcon.clearAnimation();
        retryView.setVisibility(View.VISIBLE);
    }

    /**
     * Spins the icon a full turn every 1000 ms around its centre, repeating until showError clears
     * the animation.
     */
    private void showConnecting() {
        _mActivity.setTitle(getMonitorActivity().getDeviceName());
        connectFailed = false;
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        stateInfo.setText(R.string.dc_4g_p2p_connecting);
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        stateIcon.startAnimation(rotateAnimation);
        retryView.setVisibility(View.GONE);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a non-null root attaches the layout to the container and returns that
        // root, so bindViews searches from it.
        View v = inflater.inflate(R.layout.dc_fragment_p2p_connect, container);
        bindViews(v);
        // The activity's disconnect and error handlers set this flag, so the screen opens in the
        // failure state without reconnecting automatically.
        if (getArguments() != null && getArguments().getBoolean("key_param1")) {
            showError();
        } else {
            retryConnect();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        getMonitorActivity().finish();
        return true;
    }

    public boolean isConnectFailed() {
        return connectFailed;
    }
}
