/*
 * Fallback notification handler for a message type the app cannot show. Its title, message and
 * action all come from fixed string resources, and any click asks the user to update the app. Both
 * click paths share showUpdateDialog, which opens UpgradeActivity only when the user confirms.
 */
package com.mibetro.midrive.app.model;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.activity.UpgradeActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.util.AppHelper;

public class NotifyUnknowType implements NotifyMsgHandler {

    /**
     * Builds a new dialog on each call; the confirm listener captures context to start
     * UpgradeActivity with no extras, and the cancel button gets no listener of its own.
     */
    private void showUpdateDialog(final Context context) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(context.getString(R.string.notify_update_app));
        confirmDialog.setNegativeButton(context.getString(R.string.cancel), null);
        confirmDialog.setPositiveButton(context.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.startActivity(context, UpgradeActivity.class, null);
            }
        });
        confirmDialog.show();
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_msg_action_update_app);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_unknow_content);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_unknow_type);
    }

    @Override
    public void handleOnClick(Context activity) {
        showUpdateDialog(activity);
    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        showUpdateDialog(activity);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    /**
     * There are no fields to fill, so the message is ignored.
     */
    @Override
    public void setNotifyMsg(NotifyMsg msg) {

    }
}
