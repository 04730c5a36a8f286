package com.mibetro.dashcam.model;

import java.util.ArrayList;

/**
 * One page of a v1 file list.
 */
public class FileBrowserResult {

    private ArrayList<FileNode> fileList;
    private int amount;
    private boolean completed;

    public ArrayList<FileNode> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<FileNode> fileList) {
        this.fileList = fileList;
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
