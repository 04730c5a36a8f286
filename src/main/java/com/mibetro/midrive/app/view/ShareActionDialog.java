/*
 * Shows a dialog of share targets plus link, download, report and delete actions, and sends each
 * tap to the matching listener. Title, delete visibility and the bottom section are stored by
 * setters and read by onBindWindow and bindViews when the window is bound, so they must be set
 * before that. All share buttons go to one OnShareItemClickListener, each passing its own integer
 * type code. The other actions each have their own View.OnClickListener. A tap that passes the
 * click throttle always closes the dialog, even when no listener is set for it.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.BaseDialog;

public class ShareActionDialog extends BaseDialog implements View.OnClickListener {

    private String dialogTitle;
    private boolean showDelete;

    private OnShareItemClickListener shareListener;
    private View.OnClickListener deleteListener;
    private View.OnClickListener linkListener;
    private View.OnClickListener reportListener;
    private View.OnClickListener downloadListener;

    private View wechatButton, wechatLine, weiboButton, qqButton, qqZoneButton, downloadButton,
            linkButton, reportButton, deleteButton, divider, bottomContent;
    /**
     * When true, hides the divider and the bottom section; it is unboxed in bindViews.
     */
    private Boolean hideBottom;

    public ShareActionDialog(Context context) {
        this(context, false);
    }

    public ShareActionDialog(Context context, Boolean hideBottom) {
        super(context);
        this.hideBottom = hideBottom;
    }

    @Override
    public void onBindWindow(Window window) {
        // A null or empty title hides the title view instead of showing blank text.
        if (!TextUtils.isEmpty(dialogTitle)) {
            TextView titleView = window.findViewById(R.id.title);
            titleView.setText(dialogTitle);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        bindViews();

        // The single bottom button becomes a cancel button that only closes the dialog.
        Button btnLeft = window.findViewById(R.id.btn_single);
        btnLeft.setText(R.string.cancel);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActionDialog.this.dismiss();
            }
        });
    }

    /**
     * Every id must exist in the layout, since each lookup result is used without a null check.
     */
    public void bindViews() {
        wechatButton = findViewById(R.id.wx);
        wechatLine = findViewById(R.id.wx_line);
        weiboButton = findViewById(R.id.wb);
        qqButton = findViewById(R.id.qq);
        qqZoneButton = findViewById(R.id.qq_zone);
        linkButton = findViewById(R.id.link);
        downloadButton = findViewById(R.id.download);
        reportButton = findViewById(R.id.report);
        deleteButton = findViewById(R.id.delete);
        divider = findViewById(R.id.divider);
        bottomContent = findViewById(R.id.bottom_content);

        wechatButton.setOnClickListener(this);
        wechatLine.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Delete stays hidden unless setShowDelete(true) was called before binding.
        deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        divider.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
        bottomContent.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setShareListener(OnShareItemClickListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setDownloadListener(View.OnClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setLinkListener(View.OnClickListener linkListener) {
        this.linkListener = linkListener;
    }

    public void setReportListener(View.OnClickListener reportListener) {
        this.reportListener = reportListener;
    }

    @Override
    public void onClick(View view) {
        // When ClickThrottle.isFastClick reports true, the tap is dropped entirely and the dialog
        // stays open.
        if (ClickThrottle.isFastClick()) return;

        // Each share target maps to a fixed integer passed as the type, which the listener must
        // read with the same mapping.
        if (view.getId() == R.id.wx) {
            if (shareListener != null) {
                shareListener.onShareItemClick(view, 2);
            }
        } else if (view.getId() == R.id.wx_line) {
            if (shareListener != null) {
                shareListener.onShareItemClick(view, 1);
            }
        } else if (view.getId() == R.id.wb) {
            if (shareListener != null) {
                shareListener.onShareItemClick(view, 3);
            }
        } else if (view.getId() == R.id.qq) {
            if (shareListener != null) {
                shareListener.onShareItemClick(view, 5);
            }
        } else if (view.getId() == R.id.qq_zone) {
            if (shareListener != null) {
                shareListener.onShareItemClick(view, 4);
            }
        } else if (view.getId() == R.id.link) {
            if (linkListener != null) {
                linkListener.onClick(view);
            }
        } else if (view.getId() == R.id.download) {
            if (downloadListener != null) {
                downloadListener.onClick(view);
            }
        } else if (view.getId() == R.id.report) {
            if (reportListener != null) {
                reportListener.onClick(view);
            }
        } else if (view.getId() == R.id.delete) {
            if (deleteListener != null) {
                deleteListener.onClick(view);
            }
        }
        // Also reached for tapped views whose listener is unset.
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_action;
    }


    /**
     * Receives the tapped view and the integer code of its share target.
     */
    public interface OnShareItemClickListener {
        void onShareItemClick(View view, int type);
    }
}
