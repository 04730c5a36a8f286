/*
 * Builds the title and body of a notice about a device moving in. The body joins three values into
 * one formatted string resource: a device label, a product form from MirrorHelper.getProductForm,
 * and the last four characters of the SIM number. The notice is not clickable, has no action
 * label, and both click handlers do nothing.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.util.MirrorHelper;

public class NotifySimMoveInDeviceBody extends NotifySIMMsgBody {

    @Override
    public String getMessage(Context context) {
        StringBuilder sb = new StringBuilder();
        // "70maiSmartMirror" alone maps to "70mai-", and any other plugin, known or not, maps to
        // "MAIOS-".
        if (plugin.equals("MJSmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70maiSmartMirror")) {
            sb.append("70mai-");
        } else if (plugin.equals("70mai2SmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70mai3SmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70mai4SmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70mai5SmartMirror")) {
            sb.append("MAIOS-");
        } else if (plugin.equals("70mai6SmartMirror")) {
            sb.append("MAIOS-");
        } else {
            sb.append("MAIOS-");
        }
        // deviceId needs at least four characters, or substring throws.
        sb.append(deviceId.substring(deviceId.length()-4));


        String product_form = MirrorHelper.getProductForm(plugin, context);

        // msisdn is used only when simType is 2 and msisdn is non-empty. Every other case falls
        // back to imsi, which must then be non-null and at least four long. For example, simType 2
        // with an empty msisdn still shows the last four of imsi.
        String simLastStr = null;
        if(simType == 2 && !TextUtils.isEmpty(msisdn)){
            simLastStr = msisdn.substring(msisdn.length() - 4);
        }else {
            simLastStr = imsi.substring(imsi.length()-4);
        }

        // Arguments go in the order label, product form, SIM suffix, and the resource's
        // placeholders must follow that order.
        return context.getString(R.string.sm_notify_device_move_in_body, sb.toString(),product_form, simLastStr);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_device_move_in);
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {

    }

    @Override
    public String toString() {
        // Prints empty braces followed by the parent's toString.
        return "NotifySimMoveInDeviceBody{" +
                '}'+super.toString();
    }

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }
}
