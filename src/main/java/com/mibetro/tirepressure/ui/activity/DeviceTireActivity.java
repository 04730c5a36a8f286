/*
 * Manages the tire pressure sensor IDs of the four wheels of one device over a BLE connection. It
 * reads each wheel's ID, learns a typed-in ID for one wheel, and swaps IDs between two wheels. On
 * creation it loads or creates the stored device record, then readSensorIds chains four reads,
 * each starting only from the previous one's callback. A learn goes through the help screen, a hex
 * entry dialog, a confirmation and a learn-mode command carrying all four wheels. An exchange goes
 * through a choice dialog, a tentative position swap, a confirmation and a set-ID command. The
 * sensor fields, selectedTag and deviceInfo are shared by these callbacks and persisted after each
 * success.
 */
package com.mibetro.tirepressure.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleDeviceConnection;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.protocol.TirePressureCommands;
import com.mibetro.midrive.base.ui.view.SingleChoiceDialog;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel position bytes used with the device are 1 for left front, 2 for right front, 3 for right
 * rear and 4 for left rear, as the read commands and learnSensor show.
 */
public class DeviceTireActivity extends BaseDeviceConnectActivity implements View.OnClickListener {
    /**
     * Matches the help screen's result in onActivityResult; only that request opens the ID entry
     * dialog.
     */
    private static final int REQUEST_CODE_HELP = 1;

    /**
     * Tags stored on the learn and exchange buttons and read back in onClick. Odd values are learn
     * buttons and even values are exchange buttons; learnSensor compares selectedTag with the
     * literals 1, 3, 5 and 7, which are these learn tags.
     */
    private static final int TAG_LF_LEARN = 1;   // 左前学习
    private static final int TAG_LF_EXCHANGE = 2; // 左前置换
    private static final int TAG_LR_LEARN = 3;   // 左后学习
    private static final int TAG_LR_EXCHANGE = 4; // 左后置换
    private static final int TAG_RF_LEARN = 5;   // 右前学习
    private static final int TAG_RF_EXCHANGE = 6; // 右前置换
    private static final int TAG_RR_LEARN = 7;   // 右后学习
    private static final int TAG_RR_EXCHANGE = 8; // 右后置换

    /**
     * Container of the four wheel views. It is hidden when a read fails and shown only after all
     * four reads finish.
     */
    private View tireContentView;

    private View leftFrontView;
    private View leftRearView;
    private View rightFrontView;
    private View rightRearView;

    /**
     * Storage for the device record; every successful read, learn or exchange writes the changed
     * IDs into deviceInfo and saves it through this.
     */
    private DatabaseService deviceInfoManager;
    private DBDeviceInfo deviceInfo;

    /**
     * Current sensor per wheel. Each stays null until its read succeeds, a successful learn
     * replaces it, and a successful exchange swaps two of these references.
     */
    private SensorID leftFrontSensor;
    private SensorID rightFrontSensor;
    private SensorID leftRearSensor;
    private SensorID rightRearSensor;
    /**
     * ID labels, one per wheel; they show the hex ID or the empty-ID text.
     */
    private TextView leftFrontIdText;
    private TextView leftRearIdText;
    private TextView rightFrontIdText;
    private TextView rightRearIdText;
    /**
     * Learn and exchange buttons per wheel; each carries one TAG_ value and this activity as click
     * listener.
     */
    private TextView leftFrontLearnText;
    private TextView leftFrontExchangeText;
    private TextView leftRearLearnText;
    private TextView leftRearExchangeText;
    private TextView rightFrontLearnText;
    private TextView rightFrontExchangeText;
    private TextView rightRearLearnText;
    private TextView rightRearExchangeText;
    /**
     * Set by any failed or unparsable read and checked at the start of the next read step. Nothing
     * here clears it, so once set it stays set.
     */
    private boolean sensorReadFailed;
    /**
     * Tag of the last clicked button. The help result, the dialogs and the BLE response callbacks
     * read it later and act on whatever value it holds at that time.
     */
    private int selectedTag;
    /**
     * Code of the wheel pair to swap: 1 LF/LR, 2 LF/RF, 3 LF/RR, 4 LR/RF, 5 LR/RR, 6 RF/RR. It is
     * set in the exchange dialog and decoded in exchangeSensors.
     */
    private int selectedPosition;
    /**
     * Sensor built by learnSensor. It is kept in a field because the response callback adopts it
     * into a wheel field only after the device accepts the learn command.
     */
    private SensorID newSensor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_tire);
        setTitle(R.string.tp_device_setting_tire);
        deviceInfoManager = DatabaseService.getInstance(this);
        // Loads the stored record for this device; when none exists, a fresh record with the
        // device ID set is used, so later saves have an ID to go under.
        deviceInfo = deviceInfoManager.loadDeviceInfo(getDeviceID());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getDeviceID());
        }
        // Views must be bound before reading starts, because the read chain ends by writing into
        // the ID labels and tireContentView.
        initViews();
        loadSensorIds();
    }

    private void loadSensorIds() {
        // The progress indicator stays up across all four reads; readSensorIds hides it at the end
        // of the chain or on the first failure.
        showCircleProgress();
        // Step 0 starts the chain; each later step is started from the previous step's callback.
        readSensorIds(0);
    }

    private void initViews() {
        tireContentView = findViewById(R.id.tp_tire_content);
        leftFrontView = findViewById(R.id.car_left_front);
        // Every wheel view contains children with the same IDs, so each lookup is scoped to its
        // own wheel container.
        leftFrontIdText = (TextView) leftFrontView.findViewById(R.id.tp_sensor_id);
        leftFrontLearnText = (TextView) leftFrontView.findViewById(R.id.tp_tire_learn);
        leftFrontExchangeText = (TextView) leftFrontView.findViewById(R.id.tp_tire_exchange);

        // The tag tells onClick which wheel and action a shared listener was hit for.
        leftFrontLearnText.setTag(TAG_LF_LEARN);
        leftFrontLearnText.setOnClickListener(this);
        leftFrontExchangeText.setTag(TAG_LF_EXCHANGE);
        leftFrontExchangeText.setOnClickListener(this);
        leftRearView = findViewById(R.id.car_left_rear);
        leftRearIdText = (TextView) leftRearView.findViewById(R.id.tp_sensor_id);
        leftRearLearnText = (TextView) leftRearView.findViewById(R.id.tp_tire_learn);
        leftRearExchangeText = (TextView) leftRearView.findViewById(R.id.tp_tire_exchange);

        leftRearLearnText.setTag(TAG_LR_LEARN);
        leftRearLearnText.setOnClickListener(this);
        leftRearExchangeText.setTag(TAG_LR_EXCHANGE);
        leftRearExchangeText.setOnClickListener(this);
        rightFrontView = findViewById(R.id.car_right_front);
        rightFrontIdText = (TextView) rightFrontView.findViewById(R.id.tp_sensor_id);
        rightFrontLearnText = (TextView) rightFrontView.findViewById(R.id.tp_tire_learn);
        rightFrontExchangeText = (TextView) rightFrontView.findViewById(R.id.tp_tire_exchange);

        rightFrontLearnText.setTag(TAG_RF_LEARN);
        rightFrontLearnText.setOnClickListener(this);
        rightFrontExchangeText.setTag(TAG_RF_EXCHANGE);
        rightFrontExchangeText.setOnClickListener(this);
        rightRearView = findViewById(R.id.car_right_rear);
        rightRearIdText = (TextView) rightRearView.findViewById(R.id.tp_sensor_id);
        rightRearLearnText = (TextView) rightRearView.findViewById(R.id.tp_tire_learn);
        rightRearExchangeText = (TextView) rightRearView.findViewById(R.id.tp_tire_exchange);

        rightRearLearnText.setTag(TAG_RR_LEARN);
        rightRearLearnText.setOnClickListener(this);
        rightRearExchangeText.setTag(TAG_RR_EXCHANGE);
        rightRearExchangeText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return from the help screen continues the learn flow; cancelling there
        // ends it without a dialog.
        if (requestCode == REQUEST_CODE_HELP && resultCode == Activity.RESULT_OK) {
            FieldEditDialog dialog = new FieldEditDialog(this);
            dialog.setDialogTitle(getResources().getString(R.string.tp_device_setting_tire_learn_edit_tip));//标题
            // Both length limits are 8, meaning eight hex digits or four bytes, which is the ID
            // length isSensorEmpty accepts.
            dialog.setMaxLength(8);
            dialog.setMinLength(8);
            dialog.setHint(getResources().getString(R.string.tp_device_setting_tire_learn_edit_hint));
            dialog.setListener(new FieldEditDialog.OnTextConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    // All zeros and all F are the two 4-byte patterns isSensorEmpty treats as no
                    // sensor, so they are refused as new IDs.
                    if (text.equals("00000000") || "FFFFFFFF".equalsIgnoreCase(text)) {
                        showSnack(getString(R.string.tp_device_setting_tire_learn_write_illegal));
                        return;
                    }
                    // validate hex
                    int len = text.length();
                    // The parsed bytes only serve as a hex check and are not sent. Rounding up
                    // with (len + 1) / 2 gives an odd-length text room for its last single digit;
                    // eight digits give four bytes.
                    byte[] data = new byte[(len + 1) / 2];
                    try {
                        for (int i = 0; i < len; i += 2) {
                            // Math.min keeps the last chunk inside the string when the length is
                            // odd; for "ABC" the chunks are "AB" and "C".
                            String first = text.substring(i, i + Math.min(2, len - i));
                            // Integer.parseInt accepts a leading sign, so "-1" would parse as -1
                            // in radix 16; sign characters are rejected here to allow only hex
                            // digits.
                            if (first.charAt(0) == '+' || first.charAt(0) == '-') {
                                throw new NumberFormatException(first);
                            }
                            // For "1A2B3C4D" the chunks parse to 0x1A, 0x2B, 0x3C and 0x4D. A
                            // chunk over 0x7F such as "C4" gives 196, which the byte cast turns
                            // into -60.
                            data[i / 2] = (byte) Integer.parseInt(first, 16);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        showSnack(getString(R.string.tp_device_setting_tire_learn_write_illegal));
                        return;
                    }
                    // The checked text, not the parsed bytes, goes on to the confirmation and
                    // later to learnSensor.
                    confirmLearn(text);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Every view given this listener in initViews carries an Integer tag, so the unboxing cast
        // holds for all of them.
        selectedTag = (Integer) view.getTag();
        switch ((Integer) view.getTag()) {
            case TAG_LF_LEARN:
            case TAG_LR_LEARN:
            case TAG_RF_LEARN:
            case TAG_RR_LEARN:
                // Learning first opens the help screen; the entry dialog appears in
                // onActivityResult, where selectedTag still tells which wheel is being learned.
                startActivityForResult(createIntent(DeviceEnterHelpActivity.class), REQUEST_CODE_HELP);
                break;
            case TAG_LF_EXCHANGE:
            case TAG_LR_EXCHANGE:
            case TAG_RR_EXCHANGE:
            case TAG_RF_EXCHANGE:
                // textList and arrayList are filled in step, so the label at index i describes
                // arrayList.get(i). Each lists the other three wheels; an empty wheel gets the
                // unbound text, but its sensor object is still added.
                List<String> textList = new ArrayList<>();
                final List<SensorID> arrayList = new ArrayList<>();
                if (selectedTag == TAG_LF_EXCHANGE) {
                    textList.add(getString(R.string.tp_device_tire_rf, isSensorEmpty(rightFrontSensor) ? getString(R.string.tp_device_tire_id_unbind) : rightFrontSensor.getIDHexString()));
                    arrayList.add(rightFrontSensor);
                    textList.add(getString(R.string.tp_device_tire_lr, isSensorEmpty(leftRearSensor) ? getString(R.string.tp_device_tire_id_unbind) : leftRearSensor.getIDHexString()));
                    arrayList.add(leftRearSensor);
                    textList.add(getString(R.string.tp_device_tire_rr, isSensorEmpty(rightRearSensor) ? getString(R.string.tp_device_tire_id_unbind) : rightRearSensor.getIDHexString()));
                    arrayList.add(rightRearSensor);
                } else if (selectedTag == TAG_LR_EXCHANGE) {
                    textList.add(getString(R.string.tp_device_tire_lf, isSensorEmpty(leftFrontSensor) ? getString(R.string.tp_device_tire_id_unbind) : leftFrontSensor.getIDHexString()));
                    arrayList.add(leftFrontSensor);
                    textList.add(getString(R.string.tp_device_tire_rf, isSensorEmpty(rightFrontSensor) ? getString(R.string.tp_device_tire_id_unbind) : rightFrontSensor.getIDHexString()));
                    arrayList.add(rightFrontSensor);
                    textList.add(getString(R.string.tp_device_tire_rr, isSensorEmpty(rightRearSensor) ? getString(R.string.tp_device_tire_id_unbind) : rightRearSensor.getIDHexString()));
                    arrayList.add(rightRearSensor);
                } else if (selectedTag == TAG_RF_EXCHANGE) {
                    textList.add(getString(R.string.tp_device_tire_lf, isSensorEmpty(leftFrontSensor) ? getString(R.string.tp_device_tire_id_unbind) : leftFrontSensor.getIDHexString()));
                    arrayList.add(leftFrontSensor);
                    textList.add(getString(R.string.tp_device_tire_lr, isSensorEmpty(leftRearSensor) ? getString(R.string.tp_device_tire_id_unbind) : leftRearSensor.getIDHexString()));
                    arrayList.add(leftRearSensor);
                    textList.add(getString(R.string.tp_device_tire_rr, isSensorEmpty(rightRearSensor) ? getString(R.string.tp_device_tire_id_unbind) : rightRearSensor.getIDHexString()));
                    arrayList.add(rightRearSensor);
                } else if (selectedTag == TAG_RR_EXCHANGE) {
                    textList.add(getString(R.string.tp_device_tire_lf, isSensorEmpty(leftFrontSensor) ? getString(R.string.tp_device_tire_id_unbind) : leftFrontSensor.getIDHexString()));
                    arrayList.add(leftFrontSensor);
                    textList.add(getString(R.string.tp_device_tire_rf, isSensorEmpty(rightFrontSensor) ? getString(R.string.tp_device_tire_id_unbind) : rightFrontSensor.getIDHexString()));
                    arrayList.add(rightFrontSensor);
                    textList.add(getString(R.string.tp_device_tire_lr, isSensorEmpty(leftRearSensor) ? getString(R.string.tp_device_tire_id_unbind) : leftRearSensor.getIDHexString()));
                    arrayList.add(leftRearSensor);
                }
                // Declared final so the choice listener can read the selected index from it.
                final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
                dialog.setTitle(getString(R.string.tp_device_tire_exchange_quest));
                dialog.setItems(textList, 1);
                dialog.setChoiceListener(new SingleChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onChoice(int option) {
                        // The index comes from the dialog's own selection, not from the option
                        // argument, and picks the sensor from the parallel list.
                        SensorID selectSensor = arrayList.get(dialog.getSelectedIndex());
                        if (selectedTag == TAG_LF_EXCHANGE) {
                            // Converts the chosen sensor's wheel position into a pair code.
                            // Example: exchanging left front with the left rear sensor, position
                            // 4, gives code 1, which makes exchangeSensors swap the LF and LR
                            // fields.
                            if (selectSensor.getPosition() == 2) {
                                selectedPosition = 2;
                            } else if (selectSensor.getPosition() == 3) {
                                selectedPosition = 3;
                            } else if (selectSensor.getPosition() == 4) {
                                selectedPosition = 1;
                            }
                            // Swaps the position bytes of the two objects in advance, so the
                            // set-ID command carries each ID with its new wheel. confirmExchange
                            // reverts this on cancel and exchangeSensors reverts it on failure.
                            byte pos = leftFrontSensor.getPosition();
                            leftFrontSensor.setPosition(selectSensor.getPosition());
                            selectSensor.setPosition(pos);
                            confirmExchange(leftFrontSensor, selectSensor, selectedPosition);
                        } else if (selectedTag == TAG_LR_EXCHANGE) {
                            // Left rear pairs: LF gives code 1, RF gives 4, RR gives 5.
                            if (selectSensor.getPosition() == 1) {
                                selectedPosition = 1;
                            } else if (selectSensor.getPosition() == 2) {
                                selectedPosition = 4;
                            } else if (selectSensor.getPosition() == 3) {
                                selectedPosition = 5;
                            }
                            byte pos = leftRearSensor.getPosition();
                            leftRearSensor.setPosition(selectSensor.getPosition());
                            selectSensor.setPosition(pos);
                            confirmExchange(leftRearSensor, selectSensor, selectedPosition);
                        } else if (selectedTag == TAG_RF_EXCHANGE) {
                            // Right front pairs: LF gives code 2, RR gives 6, LR gives 4.
                            if (selectSensor.getPosition() == 1) {
                                selectedPosition = 2;
                            } else if (selectSensor.getPosition() == 3) {
                                selectedPosition = 6;
                            } else if (selectSensor.getPosition() == 4) {
                                selectedPosition = 4;
                            }
                            byte pos = rightFrontSensor.getPosition();
                            rightFrontSensor.setPosition(selectSensor.getPosition());
                            selectSensor.setPosition(pos);
                            confirmExchange(rightFrontSensor, selectSensor, selectedPosition);
                        } else if (selectedTag == TAG_RR_EXCHANGE) {
                            // Right rear pairs: LF gives code 3, RF gives 6, LR gives 5.
                            if (selectSensor.getPosition() == 1) {
                                selectedPosition = 3;
                            } else if (selectSensor.getPosition() == 2) {
                                selectedPosition = 6;
                            } else if (selectSensor.getPosition() == 4) {
                                selectedPosition = 5;
                            }
                            byte pos = rightRearSensor.getPosition();
                            rightRearSensor.setPosition(selectSensor.getPosition());
                            selectSensor.setPosition(pos);
                            confirmExchange(rightRearSensor, selectSensor, selectedPosition);
                        }
                        // The choice dialog closes once the confirmation dialog has been opened by
                        // confirmExchange.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Sends all four wheel IDs in learn mode with the typed ID in place of the selected wheel. On
     * success the new sensor replaces that wheel's field, its label and exchange button are
     * updated, and the ID is saved; otherwise a failure message is shown.
     */
    private void learnSensor(String idHex) {
        List<SensorID> ids = new ArrayList<>();
        // The list is always ordered LF, RF, RR, LR, which is positions 1 to 4. Only the learned
        // wheel gets a new object; the other three are the current fields and may be null if their
        // read never succeeded.
        if (selectedTag == 1) {
            newSensor = new SensorID();
            newSensor.setPosition((byte) 1);
            // The eight-digit text becomes the four ID bytes; for "1A2B3C4D" that is 0x1A, 0x2B,
            // 0x3C, 0x4D.
            newSensor.setID(ByteUtils.hexStringToBytes(idHex, false));
            ids.add(newSensor);
            ids.add(rightFrontSensor);
            ids.add(rightRearSensor);
            ids.add(leftRearSensor);
        } else if (selectedTag == 3) {
            newSensor = new SensorID();
            newSensor.setPosition((byte) 4);
            newSensor.setID(ByteUtils.hexStringToBytes(idHex, false));
            ids.add(leftFrontSensor);
            ids.add(rightFrontSensor);
            ids.add(rightRearSensor);
            ids.add(newSensor);
        } else if (selectedTag == 5) {
            newSensor = new SensorID();
            newSensor.setPosition((byte) 2);
            newSensor.setID(ByteUtils.hexStringToBytes(idHex, false));
            ids.add(leftFrontSensor);
            ids.add(newSensor);
            ids.add(rightRearSensor);
            ids.add(leftRearSensor);
        } else if (selectedTag == 7) {
            newSensor = new SensorID();
            newSensor.setPosition((byte) 3);
            newSensor.setID(ByteUtils.hexStringToBytes(idHex, false));
            ids.add(leftFrontSensor);
            ids.add(rightFrontSensor);
            ids.add(newSensor);
            ids.add(leftRearSensor);
        }
        showCircleProgress();
        sendRequest(TirePressureCommands.buildSetSensorIdInLearnModeCommand(ids), new BleDeviceConnection.ResponseHandler<byte[]>() {
            @Override
            public boolean shouldRetry() {
                // The connection's retry question is answered yes until the activity is destroyed,
                // so no retries target a destroyed screen.
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] response) {
                hideCircleProgress();
                // Only a response that isCmd6Notify accepts counts as success; anything else
                // leaves the wheel fields and labels unchanged.
                if (!TirePressureCommands.isCmd6Notify(response)) {
                    showSnack(getString(R.string.tp_device_setting_tire_learn_fail));
                } else {
                    if (selectedTag == 1) {
                        // Adopts the new sensor. An empty one disables its exchange button and is
                        // not saved; a valid one enables the button and is written to the stored
                        // record.
                        leftFrontSensor = newSensor;
                        if (isSensorEmpty(leftFrontSensor)) {
                            leftFrontIdText.setText(getString(R.string.tp_device_tire_id_empty));
                            leftFrontExchangeText.setEnabled(false);
                        } else {
                            leftFrontIdText.setText(leftFrontSensor.getIDHexString());
                            leftFrontExchangeText.setEnabled(true);
                            deviceInfo.setLFSensorId(leftFrontSensor.getIDHexString());
                            deviceInfoManager.saveDeviceInfo(deviceInfo);
                        }
                    }else if (selectedTag == 3) {
                        leftRearSensor = newSensor;
                        if (isSensorEmpty(leftRearSensor)) {
                            leftRearIdText.setText(getString(R.string.tp_device_tire_id_empty));
                            leftRearExchangeText.setEnabled(false);
                        } else {
                            leftRearIdText.setText(leftRearSensor.getIDHexString());
                            leftRearExchangeText.setEnabled(true);
                            deviceInfo.setLRSensorId(leftRearSensor.getIDHexString());
                            deviceInfoManager.saveDeviceInfo(deviceInfo);
                        }
                    }else if (selectedTag == 5) {
                        rightFrontSensor = newSensor;
                        if (isSensorEmpty(rightFrontSensor)) {
                            rightFrontIdText.setText(getString(R.string.tp_device_tire_id_empty));
                            rightFrontExchangeText.setEnabled(false);
                        } else {
                            rightFrontIdText.setText(rightFrontSensor.getIDHexString());
                            rightFrontExchangeText.setEnabled(true);
                            deviceInfo.setRFSensorId(rightFrontSensor.getIDHexString());
                            deviceInfoManager.saveDeviceInfo(deviceInfo);
                        }
                    }  else if (selectedTag == 7) {
                        rightRearSensor = newSensor;
                        if (isSensorEmpty(rightRearSensor)) {
                            rightRearIdText.setText(getString(R.string.tp_device_tire_id_empty));
                            rightRearExchangeText.setEnabled(false);
                        } else {
                            rightRearIdText.setText(rightRearSensor.getIDHexString());
                            rightRearExchangeText.setEnabled(true);
                            deviceInfo.setRRSensorId(rightRearSensor.getIDHexString());
                            deviceInfoManager.saveDeviceInfo(deviceInfo);
                        }
                    }
                    // Success is reported for every accepted response, including one where the
                    // learned sensor counts as empty.
                    showSnack(getString(R.string.tp_device_setting_tire_learn_success));
                }
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                showSnack(getString(R.string.tp_device_setting_tire_learn_fail));
            }
        });
    }

    /**
     * Cancel has no listener and so does nothing; confirm starts learnSensor with the checked hex
     * text.
     */
    private void confirmLearn(final String hex) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(getString(R.string.tp_device_setting_tire_learn_confirm));
        messageDialog.setLeftButton(getString(R.string.cancel), null);
        messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                learnSensor(hex);
            }
        });
        messageDialog.show();
    }

    /**
     * 读取所有胎压Id
     */
    public void readSensorIds(final int tag) {
        // The failure check runs at the start of the step after a failed read, so the chain ends
        // there. Example: if the LF read fails, readSensorIds(1) shows the error and LR, RF and RR
        // are never requested.
        if (sensorReadFailed) {
            hideCircleProgress();
            tireContentView.setVisibility(View.GONE);
            showFullScreenNetError(ContextCompat.getDrawable(this, R.mipmap.ic_base_net_error), getString(R.string.tp_device_setting_net_fail), null);
            return;
        }
        // A tag of 4 means all four reads succeeded; the content is shown, and each label gets the
        // hex ID or the empty text.
        if (tag > 3) {
            hideCircleProgress();
            tireContentView.setVisibility(View.VISIBLE);
            leftFrontIdText.setText(isSensorEmpty(leftFrontSensor) ? getString(R.string.tp_device_tire_id_empty) : leftFrontSensor.getIDHexString());
            leftRearIdText.setText(isSensorEmpty(leftRearSensor) ? getString(R.string.tp_device_tire_id_empty) : leftRearSensor.getIDHexString());
            rightFrontIdText.setText(isSensorEmpty(rightFrontSensor) ? getString(R.string.tp_device_tire_id_empty) : rightFrontSensor.getIDHexString());
            rightRearIdText.setText(isSensorEmpty(rightRearSensor) ? getString(R.string.tp_device_tire_id_empty) : rightRearSensor.getIDHexString());
            return;
        }
        // Steps 0 to 3 read LF (position 1), LR (4), RF (2) and RR (3) in that order; each step is
        // built the same way.
        if (tag == 0) {
            sendRequest(TirePressureCommands.buildGetSensorIdCommand((byte) 1), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    // A null parse result marks the read as failed; a valid result is saved to the
                    // stored record right away.
                    leftFrontSensor = TirePressureCommands.parseSensorIdNotify(response);
                    if (leftFrontSensor == null) {
                        sensorReadFailed = true;
                    } else {
                        deviceInfo.setLFSensorId(leftFrontSensor.getIDHexString());
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    // The next step starts only from this callback, so no two read requests are in
                    // flight at once.
                    readSensorIds(tag + 1);

                }

                @Override
                public void onError(int code, String message) {
                    // A transport error also advances the chain, so the next step sees the flag
                    // and shows the error screen.
                    sensorReadFailed = true;
                    readSensorIds(tag + 1);
                }
            });
        } else if (tag == 1) {
            sendRequest(TirePressureCommands.buildGetSensorIdCommand((byte) 4), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    leftRearSensor = TirePressureCommands.parseSensorIdNotify(response);
                    if (leftRearSensor == null) {
                        sensorReadFailed = true;
                    } else {
                        deviceInfo.setLRSensorId(leftRearSensor.getIDHexString());
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    readSensorIds(tag + 1);
                }

                @Override
                public void onError(int code, String message) {
                    sensorReadFailed = true;
                    readSensorIds(tag + 1);
                }
            });
        } else if (tag == 2) {
            sendRequest(TirePressureCommands.buildGetSensorIdCommand((byte) 2), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    rightFrontSensor = TirePressureCommands.parseSensorIdNotify(response);
                    if (rightFrontSensor == null) {
                        sensorReadFailed = true;
                    } else {
                        deviceInfo.setRFSensorId(rightFrontSensor.getIDHexString());
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    readSensorIds(tag + 1);
                }

                @Override
                public void onError(int code, String message) {
                    sensorReadFailed = true;
                    readSensorIds(tag + 1);
                }
            });
        } else if (tag == 3) {
            sendRequest(TirePressureCommands.buildGetSensorIdCommand((byte) 3), new BleDeviceConnection.ResponseHandler<byte[]>() {
                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] response) {
                    rightRearSensor = TirePressureCommands.parseSensorIdNotify(response);
                    if (rightRearSensor == null) {
                        sensorReadFailed = true;
                    } else {
                        deviceInfo.setRRSensorId(rightRearSensor.getIDHexString());
                        deviceInfoManager.saveDeviceInfo(deviceInfo);
                    }
                    readSensorIds(tag + 1);
                }

                @Override
                public void onError(int code, String message) {
                    sensorReadFailed = true;
                    readSensorIds(tag + 1);
                }
            });
        }
    }

    /**
     * 置换ID
     */
    private void exchangeSensors(SensorID sensorId1, SensorID sensorId2, int position) {
        List<SensorID> ids = new ArrayList<>();
        ids.add(sensorId1);
        ids.add(sensorId2);
        showCircleProgress();
        sendRequest(TirePressureCommands.buildSetSensorIdCommand(ids), new BleDeviceConnection.ResponseHandler<byte[]>() {
            @Override
            public boolean shouldRetry() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }

            @Override
            public void onResponse(byte[] response) {
                hideCircleProgress();
                // Only the set-sensor-id acknowledgement counts as success. Otherwise the positions swapped in the
                // exchange dialog are restored, so each object again matches the wheel field it is
                // stored under.
                if (!TirePressureCommands.isSetSensorIdNotify(response)) {
                    byte pos = sensorId1.getPosition();
                    sensorId1.setPosition(sensorId2.getPosition());
                    sensorId2.setPosition(pos);
                    showSnack(getString(R.string.tp_device_setting_tire_exchange_fail));
                } else {
                    // Pair codes follow the exchange dialog: 1 LF/LR, 2 LF/RF, 3 LF/RR, 4 LR/RF, 5
                    // LR/RR, 6 RF/RR. Swapping the references keeps each field naming the object
                    // whose position now matches that wheel.
                    switch (position) {
                        case 1: {
                            SensorID temp = leftFrontSensor;
                            leftFrontSensor = leftRearSensor;
                            leftRearSensor = temp;
                            break;
                        }
                        case 2: {
                            SensorID temp = leftFrontSensor;
                            leftFrontSensor = rightFrontSensor;
                            rightFrontSensor = temp;
                            break;
                        }
                        case 3: {
                            SensorID temp = leftFrontSensor;
                            leftFrontSensor = rightRearSensor;
                            rightRearSensor = temp;
                            break;
                        }
                        case 4: {
                            SensorID temp = leftRearSensor;
                            leftRearSensor = rightFrontSensor;
                            rightFrontSensor = temp;
                            break;
                        }
                        case 5: {
                            SensorID temp = leftRearSensor;
                            leftRearSensor = rightRearSensor;
                            rightRearSensor = temp;
                            break;
                        }
                        case 6: {
                            SensorID temp = rightFrontSensor;
                            rightFrontSensor = rightRearSensor;
                            rightRearSensor = temp;
                            break;
                        }
                    }
                    // All four wheels are refreshed because the swapped pair may be any two of
                    // them. deviceInfo receives every wheel's ID, empty ones included, then one
                    // save follows.
                    if (!isSensorEmpty(leftFrontSensor)) {
                        leftFrontIdText.setText(leftFrontSensor.getIDHexString());
                        deviceInfo.setLFSensorId(leftFrontSensor.getIDHexString());
                    } else {
                        leftFrontIdText.setText(getString(R.string.tp_device_tire_id_empty));
                        deviceInfo.setLFSensorId(leftFrontSensor.getIDHexString());
                    }
                    if (!isSensorEmpty(leftRearSensor)) {
                        leftRearIdText.setText(leftRearSensor.getIDHexString());
                        deviceInfo.setLRSensorId(leftRearSensor.getIDHexString());
                    } else {
                        leftRearIdText.setText(getString(R.string.tp_device_tire_id_empty));
                        deviceInfo.setLRSensorId(leftRearSensor.getIDHexString());
                    }
                    if (!isSensorEmpty(rightFrontSensor)) {
                        rightFrontIdText.setText(rightFrontSensor.getIDHexString());
                        deviceInfo.setRFSensorId(rightFrontSensor.getIDHexString());
                    } else {
                        rightFrontIdText.setText(getString(R.string.tp_device_tire_id_empty));
                        deviceInfo.setRFSensorId(rightFrontSensor.getIDHexString());
                    }
                    if (!isSensorEmpty(rightRearSensor)) {
                        rightRearIdText.setText(rightRearSensor.getIDHexString());
                        deviceInfo.setRRSensorId(rightRearSensor.getIDHexString());
                    } else {
                        rightRearIdText.setText(getString(R.string.tp_device_tire_id_empty));
                        deviceInfo.setRRSensorId(rightRearSensor.getIDHexString());
                    }
                    deviceInfoManager.saveDeviceInfo(deviceInfo);
                    showSnack(getString(R.string.tp_device_setting_tire_exchange_success));
                }
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                // A transport error reverts the tentative position swap exactly like an unaccepted
                // response.
                byte pos = sensorId1.getPosition();
                sensorId1.setPosition(sensorId2.getPosition());
                sensorId2.setPosition(pos);
                showSnack(getString(R.string.tp_device_setting_tire_exchange_fail));
            }
        });
    }

    /**
     * Asks before exchanging. Cancel swaps the position bytes back to undo the tentative swap made
     * in the choice dialog; confirm sends the exchange with the pair code.
     */
    private void confirmExchange(final SensorID sensorId1, final SensorID sensorId2, final int position) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(getString(R.string.tp_device_setting_tire_exchange_confirm));
        messageDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte pos = sensorId1.getPosition();
                sensorId1.setPosition(sensorId2.getPosition());
                sensorId2.setPosition(pos);
            }
        });
        messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchangeSensors(sensorId1, sensorId2, position);
            }
        });
        messageDialog.show();
    }

    /**
     * A sensor counts as empty when it is null, has no ID, has an ID not exactly 4 bytes long, or
     * has all four bytes 0x00 or all four 0xFF. Masking with 0xff turns the signed byte -1 into
     * 255, so the 0xFF comparison matches.
     */
    private boolean isSensorEmpty(SensorID sensorID) {
        return sensorID == null || sensorID.getID() == null || sensorID.getID().length != 4 ||
                ((sensorID.getID()[0] & 0xff) == 0
                        && (sensorID.getID()[1] & 0xff) == 0
                        && (sensorID.getID()[2] & 0xff) == 0
                        && (sensorID.getID()[3] & 0xff) == 0)
                || ((sensorID.getID()[0] & 0xff) == 0xff
                && (sensorID.getID()[1] & 0xff) == 0xff
                && (sensorID.getID()[2] & 0xff) == 0xff
                && (sensorID.getID()[3] & 0xff) == 0xff);
    }
}
