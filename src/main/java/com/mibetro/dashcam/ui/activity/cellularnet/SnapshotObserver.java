/*
 * Consumes the snapshot chain for the monitor fragment. Subscribing stores the disposable and
 * shows a capturing dialog, and the single file-list result is checked for a usable first file.
 * Completion or an error dismisses the dialog, while onNext leaves it alone.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;

import androidx.annotation.NonNull;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class SnapshotObserver implements Observer<HisiFileBrowserResult> {

    final AbstractCellularMonitorFragment monitor;

    SnapshotObserver(AbstractCellularMonitorFragment monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        monitor.disposable = d;
        monitor.showLoadingDialog(monitor.getString(R.string.dc_home_capturing));
    }

    @Override
    public void onNext(@NonNull HisiFileBrowserResult fileBrowserResult) {
        // Success needs a non-null first node with a positive size; an empty list, a null node or
        // a zero size all give the snapshot-fail snack.
        if (fileBrowserResult.getFileNodeList().size() > 0) {
            if (fileBrowserResult.getFileNodeList().get(0) != null) {
                HisiFileNode file = fileBrowserResult.getFileNodeList().get(0);
                if (file.getFileSize() > 0) {
                    ApiRequests.getPhotoUrl(fileBrowserResult.getFileNodeList().get(0));
                    monitor.getMonitorActivity().showSnackRes(R.string.dc_remote_take_photo_complete);
                } else {
                    monitor.getMonitorActivity().showSnack(monitor.getString(R.string.dc_snapshot_fail));
                }
            } else {
                monitor.getMonitorActivity().showSnack(monitor.getString(R.string.dc_snapshot_fail));
            }
        } else {
            monitor.getMonitorActivity().showSnack(monitor.getString(R.string.dc_snapshot_fail));
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        monitor.dismissLoadingDialog();
        // CustomException messages come from the snapshot callbacks and already hold the fail
        // text; any other error shows the generic network message.
        if (e instanceof CustomException) {
            monitor.getMonitorActivity().showSnack(((CustomException) e).getMessage());
        } else {
            monitor.getMonitorActivity().showSnackRes(R.string.net_error);
        }
    }

    @Override
    public void onComplete() {
        monitor.dismissLoadingDialog();
    }
}
