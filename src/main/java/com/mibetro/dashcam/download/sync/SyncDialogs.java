/*
 * Builds the message and progress dialogs for GPS path sync. The no-data, success and failure
 * dialogs are shown at once. createSyncProgressDialog instead returns a progress dialog that is
 * not yet shown; its close button runs onCloseCallback and then asks the user to confirm
 * cancelling. In that prompt, Confirm cancels the progress dialog, and Cancel or dismissing the
 * prompt runs confirmCallback. Exceptions thrown by any callback are printed and swallowed.
 */
package com.mibetro.dashcam.download.sync;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import io.reactivex.functions.Action;

public class SyncDialogs {

    public static void showNoNewDataDialog(Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessageText(context.getString(R.string.wheel_path_no_new_data));
        // The single button has no action of its own beyond closing the message.
        dialog.setSingleButton(context.getString(R.string.know), null);
        dialog.show();
    }

    public static void showSyncSuccessDialog(Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessageText(context.getString(R.string.wheel_path_synchronize_success_message));
        dialog.setSingleButton(context.getString(R.string.dc_p2pMonitor_streamlicensed_i_know), null);
        dialog.show();
    }

    public static void showSyncFailDialog(Context context, Action callback) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessageText(context.getString(R.string.wheel_path_synchronize_fail_tips));
        dialog.setLeftButton(context.getString(R.string.cancel), (View.OnClickListener) null);
        // Retry runs the caller's callback, while the left Cancel button has no action.
        dialog.setRightButton(context.getString(R.string.retry), v -> {
            try {
                callback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.show();
    }

    public static HorizontalProgressDialog createSyncProgressDialog(Context context
            , Action onCancelCallback, Action onCloseCallback, Action confirmCallback) {
        HorizontalProgressDialog mProgressDialog = new HorizontalProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.wheel_path_synchronizing));
        // Starts at zero percent with a zero speed label until the caller updates it.
        mProgressDialog.setPercentAndProgress("0 MB/s", 0);

        mProgressDialog.setOnCancelListener(dialog -> {
            try {
                onCancelCallback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // onCloseCallback runs before the prompt is shown, so the caller acts on the close before
        // the user answers.
        mProgressDialog.setOnCloseListener(() -> {
            try {
                onCloseCallback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showCancelConfirmDialog(mProgressDialog, context, confirmCallback);
        });

        return mProgressDialog;
    }

    private static void showCancelConfirmDialog(HorizontalProgressDialog progressDialog, Context context, Action callback) {
        MessageDialog cancelDialog = new MessageDialog(context);
        cancelDialog.setMessageText(context.getString(R.string.wheel_path_sure_cancel_synchronize));
        // Choosing Cancel here declines cancelling the sync: it runs the callback and leaves the
        // progress dialog alone.
        cancelDialog.setLeftButton(context.getString(R.string.cancel), v -> {
            try {
                callback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        cancelDialog.setRightButton(context.getString(R.string.confirm), v -> {
            // Confirming calls cancel on the progress dialog rather than running any callback
            // directly.
            progressDialog.cancel();
        });
        // Dismissing the prompt without pressing a button is handled the same as the Cancel
        // button.
        cancelDialog.setOnCancelListener(dialog -> {
            try {
                callback.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        cancelDialog.show();
    }
}
