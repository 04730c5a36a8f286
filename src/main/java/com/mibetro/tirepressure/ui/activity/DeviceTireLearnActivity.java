/*
 * Shows the four tyre sensor IDs of the connected device and lets the user pick one wheel to
 * re-learn. On creation it loads or creates the stored device record, then reads the IDs over BLE
 * one wheel at a time. Each reply saves that wheel's ID into the record and starts the next
 * request, until all four are shown or a failure replaces the content with a full-screen error.
 * Tapping a wheel's learn button toggles a pick that disables the other three buttons and offers a
 * confirm button. Confirming opens DeviceTireLearningActivity with the picked position and the
 * read IDs, and an OK result writes the returned ID into that wheel's label.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleDeviceConnection;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.protocol.TirePressureCommands;

import java.util.ArrayList;

public class DeviceTireLearnActivity extends BaseDeviceConnectActivity implements View.OnClickListener {

    /**
     * Tags attached to the four learn buttons in bindViews; onClick tells the buttons apart by
     * view ID, not by these tags.
     */
    private static final int TAG_LEFT_FRONT = 0x01;
    private static final int TAG_LEFT_REAR = 0x03;
    private static final int TAG_RIGHT_FRONT = 0x05;
    private static final int TAG_RIGHT_REAR = 0x07;

    /**
     * onActivityResult matches this code to recognise the learning screen's result.
     */
    private static final int REQUEST_CODE_LEARN = 0x1;

    private View tireContentView;
    private View leftFrontView, leftRearView, rightFrontView, rightRearView;
    private TextView lfSensorIdText, lrSensorIdText, rfSensorIdText, rrSensorIdText;
    private TextView lfLearnText, lrLearnText, rfLearnText, rrLearnText;
    private ImageView carBodySelectImage;
    /**
     * Filled by queryNextSensor. Each stays null if its read failed or never ran, and
     * isEmptySensorId treats null as no sensor.
     */
    private SensorID lfSensorId, lrSensorId,rfSensorId, rrSensorId;
    /**
     * Set by any failed or unparsable read and checked at the start of the next queryNextSensor
     * step, which then stops the chain and shows the error screen.
     */
    private boolean netError;

    /**
     * True while a wheel is picked. onClick flips it on every tap, and the other buttons are
     * disabled meanwhile, so only a second tap on the same button clears the pick.
     */
    private boolean learnSelecting;
    /**
     * Picked wheel as 1 LF, 2 RF, 3 LR, 4 RR. It is read by the confirm listener and by
     * onActivityResult, and it is not cleared when the pick is undone.
     */
    private int selectedPosition;
    /**
     * Hex IDs passed to the learning screen in LF, RF, LR, RR order; bindSensors there reads them
     * back by index 0 to 3.
     */
    private ArrayList<String> sensorIdList = new ArrayList<>();

    /**
     * Stored record for this device, loaded in onCreate and saved again after each successful
     * sensor read.
     */
    private DBDeviceInfo deviceInfo;
    private DatabaseService deviceInfoStore;

    /**
     * The spinner shown here is hidden by queryNextSensor when the chain ends, either after the
     * fourth read or at the first failure.
     */
    private void queryAllSensors() {
        showCircleProgress();
        queryNextSensor(0);
    }

    private void bindViews() {
        tireContentView = findViewById(R.id.tp_tire_content);
        leftFrontView = findViewById(R.id.car_left_front);
        leftRearView = findViewById(R.id.car_left_rear);
        rightFrontView = findViewById(R.id.car_right_front);
        rightRearView = findViewById(R.id.car_right_rear);
        lfSensorIdText = leftFrontView.findViewById(R.id.tp_lf_sensor_id);
        lfLearnText = leftFrontView.findViewById(R.id.tp_lf_tire_learn);
        // Each learn button gets a tag and this activity as its click listener; the ID and learn
        // texts are looked up inside their per-wheel container views.
        lfLearnText.setTag(TAG_LEFT_FRONT);
        lfLearnText.setOnClickListener(this);
        lrSensorIdText = leftRearView.findViewById(R.id.tp_lr_sensor_id);
        lrLearnText = leftRearView.findViewById(R.id.tp_lr_tire_learn);
        lrLearnText.setTag(TAG_LEFT_REAR);
        lrLearnText.setOnClickListener(this);
        rfSensorIdText = rightFrontView.findViewById(R.id.tp_rf_sensor_id);
        rfLearnText = rightFrontView.findViewById(R.id.tp_rf_tire_learn);
        rfLearnText.setTag(TAG_RIGHT_FRONT);
        rfLearnText.setOnClickListener(this);
        rrSensorIdText = rightRearView.findViewById(R.id.tp_rr_sensor_id);
        rrLearnText = rightRearView.findViewById(R.id.tp_rr_tire_learn);
        rrLearnText.setTag(TAG_RIGHT_REAR);
        rrLearnText.setOnClickListener(this);
        carBodySelectImage = findViewById(R.id.car_body_select);
    }

    /**
     * Position 0 means the pick was undone, so the confirm button is hidden. Positions 1 to 4
     * record the wheel and show a confirm button wired to startLearnListener.
     */
    private void confirmLearnPosition(int position) {
        if (position == 0) {
            hideNextButton();
        } else {
            selectedPosition = position;
            setNextButton(getString(R.string.confirm), startLearnListener);
        }
    }
    /**
     * Launches the learning screen for the picked wheel, then resets the selection UI 100 ms
     * later.
     */
    View.OnClickListener startLearnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = createIntent(DeviceTireLearningActivity.class);
            intent.putExtra("select", selectedPosition);
            // getIDHexString is called on each of the four fields, so every read must have
            // produced a SensorID before confirm is pressed.
            sensorIdList.add(lfSensorId.getIDHexString());
            sensorIdList.add(rfSensorId.getIDHexString());
            sensorIdList.add(lrSensorId.getIDHexString());
            sensorIdList.add(rrSensorId.getIDHexString());
            intent.putStringArrayListExtra("list", sensorIdList);
            startActivityForResult(intent, REQUEST_CODE_LEARN);

            // The delayed reset clears learnSelecting, restores the picked button's text,
            // re-enables all four buttons, and hides the car image and the confirm button.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    learnSelecting = false;
                    if (selectedPosition == 1) {
                        lfLearnText.setText(
                                getString(R.string.tp_device_learn_mode_unselect));
                    } else if (selectedPosition == 2) {
                        rfLearnText.setText(
                                getString(R.string.tp_device_learn_mode_unselect));
                    } else if (selectedPosition == 3) {
                        lrLearnText.setText(
                                getString(R.string.tp_device_learn_mode_unselect));
                    } else if (selectedPosition == 4) {
                        rrLearnText.setText(
                                getString(R.string.tp_device_learn_mode_unselect));
                    }
                    lfLearnText.setEnabled(true);
                    rfLearnText.setEnabled(true);
                    lrLearnText.setEnabled(true);
                    rrLearnText.setEnabled(true);
                    carBodySelectImage.setVisibility(View.GONE);
                    hideNextButton();
                }
            }, 100);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data for this request code updates the screen. The returned id
        // goes to the label chosen by selectedPosition; for example, position 3 updates the
        // left-rear label. The SensorID fields and the stored record are not changed here.
        if (data != null && requestCode == REQUEST_CODE_LEARN && resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            if (selectedPosition == 1) {
                lfSensorIdText.setText(id);
            } else if (selectedPosition == 2) {
                rfSensorIdText.setText(id);
            } else if (selectedPosition == 3) {
                lrSensorIdText.setText(id);
            } else if (selectedPosition == 4) {
                rrSensorIdText.setText(id);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_tire_learn_mode);
        setTitle(R.string.tp_device_setting_learn_mode);
        deviceInfoStore = DatabaseService.getInstance(this);
        // When no record is stored yet, a fresh one is created with this device ID, so the sensor
        // reads below always have a record to save into.
        deviceInfo = deviceInfoStore.loadDeviceInfo(getDeviceID());
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getDeviceID());
        }

        // Views must be bound before queryAllSensors, because the chain's end and failure paths
        // write to them.
        bindViews();
        queryAllSensors();
    }

    @Override
    public void onClick(View v) {
        // Every tap toggles the pick. While picking, the car image is visible, and it is hidden
        // again on the toggle back.
        learnSelecting = !learnSelecting;
        carBodySelectImage.setVisibility(learnSelecting ? View.VISIBLE : View.GONE);

        // Each branch labels the tapped button and shows the car image for that corner. It then
        // disables the other three buttons and passes its position (LF 1, RF 2, LR 3, RR 4), or 0
        // on deselect, to confirmLearnPosition.
        if (v.getId() == R.id.tp_lf_tire_learn) {
            lfLearnText.setText(getString(learnSelecting ? R.string.tp_device_learn_mode_select : R.string.tp_device_learn_mode_unselect));
            carBodySelectImage.setImageResource(R.mipmap.tp_learn_mode_lf);
            rfLearnText.setEnabled(!learnSelecting);
            lrLearnText.setEnabled(!learnSelecting);
            rrLearnText.setEnabled(!learnSelecting);

            confirmLearnPosition(learnSelecting ? 1 : 0);
        } else  if (v.getId() == R.id.tp_rf_tire_learn) {
            rfLearnText.setText(getString(learnSelecting ? R.string.tp_device_learn_mode_select : R.string.tp_device_learn_mode_unselect));
            carBodySelectImage.setImageResource(R.mipmap.tp_learn_mode_rf);
            lfLearnText.setEnabled(!learnSelecting);
            lrLearnText.setEnabled(!learnSelecting);
            rrLearnText.setEnabled(!learnSelecting);
            confirmLearnPosition(learnSelecting ? 2 : 0);
        } else  if (v.getId() == R.id.tp_lr_tire_learn) {
            lrLearnText.setText(getString(learnSelecting ? R.string.tp_device_learn_mode_select : R.string.tp_device_learn_mode_unselect));
            carBodySelectImage.setImageResource(R.mipmap.tp_learn_mode_lr);
            rfLearnText.setEnabled(!learnSelecting);
            lfLearnText.setEnabled(!learnSelecting);
            rrLearnText.setEnabled(!learnSelecting);
            confirmLearnPosition(learnSelecting ? 3 : 0);
        } else  if (v.getId() == R.id.tp_rr_tire_learn) {
            rrLearnText.setText(getString(learnSelecting ? R.string.tp_device_learn_mode_select : R.string.tp_device_learn_mode_unselect));
            carBodySelectImage.setImageResource(R.mipmap.tp_learn_mode_rr);
            lfLearnText.setEnabled(!learnSelecting);
            lrLearnText.setEnabled(!learnSelecting);
            rfLearnText.setEnabled(!learnSelecting);
            confirmLearnPosition(learnSelecting ? 4 : 0);
        }
    }

    // Reads the sensor IDs one position at a time, each response starting the next query.
    public void queryNextSensor(int position) {
        // A failure in the previous step is handled here rather than in its callback. The chain
        // therefore stops one step after the error and shows the full-screen network error instead
        // of the wheels.
        if (netError) {
            hideCircleProgress();
            tireContentView.setVisibility(View.GONE);
            showFullScreenNetError(ContextCompat.getDrawable(this, R.mipmap.ic_base_net_error), getString(R.string.tp_device_setting_net_fail), null);
            return;
        }

        // All four positions are done: reveal the wheels and fill each label, using the empty-ID
        // text for any wheel that isEmptySensorId rejects.
        if (position > 3) {
            hideCircleProgress();

            tireContentView.setVisibility(View.VISIBLE);
            lfSensorIdText.setText(isEmptySensorId(lfSensorId) ? getString(R.string.tp_device_tire_id_empty) : lfSensorId.getIDHexString());
            lrSensorIdText.setText(isEmptySensorId(lrSensorId) ? getString(R.string.tp_device_tire_id_empty) : lrSensorId.getIDHexString());
            rfSensorIdText.setText(isEmptySensorId(rfSensorId) ? getString(R.string.tp_device_tire_id_empty) : rfSensorId.getIDHexString());
            rrSensorIdText.setText(isEmptySensorId(rrSensorId) ? getString(R.string.tp_device_tire_id_empty) : rrSensorId.getIDHexString());
            return;
        }
        // Positions 0 to 3 read LF, LR, RF and RR by asking the device with codes 1, 4, 2 and 3.
        // bindSensors in the learning screen uses the same codes as wheel positions.
        if (position == 0) {
            sendRequest(TirePressureCommands.buildGetSensorIdCommand((byte) 0x1), new BleDeviceConnection.ResponseHandler<byte[]>() {

                @Override
                public boolean shouldRetry() {
                    // shouldRetry answers false only once the activity has reached DESTROYED.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    // A reply that does not parse to a SensorID counts as a failure. A good one is
                    // saved to the stored record at once, so earlier wheels stay saved even if a
                    // later read fails.
                    lfSensorId = TirePressureCommands.parseSensorIdNotify(data);
                    if (lfSensorId == null) {
                        netError = true;
                    } else {
                        deviceInfo.setLFSensorId(lfSensorId.getIDHexString());
                        deviceInfoStore.saveDeviceInfo(deviceInfo);
                    }
                    queryNextSensor(position + 1);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    netError = true;

                    // Errors also advance the chain, so the next call sees netError and shows the
                    // error screen.
                    queryNextSensor(position + 1);
                }

            });
        } else if (position == 1) {
            sendRequest(TirePressureCommands.buildGetSensorIdCommand((byte) 0x4), new BleDeviceConnection.ResponseHandler<byte[]>() {

                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    lrSensorId = TirePressureCommands.parseSensorIdNotify(data);
                    if (lrSensorId == null) {
                        netError = true;
                    } else {
                        deviceInfo.setLRSensorId(lrSensorId.getIDHexString());
                        deviceInfoStore.saveDeviceInfo(deviceInfo);
                    }
                    queryNextSensor(position + 1);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    netError = true;

                    queryNextSensor(position + 1);
                }

            });
        } else if (position == 2) {
            sendRequest(TirePressureCommands.buildGetSensorIdCommand((byte) 0x2), new BleDeviceConnection.ResponseHandler<byte[]>() {

                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    rfSensorId = TirePressureCommands.parseSensorIdNotify(data);
                    if (rfSensorId == null) {
                        netError = true;
                    } else {
                        deviceInfo.setRFSensorId(rfSensorId.getIDHexString());
                        deviceInfoStore.saveDeviceInfo(deviceInfo);
                    }
                    queryNextSensor(position + 1);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    netError = true;

                    queryNextSensor(position + 1);
                }

            });
        } else if (position == 3) {
            sendRequest(TirePressureCommands.buildGetSensorIdCommand((byte) 0x3), new BleDeviceConnection.ResponseHandler<byte[]>() {

                @Override
                public boolean shouldRetry() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }

                @Override
                public void onResponse(byte[] data) {
                    rrSensorId = TirePressureCommands.parseSensorIdNotify(data);
                    if (rrSensorId == null) {
                        netError = true;
                    } else {
                        deviceInfo.setRRSensorId(rrSensorId.getIDHexString());
                        deviceInfoStore.saveDeviceInfo(deviceInfo);
                    }
                    queryNextSensor(position + 1);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    netError = true;

                    queryNextSensor(position + 1);
                }

            });
        }
    }

    // A missing, malformed, all-zero or all-0xFF ID counts as no sensor.
    private boolean isEmptySensorId(SensorID sensorId) {
        // An ID that is null or not exactly four bytes long is empty. Masking with 0xFF turns a
        // signed byte such as (byte) 0xFF, which is -1, into 255, so the all-0xFF check matches.
        // For example, 00 00 00 00 and FF FF FF FF are empty, while 12 34 56 78 is not.
        if (sensorId == null || sensorId.getID() == null || sensorId.getID().length != 4) {
            return true;
        }
        byte[] id = sensorId.getID();
        if ((id[0] & 0xFF) == 0x00 && (id[1] & 0xFF) == 0x00 && (id[2] & 0xFF) == 0x00  && (id[3] & 0xFF) == 0x00) {
            return true;
        }
        if ((id[0] & 0xFF) == 0xFF && (id[1] & 0xFF) == 0xFF && (id[2] & 0xFF) == 0xFF  && (id[3] & 0xFF) == 0xFF) {
            return true;
        }
        return false;
    }
}
