/*
 * Plain holder for rec_state and time_progress strings and a HisiFileNode, exposed through getters
 * and setters with no parsing or validation; the fields stay null until set.
 */
package com.mibetro.dashcam.model;

import com.mibetro.dashcam.model.hisi.HisiFileNode;

public class WakeupVideoState {
    private String rec_state;
    private String time_progress;
    private HisiFileNode file;

    public HisiFileNode getFile() {
        return file;
    }

    public String getRec_state() {
        return rec_state;
    }

    public String getTime_progress() {
        return time_progress;
    }

    public void setFile(HisiFileNode file) {
        this.file = file;
    }

    public void setRec_state(String rec_state) {
        this.rec_state = rec_state;
    }

    public void setTime_progress(String time_progress) {
        this.time_progress = time_progress;
    }
}
