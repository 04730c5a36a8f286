/*
 * Lists per-region entries under a total size. Both classes are Serializable, so a whole object
 * with its entries can be written out together.
 */
package com.mibetro.dashcam.model.hisi;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * removing a field then makes earlier serialized forms unreadable.
 */
public class HisiEdogVersion implements Serializable {

    private List<DatasBean> datas;

    /**
     * Kept as text. Nothing here ties it to the size strings of the entries in datas.
     */
    private String totalsize;

    public List<DatasBean> getDatas() {
        return datas;
    }

    public String getTotalsize() {
        return totalsize;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    public void setTotalsize(String totalsize) {
        this.totalsize = totalsize;
    }

    /**
     * Static and Serializable, so it serializes inside the outer list without needing a
     * HisiEdogVersion instance.
     */
    public static class DatasBean implements Serializable {

        private String adcode;


        private String size;


        private String version;

        public String getAdcode() {
            return adcode;
        }

        public String getSize() {
            return size;
        }

        public String getVersion() {
            return version;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
