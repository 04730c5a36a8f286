/*
 * Shows a confirmation dialog offering to switch the camera's video codec, hevc from onShow() and
 * h264 from onHide(), and applies the choice through a resolution model built on the same weak
 * activity reference. Both dialogs share one do-not-show-again preference, so ticking it in either
 * suppresses both.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.contract.Loadable;
import com.mibetro.dashcam.ui.view.ConfirmDialog;
import com.mibetro.dashcam.ui.view.FlowTipDialogView;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

import java.lang.ref.WeakReference;

public class CompressionDialogPresenter  implements Loadable {

    /**
     * Weak so that a held presenter does not keep the activity alive; the model shares this
     * reference.
     */
    private final WeakReference<BaseProjectActivity> activityRef;
    private final CompressionDialogCallback callback;
    private final ResolutionModifier model;

    public CompressionDialogPresenter(BaseProjectActivity activity, String pluginName, CompressionDialogCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.model = new ResolutionModifier(activityRef, pluginName);
        this.callback = callback;
    }

    @Override
    public void onShow() {
        BaseProjectActivity activity = activityRef.get();
        // With the preference set nothing is shown and callback.onDismissed() is not called, so a
        // caller waiting for it gets no signal.
        if (isDialogHidden(activity)) return;
        ConfirmDialog dialog = new ConfirmDialog(activity);
        FlowTipDialogView view = new FlowTipDialogView(activity);
        view.setMessage(activity.getString(R.string.tips_set_hight_compression));
        // Ticking stores true under the shared key; unticking stores false, which shows the
        // dialogs again next time.
        view.setTip(false, activity.getString(R.string.dc_tip_device_lock_hide), isChecked -> PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.browser.dialog",isChecked));
        view.setLeftButton(activity.getString(R.string.cancel), null);
        // Only this button changes the codec; the cancel button has no action of its own.
        view.setRightButton(activity.getString(R.string.dc_change_button_text), v -> model.setVideoResolution("hevc"));
        dialog.addContent(view);
        // The callback hears of every dismissal, whether or not the codec was changed.
        dialog.setOnDismissListener(dialogInterface -> callback.onDismissed());
        dialog.show();
    }

    @Override
    public void onHide() {
        BaseProjectActivity activity = activityRef.get();
        if (isDialogHidden(activity)) return;
        ConfirmDialog dialog = new ConfirmDialog(activity);
        FlowTipDialogView view = new FlowTipDialogView(activity);
        view.setMessage(activity.getString(R.string.tips_set_h264_compression));
        view.setTip(false, activity.getString(R.string.dc_tip_device_lock_hide), isChecked -> PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.browser.dialog",isChecked));
        view.setLeftButton(activity.getString(R.string.cancel), null);
        view.setRightButton(activity.getString(R.string.dc_change_button_text), v -> model.setVideoResolution("h264"));
        dialog.addContent(view);
        dialog.setOnDismissListener(dialogInterface -> callback.onDismissed());
        dialog.show();
    }

    private boolean isDialogHidden(BaseProjectActivity activity) {
        // An unset preference reads as FALSE, so the dialogs show until the box is ticked; the
        // cast expects a Boolean under this key.
        return (Boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.browser.dialog", Boolean.FALSE);
    }
}
