/*
 * Buffers device records that arrive in pages and serves them one at a time through a single
 * cursor that spans every page. setData starts over with a first page, appendData adds later
 * pages, next advances the cursor and get returns the record last served. A page shorter than
 * pageSize, or an empty or null page, marks the list complete. needLoadNextPage asks for more
 * while fewer than a page of records remain unread.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPipeLine {
    /**
     * Pages in arrival order. currentIndex counts records across all of them, and currentTotalSize
     * is their combined size.
     */
    List<List<JSONObject>> datas = new ArrayList<List<JSONObject>>();
    JSONObject current;
    private boolean complete;
    private int pageSize;
    int currentIndex;
    private Long mLastBindTime;
    int currentTotalSize;


    public DeviceListPipeLine(int pageSize) {
        this.pageSize = pageSize;
    }

    public void appendData(List<JSONObject> datas) {
        if (datas != null && datas.size() > 0) {
            currentTotalSize += datas.size();
            this.datas.add(datas);
            // Keeps the bind time of the newest page's last record for getLastBindTime.
            this.mLastBindTime = getBindTime(datas.get(datas.size() - 1));
            // With pageSize 20, a page of 12 sets complete, while a full page of 20 leaves it
            // open.
            if (datas.size() < pageSize) {
                complete = true;
            }
        } else {
            complete = true;
        }
    }

    public boolean complete() {
        return complete;
    }

    public JSONObject get() {
        return current;
    }

    public Long getBindTime(JSONObject object) {
        Object value = object.get("bindTime");
        Long bindTime = null;
        try {
            // Only a Long value is kept. A missing key gives null, and any other type throws
            // ClassCastException, which is caught so the result stays null.
            bindTime = (Long) value;
        } catch (Exception e) {
            // not a Long, leave it null
        }
        return bindTime;
    }

    public Long getLastBindTime() {
        return this.mLastBindTime;
    }

    public boolean needLoadNextPage() {
        // Example with pageSize 20: 40 records held and currentIndex 25 leave 15 unread. 15 is
        // under 20, so this returns true unless the list is complete.
        return !complete()
                && currentTotalSize - currentIndex < pageSize;
    }

    public JSONObject next() {
        int preSize = 0;
        // Walks the pages, summing the sizes of those already passed. With pages of 20 and 12 and
        // currentIndex 25, the first page is skipped (preSize becomes 20) and the second yields
        // its item 5. Past the end it returns null and leaves current unchanged.
        for (List<JSONObject> item : datas) {
            if (currentIndex < preSize + item.size()) {
                current = item.get(currentIndex - preSize);
                currentIndex++;
                return current;
            } else {
                preSize += item.size();
            }
        }
        return null;
    }

    public void setData(List<JSONObject> object) {
        this.current = null;
        this.currentIndex = 0;
        this.currentTotalSize = 0;
        complete = false;
        // Drops old pages so the cursor restarts at the new list's first record. mLastBindTime is
        // overwritten only when the new list is non-empty.
        datas.clear();
        if (object != null && object.size() > 0) {
            currentTotalSize = object.size();
            datas.add(object);
            this.mLastBindTime = getBindTime(object.get(object.size() - 1));
            if (object.size() < pageSize) {
                complete = true;
            }
            return;
        }
        complete = true;

    }
}
