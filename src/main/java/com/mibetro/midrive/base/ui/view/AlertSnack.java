/*
 * Shows one message in a dialog built from the snack layout, placed at the bottom of the screen
 * and not cancelled by touches outside it; setMessage must be called before the dialog first
 * creates its view.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class AlertSnack extends BaseAlertDialog {

    private String message;

    public AlertSnack(Context context) {
        super(context);
    }

    @Override
    public void setupView(Window window) {
        ((TextView) window.findViewById(R.id.message)).setText(message);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_snack_layout;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
