/*
 * Contract for key views that load one clip into a SoundPool and play or pause it at a settable
 * volume.
 */
package com.evvelix.harmoniumpro.customview;

import android.media.SoundPool;

public interface AudioClipView {
    void initSoundPool(SoundPool soundPool, Integer clip, float volume);

    void playSound();

    void pauseSound();

    void playContinueSound();

    int getViewId();

    int getClipId();

    void setVolume(float volume);
}
