/*
 * Lets the user type a sensor ID and enables the confirm button only for hex text starting with a9
 * (in any case) or 93. Confirming posts the ID in uppercase on the "sensor_id" bus channel and
 * closes this screen together with QRCodeActivity. A global layout listener, added in onCreate and
 * removed in onDestroy, compares the visible window frame with the screen height to estimate the
 * keyboard height. It then lifts the confirm button above the keyboard.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.view.VerifyEditText;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.fragmentation.KeyboardUtils;

import java.lang.ref.WeakReference;

public class InputSensorIdActivity extends BaseActivity {

    /**
     * The full display height in pixels, read once in onCreate. adjustButtonMargin subtracts the
     * visible frame's bottom from it.
     */
    private int screenHeight;
    private ConstraintLayout rootView;
    /**
     * Kept in a field so onDestroy can remove the same instance it registered.
     */
    private GlobalLayoutListener layoutListener;
    private TextView sureButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, InputSensorIdActivity.class);
    }

    /**
     * Matches the whole string as one or more hex digits, so an empty string fails.
     */
    private static final String hexPattern = "^[A-Fa-f0-9]+$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_input_sensor_id);
        setTitle(getString(R.string.dc_input_sensor_id));
        initScreenHeight();
        initViews();
        // Must run after initViews, because the listener calls adjustButtonMargin, which uses
        // rootView and sureButton.
        registerLayoutListener();
    }

    private void initScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
    }

    private void registerLayoutListener() {
        layoutListener = new GlobalLayoutListener(this);
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }

    private void initViews() {
        VerifyEditText verifyEditText = findViewById(R.id.etSensorId);
        verifyEditText.onAttachedToWindow();
        sureButton = findViewById(R.id.tvSure);
        verifyEditText.setVerifyTextListener(new VerifyEditText.VerifyTextListener() {

            @Override
            public void onTextChanged(String text) {
                // Accepts hex text starting with a9 in any case, or with 93. An invalid entry
                // shows a message and disables the button, as clearing the text does.
                if (text.matches(hexPattern)
                        && (text.toLowerCase().startsWith("a9") || text.startsWith("93"))) {
                    sureButton.setEnabled(true);
                } else {
                    sureButton.setEnabled(false);
                    showSnackRes(R.string.dc_the_format_of_the_sensor_ID_is_incorrect);
                }
                // The keyboard is hidden after every onTextChanged report, whether the text is
                // valid or not.
                KeyboardUtils.hideKeyboard(InputSensorIdActivity.this.getWindow().getDecorView());
            }

            @Override
            public void onTextCleared() {
                sureButton.setEnabled(false);
            }
        });
        sureButton.setOnClickListener(v -> {
            // The typed text may be lowercase. Uppercasing turns "a91234" into "A91234", matching
            // the format the BLE and QR paths post.
            String sensorId = verifyEditText.getContent();
            LiveDataBus.getInstance()
                    .with("sensor_id", String.class)
                    .postValue(sensorId.toUpperCase());
            // Closes both the QR entry screen and this one once the ID is posted.
            BaseProjectActivity.finishActivities(this, true, QRCodeActivity.class.getName(),
                    InputSensorIdActivity.class.getName());
        });
        rootView = findViewById(R.id.rootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Example: screenHeight 2400 and rect.bottom 1500 give keyboardHeight 900. That is above
     * 160dp, so the bottom margin becomes 900 px plus 40dp. A gap of 160dp or less is treated as
     * no keyboard, and the margin returns to 20dp.
     */
    private void adjustButtonMargin() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int keyboardHeight = screenHeight - rect.bottom;
        ConstraintLayout.LayoutParams layoutParams
                = (ConstraintLayout.LayoutParams) sureButton.getLayoutParams();
        if (keyboardHeight > DashCamUtils.dpToPx(160f)) {
            layoutParams.bottomMargin = keyboardHeight + DashCamUtils.dpToPx(40f);
        } else {
            layoutParams.bottomMargin = DashCamUtils.dpToPx(20f);
        }
        sureButton.setLayoutParams(layoutParams);
    }

    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final WeakReference<InputSensorIdActivity> activityRef;

        public GlobalLayoutListener(InputSensorIdActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            InputSensorIdActivity activity = activityRef.get();
            // Layout passes can still arrive while the activity is being torn down. This check
            // keeps them from resizing views of a destroyed activity.
            if (activity != null && !activity.isDestroyed()) {
                activity.adjustButtonMargin();
            }
        }
    }

}
