/*
 * Centered dialog showing a round progress bar and a message; touching outside does not close it.
 * setMessage and setProgress do nothing until onBindWindow has found the views, so calls made
 * before the dialog's window is bound are dropped.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class RoundProgressDialog extends BaseDialog {
    private RoundProgressBar progressBar;
    private TextView messageView;

    public RoundProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onBindWindow(Window window) {
        progressBar = window.findViewById(R.id.progress_bar);
        messageView = window.findViewById(R.id.tv_message);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void show() {
        super.show();
        // Clears the decor view's background on each show, so only the layout's own content is
        // visible.
        getWindow().getDecorView().setBackground(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_progress_dialog;
    }


    public void setMessage(String message) {
        if (null == messageView) {
            return;
        }
        messageView.setText(message);
    }

    public void setProgress(int progress) {
        if (null == messageView || null == progressBar) {
            return;
        }
        progressBar.setProgress(progress);
        // The number and "%" are passed as separate format arguments. Progress 42 fills the
        // dc_downloading_d string with 42 and "%".
        messageView.setText(getContext().getString(R.string.dc_downloading_d, progress, "%"));
    }
}
