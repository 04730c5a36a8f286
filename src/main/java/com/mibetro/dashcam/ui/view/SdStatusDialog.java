/*
 * Supplies the content of a ConfirmDialog that reports a storage-card status and runs the format
 * and optimize flows. createView binds the views, builds the per-platform messages and calls
 * showStatus, which picks the message and button action from status. Both flows are asynchronous.
 * They register callbacks on the ViewListenerRegistry and use SdStatusHandler's delayed messages
 * for repeats and timeouts. The optimizing flag, shared by the handler, the callbacks and the
 * dismiss button, makes late status results be ignored. flowDialog is set non-cancelable while a
 * state is shown and made cancelable just before each programmatic dismiss.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.contract.ViewListenerRegistry;
import com.mibetro.dashcam.util.DashCamUtils;

import java.util.HashMap;
import java.util.Map;

public class SdStatusDialog implements ConfirmDialog.DialogContent {

    /**
     * Handler message codes. FORMAT_START registers a follow-up format callback, POLL_STATUS asks
     * for the card status, and the two timeouts end their flows as failures.
     */
    private static final int MSG_FORMAT_START = 1;
    private static final int MSG_POLL_STATUS = 2;
    private static final int MSG_FORMAT_TIMEOUT = 3;
    private static final int MSG_OPTIMIZE_TIMEOUT = 4;

    private final ViewListenerRegistry controller;
    private SDSTATUS status;
    private Context context;

    private ImageView icon;
    private TextView messageView;
    private TextView actionButton;

    private ConfirmDialog flowDialog;
    private String capacityText;
    private Map<SDSTATUS, Integer> statusMessages = new HashMap<>();

    /**
     * Created in the constructor with the no-argument Handler, so it is bound to the Looper of the
     * thread that constructs this object.
     */
    private Handler handler;
    private DialogInterface.OnShowListener showListener;
    /**
     * True from startOptimizing until a status result, the optimize timeout or the dismiss button
     * clears it.
     */
    private boolean optimizing;

    public SdStatusDialog(Context context, SDSTATUS status, ViewListenerRegistry controller) {
        this.context = context;
        this.status = status;
        this.handler = new SdStatusHandler();
        this.controller = controller;
    }

    /**
     * Returns this for chaining. It must be set before createView, because the LOWCAP message
     * reads it.
     */
    public SdStatusDialog setCapacityText(String capacityText) {
        this.capacityText = capacityText;
        return this;
    }

    @Override
    public View createView(ConfirmDialog dialog) {
        flowDialog = dialog;
        View view = LayoutInflater.from(context).inflate(R.layout.dc_dialog_flow_sdstatus, null);
        bindViews(view);
        // Must run before showStatus, because the ERROR and UNUSE messages are looked up in this
        // map.
        buildStatusMessages();
        showStatus();
        return view;
    }

    private void bindViews(View view) {
        messageView = view.findViewById(R.id.message);
        actionButton = view.findViewById(R.id.btn_single);
        icon = view.findViewById(R.id.icon);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public DialogInterface.OnShowListener getOnShowListener() {
        return showListener;
    }

    /**
     * Disables the button, spins the icon (one turn per 3 s, repeating) and registers a
     * FormatCallback. Success or failure ends the flow; a retry hands off to the handler.
     */
    private void startFormat() {
        messageView.setText(R.string.dc_sd_formating);
        actionButton.setEnabled(false);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.mipmap.ic_circle_progress_circle);
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3000);
        animation.setRepeatCount(-1);
        icon.startAnimation(animation);//开始动画
        this.controller.addOnStateListener(new FormatCallback() {
            @Override
            public void onFormatSuccess() {
                showFormatSuccess();
            }

            @Override
            public void onFormatRetry() {
                // Each retry from this first callback queues a new callback registration in 2 s
                // and a 10 s overall timeout.
                handler.sendEmptyMessageDelayed(MSG_FORMAT_START, 2000);
                handler.sendEmptyMessageDelayed(MSG_FORMAT_TIMEOUT, 10000);
            }

            @Override
            public void onFormatFail() {
                showFormatFailed();
            }
        });
    }

    private void showFormatFailed() {
        messageView.setText(R.string.dc_sd_format_fail);
        actionButton.setText(R.string.know);
        actionButton.setEnabled(true);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is made cancelable first, because the state below leaves it
                // non-cancelable.
                flowDialog.setCancelable(true);
                flowDialog.dismiss();
            }
        });
        icon.setVisibility(View.GONE);
        icon.clearAnimation();
        // Kept non-cancelable, so the button is the only way out of this state.
        flowDialog.setCancelable(false);
    }

    private void showFormatSuccess() {
        messageView.setText(R.string.dc_sd_format_success);
        actionButton.setText(R.string.know);
        // The button stays disabled, and the dialog closes by itself after 2.5 s.
        actionButton.setEnabled(false);
        icon.setVisibility(View.VISIBLE);
        icon.clearAnimation();
        icon.setImageResource(R.mipmap.ic_progress_success);
        flowDialog.setCancelable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flowDialog.setCancelable(true);
                flowDialog.dismiss();
            }
        }, 2500);
    }

    private void buildStatusMessages() {
        // Casts the context to MainActivity to read the platform name, so this content only works
        // when created with that activity. The Mai1500 variants get the eMMC versions of the two
        // messages.
        if (DashCamUtils.isMai1500Variant(((MainActivity) context).getPlatformName())) {
            statusMessages.put(SDSTATUS.ERROR, R.string.dc_sd_status_error_info_emmc);
            statusMessages.put(SDSTATUS.UNUSE, R.string.dc_sd_status_not_ready_info_emmc);
        } else {
            statusMessages.put(SDSTATUS.ERROR, R.string.dc_sd_status_error_info);
            statusMessages.put(SDSTATUS.UNUSE, R.string.dc_sd_status_not_ready_info);
        }
    }

    private void startOptimizing() {
        messageView.setText(R.string.dc_sd_status_optimizing_info);
        actionButton.setEnabled(false);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.mipmap.ic_circle_progress_circle);
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3000);
        animation.setRepeatCount(-1);
        icon.startAnimation(animation);//开始动画
        optimizing = true;
        // The first poll goes out after 1 s and the optimize timeout fires at 6 s. Each onRetry
        // schedules another poll 1 s later until a result, the timeout or the button stops it.
        handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 1000);
        handler.sendEmptyMessageDelayed(MSG_OPTIMIZE_TIMEOUT, 6000);
    }

    private void showOptimizeFailed() {
        messageView.setText(R.string.dc_sd_optimiz_fail);
        actionButton.setText(R.string.know);
        actionButton.setEnabled(true);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowDialog.setCancelable(true);
                flowDialog.dismiss();
            }
        });
        icon.setVisibility(View.GONE);
        icon.clearAnimation();
        flowDialog.setCancelable(false);
    }

    private void showStatus() {
        icon.setVisibility(View.GONE);
        icon.clearAnimation();
        // These statuses only inform and offer a dismiss button. CHECKING also starts optimizing,
        // which leaves the button disabled until the flow ends.
        if (SDSTATUS.NONO.equals(status) || SDSTATUS.CHECKING.equals(status) || SDSTATUS.LOWCAP.equals(status) || SDSTATUS.BREAKEN.equals(status) || SDSTATUS.LOWCLASS.equals(status)) {
            if (SDSTATUS.NONO.equals(status)) {
                messageView.setText(R.string.dc_sd_status_notfound_info);
            } else if (SDSTATUS.CHECKING.equals(status)) {
                startOptimizing();
            } else if (SDSTATUS.LOWCAP.equals(status)) {
                messageView.setText(context.getString(R.string.dc_sd_status_lowspace_info, capacityText));
            } else if (SDSTATUS.BREAKEN.equals(status)) {
                messageView.setText(R.string.dc_sd_status_broken_info);
            } else {
                //状态非正常
                messageView.setText(R.string.dc_sd_status_lowclass_info);
            }
            actionButton.setText(R.string.know);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag and the pending polls makes any status result that still
                    // arrives be ignored.
                    optimizing = false;
                    handler.removeMessages(MSG_POLL_STATUS);
                    flowDialog.setCancelable(true);
                    flowDialog.dismiss();
                }
            });
            flowDialog.setCancelable(false);
        } else {
            // The remaining statuses offer formatting. A status not matched below sets no message
            // text but still gets the format button.
            if (SDSTATUS.ERROR.equals(status)) {
                messageView.setText(statusMessages.get(status));
            } else if (SDSTATUS.UNUSE.equals(status)) {
                messageView.setText(statusMessages.get(status));
            } else if (SDSTATUS.LOWSPD.equals(status)) {
                messageView.setText(R.string.dc_sd_status_lowwrspd_info);
            } else if (SDSTATUS.AGED.equals(status)) {
                messageView.setText(R.string.dc_sd_status_aged_info);
            } else if (SDSTATUS.ILLEGALFILE.equals(status)) {
                // ILLEGALFILE uses the non-eMMC string directly rather than the platform map.
                messageView.setText(R.string.dc_sd_status_not_ready_info);
            } else if (SDSTATUS.USE_LONG_TIME.equals(status)) {
                messageView.setText(R.string.dc_sd_status_long_time_info);
            }
            actionButton.setText(R.string.dc_format);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFormat();
                }
            });
            flowDialog.setCancelable(false);

        }
    }

    /**
     * Dispatches the delayed messages of both flows on the handler's Looper. Each case removes the
     * messages it supersedes.
     */
    private class SdStatusHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FORMAT_START:
                    // Registers the follow-up format callback. Its retry only queues another
                    // registration, because the 10 s timeout was already queued by the first
                    // retry.
                    controller.addOnItemListener(new FormatRetryCallback() {
                        @Override
                        public void onFormatSuccess() {
                            handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            showFormatSuccess();
                        }

                        @Override
                        public void onFormatRetry() {
                            handler.sendEmptyMessageDelayed(MSG_FORMAT_START, 2000);
                        }

                        @Override
                        public void onFormatFail() {
                            handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            showFormatFailed();
                        }
                    });
                    break;
                case MSG_FORMAT_TIMEOUT:
                    // Timeout: drops any pending registration and shows the failure state.
                    handler.removeMessages(MSG_FORMAT_START);
                    handler.removeMessages(MSG_FORMAT_TIMEOUT);
                    showFormatFailed();
                    break;
                case MSG_POLL_STATUS:
                    // Registers a one-shot status query. Status OK closes the dialog. Any other
                    // status is stored and shown again through showStatus; a second CHECKING
                    // restarts optimizing.
                    controller.addOnModeListener(new StatusCallback() {
                        @Override
                        public void onStatus(SDSTATUS status1) {
                            // Ignored once optimizing is false, which happens after the dismiss
                            // button, the timeout or an earlier status result.
                            if (!optimizing) {
                                return;
                            }
                            optimizing = false;
                            status = status1;
                            handler.removeMessages(MSG_OPTIMIZE_TIMEOUT);
                            if (SDSTATUS.OK.equals(status1)) {
                                flowDialog.setCancelable(true);
                                flowDialog.dismiss();
                            } else {
                                // The button was disabled by startOptimizing and is re-enabled
                                // before the new state is drawn.
                                actionButton.setEnabled(true);
                                showStatus();
                            }
                        }

                        @Override
                        public void onRetry() {
                            if (!optimizing) {
                                return;
                            }
                            handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 1000);
                        }

                    });
                    break;
                case MSG_OPTIMIZE_TIMEOUT:
                    // Clearing the flag first makes a status result that arrives after the timeout
                    // be ignored.
                    optimizing = false;
                    handler.removeMessages(MSG_POLL_STATUS);
                    handler.removeMessages(MSG_OPTIMIZE_TIMEOUT);
                    showOptimizeFailed();
                    break;
            }
        }
    }

    /**
     * Answers the first format request registered in startFormat.
     */
    public interface FormatCallback {
        void onFormatSuccess();

        void onFormatRetry();

        void onFormatFail();
    }

    /**
     * Answers the format registrations queued through MSG_FORMAT_START after a retry.
     */
    public interface FormatRetryCallback {
        void onFormatSuccess();

        void onFormatRetry();

        void onFormatFail();
    }

    /**
     * Answers one status poll; onRetry asks for another poll 1 s later.
     */
    public interface StatusCallback {
        void onStatus(SDSTATUS status);

        void onRetry();
    }
}
