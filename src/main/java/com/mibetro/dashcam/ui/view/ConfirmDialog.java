package com.mibetro.dashcam.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.mibetro.midrive.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that shows its contents one after another: each dismiss (a content's button, or back)
 * ends the current content and shows the next; the dialog itself closes, and its dismiss listener
 * runs, after the last one.
 */
public class ConfirmDialog extends Dialog {

    private final List<DialogContent> contents = new ArrayList<>();
    private DialogContent current;

    public ConfirmDialog(Context context) {
        super(context, R.style.AlertDialog);
    }

    public void addContent(DialogContent content) {
        contents.add(content);
    }

    public boolean isEmpty() {
        return contents.isEmpty() && current == null;
    }

    /**
     * Drops the contents still queued and closes the dialog.
     */
    public void dismissAll() {
        contents.clear();
        dismiss();
    }

    @Override
    public void show() {
        if (current == null && !showNext()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (current != null) {
            current.onDismiss();
            current = null;
        }
        if (!showNext()) {
            super.dismiss();
        }
    }

    private boolean showNext() {
        if (contents.isEmpty()) {
            return false;
        }
        current = contents.remove(0);
        setContentView(current.createView(this));
        if (current.getOnShowListener() != null) {
            current.getOnShowListener().onShow(this);
        }
        return true;
    }

    /**
     * One page of the dialog: its view, and what it does when the page ends.
     */
    public interface DialogContent {

        View createView(ConfirmDialog dialog);

        void onDismiss();

        void setOnShowListener(DialogInterface.OnShowListener listener);

        DialogInterface.OnShowListener getOnShowListener();
    }
}
