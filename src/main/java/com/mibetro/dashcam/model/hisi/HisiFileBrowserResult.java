package com.mibetro.dashcam.model.hisi;

import java.util.List;

/**
 * One page of a v2 file list.
 */
public class HisiFileBrowserResult {

    private List<HisiFileNode> fileNodeList;
    private int amount;
    private boolean completed;

    public List<HisiFileNode> getFileNodeList() {
        return fileNodeList;
    }

    public void setFileNodeList(List<HisiFileNode> fileNodeList) {
        this.fileNodeList = fileNodeList;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
