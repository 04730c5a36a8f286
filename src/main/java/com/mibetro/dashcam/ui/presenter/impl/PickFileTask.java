/*
 * Background task that unzips the firmware archive and keeps at most one extracted file, deleting
 * every other existing entry. The choice is stored in presenter.selectedFile, and the upload or
 * error step is posted to the activity handler because both touch dialogs.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.midrive.base.util.FileUtil;

import java.io.File;
import java.util.List;

class PickFileTask implements Runnable {
    final OtaPushPresenterImpl presenter;
    final File file;
    final int retryCount;

    PickFileTask(OtaPushPresenterImpl presenter, File file, int retryCount) {
        this.presenter = presenter;
        this.file = file;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        try {
            List<File> files = FileUtil.unzipFile(file);
            File selectedFile = null;
            // Example: A of 5 MB, then SD_CarDV_x of 2 MB, then B of 8 MB. A is taken first;
            // SD_CarDV_x replaces it and A is deleted; B is deleted because the kept name contains
            // SD_CarDV.
            for (File subFile : files) {
                if (subFile.exists()) {
                    // 优先保留名称含 SD_CarDV 的文件，其次保留最大的文件，其余删除
                    if (null == selectedFile
                            || subFile.getName().contains("SD_CarDV")
                            || (!selectedFile.getName().contains("SD_CarDV") && subFile.length() > selectedFile.length())) {
                        if (selectedFile != null) {
                            selectedFile.delete();
                        }
                        selectedFile = subFile;
                    } else {
                        subFile.delete();
                    }
                }
            }
            presenter.selectedFile = selectedFile;
            // An archive with no existing entries leaves selectedFile null and falls through to
            // the error post, as does any exception from unzipping.
            if (null != presenter.selectedFile) {
                presenter.activity.handler.post(new StartUploadRunnable(this));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        presenter.activity.handler.post(new ShowErrorRunnable(this));
    }
}
