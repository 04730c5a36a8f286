/*
 * Message-only dialog on BaseDialog that shows the text given to setMessage and does not close on
 * outside taps.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class SnackDialog extends BaseDialog {

    public SnackDialog(Context context) {
        super(context);
    }

    /**
     * Read once in onBindWindow, so it must be set before the first show.
     */
    private String message;

    @Override
    public void onBindWindow(Window window) {
        ((TextView)window.findViewById(R.id.message)).setText(message);
        // Outside taps no longer cancel it; dismiss or back still close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_snack_layout;
    }

    public void setMessage(String message){
        this.message = message;
    }
}
