/*
 * Notification dialog with a title, content text, one action button and a close icon. The setters
 * only store the texts and the listener; initViews copies them into the views when the window is
 * created, so they must be called before the first show(). A click on either button dismisses the
 * dialog, and the action button runs its listener first.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;

public class NotificationDialog extends BaseAlertDialog implements View.OnClickListener{

    private String titleText;
    private String contentText;
    private String actionText;

    private View.OnClickListener actionListener;

    public NotificationDialog(Context context) {
        super(context);
    }

    @Override
    public void initViews(Window window) {
        TextView title = ((TextView) window
                .findViewById(R.id.title));
        title.setText(titleText);
        TextView content = ((TextView) window
                .findViewById(R.id.content));
        content.setText(contentText);
        TextView action = ((TextView) window
                .findViewById(R.id.action));
        action.setText(actionText);
        action.setOnClickListener(this);
        ((ImageView) window.findViewById(R.id.clear)).setOnClickListener(this);
        // Back cannot close it, so dismissal comes only through onClick.
        setCancelable(false);
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.action) {
            if (actionListener != null) {
                actionListener.onClick(v);
            }

        } else if (i == R.id.clear) {

        }
        // Reached for both ids, so the dialog closes after the action listener returns.
        dismiss();
    }

    public void setAction(View.OnClickListener listener, String actionText) {
        this.actionListener = listener;
        this.actionText = actionText;
    }

    public void setContent(String content) {
        this.contentText = content;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_notification_layout;
    }
}
