/*
 * Shows a dialog for one downloaded electronic-dog data region. The constructor stores the
 * context, a flag for hiding the size row, an EdogStatus and a listener. onBindWindow looks up the
 * rows in the window built from getLayoutId's layout, fills the province name and size text from
 * the status, and wires the clicks. Taps on the delete or size rows are forwarded to
 * DialogActionListener, and every tap, including cancel, then closes the dialog.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.view.BaseDialog;

public class ElectronicDogUpdateDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private DialogActionListener listener;
    private TextView provinceView;
    private TextView sizeView;
    private TextView deleteView;
    private TextView cancelView;
    /**
     * When true, the size row is set to GONE so it takes no space, though it still gets a click
     * listener.
     */
    private boolean sizeHidden = false;
    private EdogStatus status;

    public ElectronicDogUpdateDialog(Context context, boolean sizeHidden, EdogStatus status, DialogActionListener listener) {
        super(context);
        this.context = context;
        this.sizeHidden = sizeHidden;
        this.status = status;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_electronic_dog_data;
    }

    @Override
    public void onBindWindow(Window window) {
        provinceView = window.findViewById(R.id.tv_province);
        sizeView = window.findViewById(R.id.tv_size);
        deleteView = window.findViewById(R.id.tv_delete);
        cancelView = window.findViewById(R.id.tv_cancel);
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        sizeView.setOnClickListener(this);
        if (!sizeHidden) {
            sizeView.setVisibility(View.VISIBLE);

        } else {
            sizeView.setVisibility(View.GONE);
        }
        // A null status leaves the province and size texts as the layout defines them; visibility
        // and listeners are still applied.
        if (status != null) {
            int adcode = status.getAdcode();
            double size = status.getSize();
            provinceView.setText(DashCamUtils.getEdogAdName(context, String.valueOf(adcode)));
            // Size is treated as bytes and divided by 1024 twice, then formatted to one decimal,
            // e.g. 5242880 gives "(5.0)MB" after the update label; String.format uses the default
            // locale, so the separator may be a comma.
            sizeView.setText(context.getString(R.string.electronic_dog_update_data) + "(" + String.format("%.1f", size / 1024 / 1024) + ")MB");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_delete) {
            if (listener != null) {
                listener.onDeleteClick();
            }
        } else if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_size) {
            if (listener != null) {
                listener.onSizeClick();
            }
        }
        // Runs after every branch, so the dialog closes on any click once the listener has been
        // notified; an unknown id only closes it.
        dismiss();
    }

    /**
     * Callbacks for the two action rows; cancel has no callback.
     */
    public interface DialogActionListener {

        void onDeleteClick();

        void onSizeClick();
    }
}
