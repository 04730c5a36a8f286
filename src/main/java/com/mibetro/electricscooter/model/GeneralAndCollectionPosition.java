/*
 * Holds two position lists read from one JSON object, one under the key "collectionpositions" and
 * one under "generalpositions".
 */
package com.mibetro.electricscooter.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GeneralAndCollectionPosition {
    /**
     * The fastjson annotation binds this field to the JSON key, so the Java name can differ from
     * it; changing the key string breaks the mapping.
     */
    @JSONField(name = "collectionpositions")
    private List<DBCollectionposition> collectionpositionList;
    @JSONField(name = "generalpositions")
    private List<DBGeneralposition> generalpositionList;

    public List<DBCollectionposition> getCollectionpositionList() {
        return collectionpositionList;
    }

    public List<DBGeneralposition> getGeneralpositionList() {
        return generalpositionList;
    }

    public void setCollectionpositionList(List<DBCollectionposition> collectionpositionList) {
        this.collectionpositionList = collectionpositionList;
    }

    public void setGeneralpositionList(List<DBGeneralposition> generalpositionList) {
        this.generalpositionList = generalpositionList;
    }
}
