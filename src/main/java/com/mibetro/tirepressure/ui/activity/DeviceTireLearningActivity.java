/*
 * Runs learn mode for the one wheel picked on the previous screen and, once a new sensor ID
 * arrives, writes all four IDs back to the device. onCreate reads the picked position and the
 * current IDs from the intent, builds the highlighted tip text, registers notifyListener for
 * device notifications and asks the device to enter learn mode. The device must acknowledge with
 * value 1 before a learned ID can open the bind dialog. Confirming the dialog sends the four IDs
 * with the new one swapped in. A reply accepted by isCmd6Notify returns that ID to the caller and
 * closes the screen.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleDeviceConnection;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.protocol.TirePressureCommands;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceTireLearningActivity extends BaseDeviceConnectActivity {

    /**
     * 1 LF, 2 RF, 3 LR, 4 RR, as set by the previous screen; 0 when the extra is missing.
     */
    private int selectPosition;
    /**
     * Hex IDs in LF, RF, LR, RR order, read by bindSensors at indices 0 to 3.
     */
    private ArrayList<String> sensorIdList;
    private BleDeviceConnection bleManager;
    private TextView tipText;
    private SpannableString tipSpannable;
    private String tipMessage;
    private String positionName;
    /**
     * Set when the device answers the learn-mode request with value 1. It gates both the
     * learned-ID dialog and the confirm-on-back dialog.
     */
    private boolean learnSuccess;
    private MessageDialog successDialog;
    private MessageDialog failDialog;
    /**
     * ID from the accepted notification; bindSensors sends it to the device and returns it as the
     * activity result.
     */
    private String learnedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectPosition = getIntent().getIntExtra("select", 0);
        sensorIdList = getIntent().getStringArrayListExtra("list");

        setContentView(R.layout.tp_activity_tire_learning);
        setTitle(R.string.tp_device_setting_learn_mode);

        if (selectPosition == 1) {
            positionName = getString(R.string.tp_device_learn_lf);
        } else if (selectPosition == 2) {
            positionName = getString(R.string.tp_device_learn_rf);
        } else if (selectPosition == 3) {
            positionName = getString(R.string.tp_device_learn_lr);
        } else if (selectPosition == 4) {
            positionName = getString(R.string.tp_device_learn_rr);
        }
        // positionName is inserted into the formatted tip, and initTipText later finds it again by
        // text search to colour it.
        tipMessage = getString(R.string.tp_device_learnning, positionName);
        tipSpannable = new SpannableString(tipMessage);

        bleManager = BleDeviceConnection.getInstance(this, getDeviceID(), getConnectKey());
        // Device notifications reach notifyListener, separately from the request replies handled
        // in requestLearnStatus.
        bleManager.setDataCallback(notifyListener);

        initTipText();

        requestLearnStatus();
    }

    private void initTipText() {
        tipText = findViewById(R.id.text);
        // The first span colours the wheel name at its first occurrence in the message. The second
        // colours everything from the first line break to the end.
        tipSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tp_lightseagreen)), tipMessage.indexOf(positionName), tipMessage.indexOf(positionName) + positionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tp_text_color_yellow)), tipMessage.indexOf("\n"), tipMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(tipSpannable);
        tipText.setKeepScreenOn(true);
    }

    private void requestLearnStatus() {
        // Errors are ignored, which leaves learnSuccess false: back press then leaves directly,
        // and learned IDs are not offered.
        sendRequest(TirePressureCommands.buildSetLearnModeCommand(1), new BleDeviceConnection.ResponseHandler<byte[]>() {

            @Override
            public boolean shouldRetry() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] data) {
                BleNotifyResult result = new BleNotifyResult(data);
                if (result.getData() != null && ((int) result.getData() == 1)) {
                    learnSuccess = true;
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while visible: it is switched on in onResume and off in
        // onPause.
        tipText.setKeepScreenOn(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tipText.setKeepScreenOn(false);
    }

    @Override
    public void onBackPressedSupport() {
        // Once learn mode is active, leaving needs confirmation. A further back press while that
        // dialog shows does nothing.
        if (learnSuccess) {
            if (failDialog != null && failDialog.isShowing()) { return; }
            failDialog = new MessageDialog(this);
            failDialog.setMessageText(getString(R.string.tp_device_learn_fail_msg));
            failDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failDialog.dismiss();
                }
            });
            failDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failDialog.dismiss();
                    finish();
                }
            });
            failDialog.show();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifyListener = null;
    }

    private BleDeviceConnection.NotifyCallback notifyListener = new BleDeviceConnection.NotifyCallback() {

        @Override
        public void onDataReceived(byte[] data) {
            BleNotifyResult result = new BleNotifyResult(data);
            // Notification carrying the newly learned sensor ID
            if (result.getCmd() == 17) {
                // For this command getData is cast to String. IDs arriving before learn mode is
                // acknowledged are ignored. A dialog already on screen blocks later IDs, so
                // learnedId keeps the one being shown.
                String id = (String) result.getData();
                if (learnSuccess && id != null) {
                    if (successDialog != null && successDialog.isShowing()) return;
                    learnedId = id;

                    successDialog = new MessageDialog(DeviceTireLearningActivity.this);
                    successDialog.setMessageText(getString(R.string.tp_device_learn_success_msg, positionName, learnedId));
                    successDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            successDialog.dismiss();
                        }
                    });
                    successDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindSensors();
                            successDialog.dismiss();
                        }
                    });
                    // Not cancelable, so the dialog closes only through its buttons. After cancel,
                    // the next learned-ID notification can open a new dialog.
                    successDialog.setCancelable(false);
                    successDialog.show();
                }
            }
        }
    };

    private void bindSensors() {
        showCircleProgress();
        // Each ID is built from the incoming list and tagged with the device position code (LF 1,
        // RF 2, LR 4, RR 3). The picked wheel's ID is then replaced by learnedId; for example,
        // selectPosition 3 swaps the LR entry.
        List<SensorID> list = new ArrayList<>();
        SensorID lf = new SensorID();
        lf.setID(ByteUtils.hexStringToBytes(sensorIdList.get(0), false));
        lf.setPosition((byte)0x01);
        SensorID rf = new SensorID();
        rf.setID(ByteUtils.hexStringToBytes(sensorIdList.get(1), false));
        rf.setPosition((byte)0x02);
        SensorID lr = new SensorID();
        lr.setID(ByteUtils.hexStringToBytes(sensorIdList.get(2), false));
        lr.setPosition((byte)0x04);
        SensorID rr = new SensorID();
        rr.setID(ByteUtils.hexStringToBytes(sensorIdList.get(3), false));
        rr.setPosition((byte)0x03);
        if (selectPosition == 1) {
            lf.setID(ByteUtils.hexStringToBytes(learnedId, false));
        } else if (selectPosition == 2) {
            rf.setID(ByteUtils.hexStringToBytes(learnedId, false));
        } else if (selectPosition == 3) {
            lr.setID(ByteUtils.hexStringToBytes(learnedId, false));
        } else if (selectPosition == 4) {
            rr.setID(ByteUtils.hexStringToBytes(learnedId, false));
        }
        // The IDs are added in position-code order 1, 2, 3, 4, that is LF, RF, RR, LR.
        list.add(lf);
        list.add(rf);
        list.add(rr);
        list.add(lr);

        sendRequest(TirePressureCommands.buildSetSensorIdInLearnModeCommand(list), new BleDeviceConnection.ResponseHandler<byte[]>() {

            @Override
            public boolean shouldRetry() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] data) {
                hideCircleProgress();

                // Only a reply that isCmd6Notify accepts counts as success; it returns learnedId
                // to the caller as the "id" extra. Any other reply hides the spinner and leaves
                // the screen open with no result set.
                if (TirePressureCommands.isCmd6Notify(data)) {
                    showSnack(getString(R.string.tp_device_bind_success));
                    setResult(RESULT_OK, new Intent().putExtra("id", learnedId));
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // On error the screen stays open and no result is set.
                hideCircleProgress();
                showSnack(getString(R.string.tp_device_bind_fail));
            }

        });
    }
}
