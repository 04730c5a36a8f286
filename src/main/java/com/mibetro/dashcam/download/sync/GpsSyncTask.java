/*
 * Fetches the device's GPS file nodes in two requests. fetchGpsFileNodes first sends a
 * SetGpsSyncRequest with "Stop", and on success loadFileNodes requests the list and hands it to
 * the consumer. Any failure runs the callback instead. A failed list request also calls startSync,
 * which sends "Start" with SetGpsSyncStatusRequest and ignores the outcome. On the success path
 * startSync is not called here.
 */
package com.mibetro.dashcam.download.sync;

import androidx.core.util.Consumer;

import com.mibetro.dashcam.request.GpsFileListRequest;
import com.mibetro.dashcam.request.SetGpsSyncRequest;
import com.mibetro.dashcam.request2.SetGpsSyncStatusRequest;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import io.reactivex.functions.Action;

import java.util.List;

/**
 * Same flow as the Hisi variant, but it uses SetGpsSyncRequest for the first setting and
 * SetGpsSyncStatusRequest in startSync.
 */
public class GpsSyncTask implements GpsSyncSource {

    @Override
    public void fetchGpsFileNodes(Consumer<List<HisiGpsFileNode>> consumer, Action callback) {

        new SetGpsSyncRequest(BaseApplication.getAppContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean bo) {
                // A null consumer ends the flow after the setting request, without listing files
                // or running the callback.
                if (consumer == null) return;

                loadFileNodes(consumer, callback);
            }

            @Override
            public void onError(int code, String s) {
                // Exceptions from the callback are printed and swallowed, so they never leave the
                // response listener.
                if (callback == null) return;
                try {
                    callback.run();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).sendRequest("Stop");

    }

    public void loadFileNodes(Consumer<List<HisiGpsFileNode>> consumer, Action callback) {
        new GpsFileListRequest(BaseApplication.getAppContext(), new ResponseListener<HisiGpsFileNodeList>() {
            @Override
            public void onResponse(HisiGpsFileNodeList list) {
                // A null list is treated like a failure: the callback runs and the consumer is not
                // called. Unlike onError, startSync is not sent here.
                if (list != null) {
                    consumer.accept(list.getList());
                } else {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs after the callback, even when the callback threw, so the failure is
                // reported before "Start" is sent.
                startSync();
            }
        }).sendRequest();
    }

    @Override
    public void startSync() {
        new SetGpsSyncStatusRequest(BaseApplication.getAppContext(), new ResponseListener<Boolean>() {
            @Override
            public void onError(int arg0, String arg1) {
            }

            @Override
            public void onResponse(Boolean bo) {
            }
        }).sendValue("Start");
    }
}
