/*
 * Fallback notice for message types this build cannot interpret. Fixed resource strings ask the
 * user to update, and both click paths show the same confirm dialog, whose confirm button launches
 * UpgradeActivity. Nothing is read from the message, so setNotifyMsg ignores it.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;

/**
 * 新版本独有消息类型，旧版不能正常识别，统一提示升级到新版
 */
public class NotifyUnknowType implements NotifyMsgHandler {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_unknow_type);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_unknow_content);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_msg_action_update_app);
    }

    @Override
    public void handleOnClick(CustomActivity context, View view) {
        showUpdateDialog(context);
    }

    @Override
    public void handleOnClick(Context context) {
        showUpdateDialog(context);
    }

    /**
     * The notice text is fixed, so the wrapper message is not kept.
     */
    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
    }

    /**
     * context is final because the anonymous confirm listener captures it. The cancel button gets
     * a null listener, and only the confirm button starts the upgrade screen.
     */
    private void showUpdateDialog(final Context context) {
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setMessageText(context.getString(R.string.notify_update_app));
        messageDialog.setLeftButton(context.getString(R.string.cancel), (View.OnClickListener) null);
        messageDialog.setRightButton(context.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.startActivity(context, UpgradeActivity.class, null);
            }
        });
        messageDialog.show();
    }
}
