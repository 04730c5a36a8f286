/*
 * Groups a list of TirePressureData entries under one Long Timestamp.
 */
package com.mibetro.airpurifier.model;

import java.util.List;

public class TireHistoryPageData {

    private Long Timestamp;
    /**
     * setDatas keeps the list reference it is given, so the caller's later edits to that list are
     * visible here.
     */
    private List<TirePressureData> Datas;

    public List<TirePressureData> getDatas() {
        return Datas;
    }

    public void setDatas(List<TirePressureData> datas) {
        this.Datas = datas;
    }

    public Long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.Timestamp = timestamp;
    }

}
