/*
 * Groups two position lists for JSON transfer. fastjson maps them to the keys collectionpositions
 * and generalpositions, which differ from the Java property names, so renaming a field must keep
 * the annotation name to stay compatible with existing JSON. Each list is null, not empty, when
 * its key is absent.
 */
package com.mibetro.smartmirror.model;

import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.electricscooter.model.DBGeneralposition;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GeneralAndCollectionPosition {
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
