/*
 * Fetches per-category file counts from the camera and parses a key=value reply body into a
 * FileNumModel. The result is null unless the reply starts with the literal "0\nOK\n" prefix.
 * After that prefix is removed, each line holding exactly one '=' is matched against a fixed set
 * of key names. Counts are stored as trimmed strings, not numbers.
 */
package com.mibetro.dashcam.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.model.FileNumModel;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;

public class FileCountDetailRequest extends BaseRequest<FileNumModel> {

    public FileCountDetailRequest(Context context, ResponseListener<FileNumModel> listener) {
        super(context, listener);
    }

    public void sendDefaultRequest() {
        URL url = CameraUrls.getFileCountDetailUrl(context);
        getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
    }

    @Override
    public FileNumModel parseResponse(String response) {
        FileNumModel fileNumModel = null;
        if (!TextUtils.isEmpty(response)) {
            if (response.startsWith("0\nOK\n")) {
                // replace strips every copy of the prefix, not just the leading one; for example
                // "0\nOK\nCamera.DBFileNum.EventFront=12\n" becomes the single element
                // "Camera.DBFileNum.EventFront=12".
                String[] env = response.replace("0\nOK\n", "").split("\\n");
                fileNumModel = new FileNumModel();
                for (String e : env) {
                    String[] items = e.split("=");
                    // Lines with no '=' or more than one are skipped; because split drops trailing
                    // empty strings, "key=" gives length 1, so a line with an empty value is
                    // skipped too.
                    if (items.length == 2) {
                        // Unrecognised keys are ignored, and if a key appears twice the later line
                        // overwrites the earlier one.
                        switch (items[0]) {
                            case "Camera.DBFileNum.EventFront":
                                fileNumModel.eventFront = items[1].trim();
                                break;
                            case "Camera.DBFileNum.EventRear":
                                fileNumModel.eventRear = items[1].trim();
                                break;
                            case "Camera.DBFileNum.NormalFront":
                                fileNumModel.normalFront = items[1].trim();
                                break;
                            case "Camera.DBFileNum.NormalRear":
                                fileNumModel.normalRear = items[1].trim();
                                break;
                            case "Camera.DBFileNum.ParkFront":
                                fileNumModel.parkFront = items[1].trim();
                                break;
                            case "Camera.DBFileNum.ParkRear":
                                fileNumModel.parkRear = items[1].trim();
                                break;
                            case "Camera.DBFileNum.TimeLaspeFront":
                                fileNumModel.timeLaspeFront = items[1].trim();
                                break;
                            // The PhotoFront key is stored in the photo field.
                            case "Camera.DBFileNum.PhotoFront":
                                fileNumModel.photo = items[1].trim();
                                break;
                        }
                    }
                }
            }
        }
        // Null for an empty reply or a wrong prefix; otherwise a model is returned even when no
        // key matched.
        return fileNumModel;
    }
}
