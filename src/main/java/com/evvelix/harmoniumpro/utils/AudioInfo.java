/*
 * Holds one saved recording: its file name, an optional loop and the timed clips, serialised whole
 * by Gson.
 */
package com.evvelix.harmoniumpro.utils;

import java.util.List;

public class AudioInfo {
    /**
     * Gson maps these field names straight to JSON keys, so renaming one breaks reading stored
     * records.
     */
    String fileName;
    boolean isLoopAdded;
    int loopId;
    List<ClipInfo> clipInfoList;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getLoopId() {
        return loopId;
    }

    public void setLoopId(int loopId) {
        this.loopId = loopId;
    }

    public boolean isLoopAdded() {
        return isLoopAdded;
    }

    public void setLoopAdded(boolean loopAdded) {
        isLoopAdded = loopAdded;
    }

    public List<ClipInfo> getClipInfoList() {
        return clipInfoList;
    }

    public void setClipInfoList(List<ClipInfo> clipInfoList) {
        this.clipInfoList = clipInfoList;
    }
}
