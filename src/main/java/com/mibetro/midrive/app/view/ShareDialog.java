/*
 * Offers three share targets plus a cancel button. Tapping a target passes its channel constant to
 * the share listener and closes the dialog, while cancel only closes it.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

public class ShareDialog extends BaseDialog {

    /**
     * Channel codes handed to ShareListener.onShare.
     */
    public static final int SHARE_TIMELINE = 0;
    public static final int SHARE_WECHAT = 1;
    public static final int SHARE_WEIBO = 2;

    private ShareListener listener;

    private ImageView timelineIcon;
    private ImageView wechatIcon;
    private ImageView weiboIcon;

    public ShareDialog(Context context) {
        super(context);
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindWindow(Window window) {
        // The icons are looked up through the dialog rather than through the window directly.
        timelineIcon = (ImageView) findViewById(R.id.wx_timeline_icon);
        wechatIcon = (ImageView) findViewById(R.id.wx_icon);
        weiboIcon = (ImageView) findViewById(R.id.wb_icon);

        timelineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so a share listener must be set before any target
                // icon is tapped.
                listener.onShare(SHARE_TIMELINE);
                dismiss();
            }
        });

        wechatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(SHARE_WECHAT);
                dismiss();
            }
        });

        weiboIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(SHARE_WEIBO);
                dismiss();
            }
        });

        // The footer's single button gets its cancel label in code.
        Button button = (Button) window.findViewById(R.id.btn_single);
        button.setText(R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_share;
    }

    public interface ShareListener {
        /**
         * Receives one of the SHARE_ constants above.
         */
        void onShare(int channel);
    }
}
