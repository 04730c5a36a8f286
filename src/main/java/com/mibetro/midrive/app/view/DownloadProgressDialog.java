/*
 * Progress dialog with a round progress bar and a message from a fixed layout, centered and with
 * no title bar, that Back cannot close. onCreate inflates the layout and binds both views, so
 * updateProgress may only be called once the dialog has been created, for example after show();
 * before that the view fields are null.
 */
package com.mibetro.midrive.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class DownloadProgressDialog extends Dialog {

    private RoundProgressBar progressBar;
    private TextView textView;

    public DownloadProgressDialog(Context context) {
        this(context, R.style.FeedDownloadProgress);
    }

    public DownloadProgressDialog(Context context, int theme) {
        this(context, theme, Gravity.BOTTOM, 0);
    }

    public DownloadProgressDialog(Context context, int theme, int gravity, int offsetY) {
        super(context, theme);

    }

    private void bindViews(Window window) {
        progressBar = window.findViewById(R.id.progress);
        textView = window.findViewById(R.id.text);
    }

    /**
     * Sets the bar and the text in one call; the accepted progress range is whatever
     * RoundProgressBar defines.
     */
    public void updateProgress(int progress, String msg) {
        progressBar.setProgress(progress);
        textView.setText(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setContentView(getLayoutId());
        bindViews(getWindow());
        // Consuming BACK keeps the dialog open; other keys return false and get default handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private int getLayoutId() {
        return R.layout.dialog_path_uploading;
    }
}
