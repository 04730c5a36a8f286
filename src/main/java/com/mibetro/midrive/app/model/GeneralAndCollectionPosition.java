/*
 * Holds two position lists read from JSON, general and collection, each typed by a model class
 * from another package. The JSONField annotations bind the keys generalpositions and
 * collectionpositions, so those strings, not the Java field names, must match the payload. The
 * getters return the stored lists themselves.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.electricscooter.model.DBGeneralposition;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GeneralAndCollectionPosition {

    @JSONField(name = "generalpositions")
    private List<DBGeneralposition> generalpositionList;

    @JSONField(name = "collectionpositions")
    private List<DBCollectionposition> collectionpositionList;

    public List<DBCollectionposition> getCollectionpositionList() {
        return collectionpositionList;
    }

    public void setCollectionpositionList(List<DBCollectionposition> collectionpositionList) {
        this.collectionpositionList = collectionpositionList;
    }

    public List<DBGeneralposition> getGeneralpositionList() {
        return generalpositionList;
    }

    public void setGeneralpositionList(List<DBGeneralposition> generalpositionList) {
        this.generalpositionList = generalpositionList;
    }
}
