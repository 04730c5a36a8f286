/*
 * Holds one page of TirePressureData records together with a Long timestamp.
 */
package com.mibetro.tirepressure.model;

import java.util.List;

public class TireHistoryPageData {
    private List<TirePressureData> Datas;
    private Long Timestamp;

    public List<TirePressureData> getDatas() {
        return Datas;
    }

    public Long getTimestamp() {
        return Timestamp;
    }

    /**
     * Keeps the given list itself, so edits to it afterwards show up here.
     */
    public void setDatas(List<TirePressureData> datas) {
        Datas = datas;
    }

    public void setTimestamp(Long timestamp) {
        Timestamp = timestamp;
    }
}
