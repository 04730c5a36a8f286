/*
 * Fetches a folder's file list from the device by index range and turns the JSON array into a
 * HisiFileBrowserResult. The load methods differ only in how they compute the inclusive end index.
 * loadPageByTime also stores a time window, which parseResponse later reads to filter nodes. The
 * window is instance state, so once both bounds are set it filters every later response on the
 * same instance.
 */
package com.mibetro.dashcam.request2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileBrowserRequest extends BaseRequestCallback<HisiFileBrowserResult> {

    /**
     * Also the threshold parseResponse uses for completion: a reply with fewer nodes than this is
     * marked complete.
     */
    public static final int PAGE_SIZE = 100;

    private Date startTime;
    private Date endTime;

    public FileBrowserRequest(Context context, ResponseListener<HisiFileBrowserResult> callback) {
        super(context, callback);
    }

    public void query() {

    }

    public void loadPage(String folder, int page) {
        // page is a start index, not a page number: page 1 asks for entries 1 to 100, and page 101
        // asks for 101 to 200.
        execute(ApiRequests.getFileList(context, folder, page, page + PAGE_SIZE - 1));
    }

    public void loadFirstPage(String folder) {
        // Requests the single-entry range 1 to 1.
        loadPageRange(folder, 1, 1);
    }

    public void loadPageRange(String folder, int startPage, int pageSize) {
        // The end is inclusive, so startPage 101 with pageSize 50 requests entries 101 to 150.
        execute(ApiRequests.getFileList(context, folder, startPage, startPage + pageSize - 1));
    }

    public void loadPageByTime(String folder, int pageIndex, Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        execute(ApiRequests.getFileList(context, folder, pageIndex, pageIndex + PAGE_SIZE - 1));
    }

    @Override
    public HisiFileBrowserResult parseResponse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        final List<HisiFileNode> fileNodes = new ArrayList<>(JSON.parseArray(data, HisiFileNode.class));
        // Filtering applies only when both bounds are set; with one null bound the whole array is
        // returned.
        final boolean ignorePageSize = startTime != null && endTime != null;

        List<HisiFileNode> results = new ArrayList<>();
        if (ignorePageSize) {
            for (int i = 0; i < fileNodes.size(); i++) {
                HisiFileNode node = fileNodes.get(i);
                Date nodeTime = DateUtil.parseDate(ApiRequests.getFileTime(node), "yyyyMMdd-HHmmss");
                // The window is half-open: a node stamped exactly at startTime is kept, and one at
                // endTime is dropped. File times are parsed with the yyyyMMdd-HHmmss pattern.
                if (nodeTime.getTime() >= startTime.getTime()
                        && nodeTime.getTime() < endTime.getTime()) {
                    results.add(node);
                }
            }
        }
        final HisiFileBrowserResult result = new HisiFileBrowserResult();
        result.setCompleted(false);
        result.setFileNodeList(ignorePageSize ? results : fileNodes);
        // Amount and completion use the unfiltered count. A 100-node reply where the filter keeps
        // 3 still reports amount 100 and not completed, while a 37-node reply is completed.
        int size = fileNodes.size();
        result.setAmount(fileNodes.size());

        // complete or not
        result.setCompleted(size < PAGE_SIZE);
        return result;
    }
}
