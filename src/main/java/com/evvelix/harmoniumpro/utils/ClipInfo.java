/*
 * Describes one clip event in a recording: which clip, on which view, at what time.
 */
package com.evvelix.harmoniumpro.utils;

public class ClipInfo {
    public int viewId;
    public int clipId;
    public long timeToPlay;

    /**
     * The argument order is time, clip, view, which differs from the field order.
     */
    public ClipInfo(long timeToPlay, int clipId, int viewId) {
        this.timeToPlay = timeToPlay;
        this.clipId = clipId;
        this.viewId = viewId;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getClipId() {
        return clipId;
    }

    public void setClipId(int clipId) {
        this.clipId = clipId;
    }

    public long getTimeToPlay() {
        return timeToPlay;
    }

    public void setTimeToPlay(long timeToPlay) {
        this.timeToPlay = timeToPlay;
    }
}
