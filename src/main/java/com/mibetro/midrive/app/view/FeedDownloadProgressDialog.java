/*
 * Shows a centred download dialog with a round progress bar, a message, and a success or failure
 * icon. Views are looked up in onCreate, so showProgress and showResult work only after the dialog
 * has been created; until then their view fields are null.
 */
package com.mibetro.midrive.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class FeedDownloadProgressDialog extends Dialog {


    private RoundProgressBar progressBar;
    private TextView messageText;
    private ImageView statusIcon;
    private Context context;

    public FeedDownloadProgressDialog(Context context) {
        this(context, R.style.FeedDownloadProgress);
    }

    public FeedDownloadProgressDialog(Context context, int theme) {
        this(context, theme, Gravity.BOTTOM, 0);
    }

    public FeedDownloadProgressDialog(Context context, int theme, int gravity, int animates) {
        super(context, theme);
    }

    /**
     * Uses the fixed AlertDialog style and applies the given cancel settings directly.
     */
    public FeedDownloadProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.AlertDialog);
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
        this.context = context;
    }

    private void bindViews(Window window) {
        progressBar = window.findViewById(R.id.progress);
        messageText = window.findViewById(R.id.text);
        statusIcon = window.findViewById(R.id.status);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is set, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setContentView(getLayoutId());

        bindViews(getWindow());

    }


    /**
     * Progress hides the status icon, so going back to progress after a result clears the icon.
     */
    public void showProgress(int progress, String text) {
        statusIcon.setVisibility(View.GONE);
        progressBar.setProgress(progress);
        messageText.setText(text);
    }

    /**
     * A finished download always shows a full bar whether it succeeded or failed, and the icon
     * shows which.
     */
    public void showResult(boolean success, String text) {
        progressBar.setProgress(100);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(success ? R.mipmap.ic_dailog_download_success : R.mipmap.ic_dialog_download_fail);
        messageText.setText(text);
    }

    private int getLayoutId() {
        return R.layout.feed_dialog_download;
    }
}
