/*
 * Shows one of two MessageDialogs on an activity held by weak reference. onShow asks the user to
 * confirm high compression and, on confirm, passes "hevc" to ResolutionModifier, which was built
 * with the same weak reference and id. onHide only shows a notice with a single button. Either
 * dialog calls the supplied callback when it is dismissed, however it was closed.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.contract.Loadable;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.lang.ref.WeakReference;

/**
 * 海思实时高压缩设置对话框Presenter
 *
 */
public class HevcCompressionDialogPresenter implements Loadable {

    /**
     * Weak, so the presenter does not keep the activity alive. Both methods dereference it each
     * time they build a dialog.
     */
    private final WeakReference<BaseProjectActivity> activityRef;
    private final ResolutionModifier hevcSetter;
    private final CompressionDialogCallback dismissCallback;

    public HevcCompressionDialogPresenter(BaseProjectActivity activity, String id, CompressionDialogCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.hevcSetter = new ResolutionModifier(activityRef, id);
        this.dismissCallback = callback;
    }

    @Override
    public void onShow() {
        BaseProjectActivity activity = activityRef.get();
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessageText((CharSequence) activity.getString(R.string.tips_set_hight_compression));
        // The cancel button gets no click action of its own.
        dialog.setLeftButton(activity.getString(R.string.cancel), (View.OnClickListener) null);
        dialog.setRightButton(activity.getString(R.string.confirm), v ->
            hevcSetter.setVideoResolution("hevc")
        );
        dialog.setOnDismissListener(dialogInterface ->
            this.dismissCallback.onDismissed()
        );
        dialog.show();
    }

    @Override
    public void onHide() {
        BaseProjectActivity activity = activityRef.get();
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessageText((CharSequence) activity.getString(R.string.tips_no_hight_compression));
        dialog.setSingleButton(activity.getString(R.string.know), null);
        dialog.setOnDismissListener(dialogInterface ->
            this.dismissCallback.onDismissed()
        );
        dialog.show();
    }
}
