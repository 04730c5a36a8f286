/*
 * Requests the camera's total file count and returns it as text in the numCount2 field of a new
 * FileNumModel, or null when the reply is empty or lacks the "0\nOK\n" prefix.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.model.FileNumModel;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class FileCountRequest extends BaseRequest<FileNumModel> {

    public FileCountRequest(Context context, ResponseListener<FileNumModel> listener) {
        super(context, listener);
    }

    public void sendDefaultRequest() {
        URL url = CameraUrls.getFileCountUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public FileNumModel parseResponse(String response) {
        FileNumModel fileNumModel = null;
        if (!TextUtils.isEmpty(response)) {
            if (response.startsWith("0\nOK\n")) {
                fileNumModel = new FileNumModel();
                // Takes the text after the first "Camera.DBFileNum=" up to the line separator,
                // which is "\n" on Android; "...Camera.DBFileNum=42\n" gives "42". Keys with a
                // suffix, such as "Camera.DBFileNum.EventFront=", do not match here.
                fileNumModel.numCount2 = response.split("Camera.DBFileNum=")[1].split(System.getProperty("line.separator"))[0];
            }
        }
        return fileNumModel;
    }
}
