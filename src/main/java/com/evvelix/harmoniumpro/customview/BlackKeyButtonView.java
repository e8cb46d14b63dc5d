/*
 * Draws a black key as a button sized from KeyBoardView.KEY_WIDTH and plays one SoundPool clip
 * through the AudioClipView calls. initSoundPool must run first; until then soundPool is null and
 * play and pause calls do nothing.
 */
package com.evvelix.harmoniumpro.customview;

import android.content.Context;
import android.media.SoundPool;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.evvelix.harmoniumpro.R;

public class BlackKeyButtonView extends AppCompatButton implements AudioClipView {

    private SoundPool soundPool; // Variable to refer to the SoundPool used
    private int soundID; // Reference of the loaded sound in the SoundPool
    private int streamID; // Stream of the clip's last play, the one pauseSound stops
    private float volume;
    private int resClipId;
    private static final String TAG = "BlackKeyButtonView";

    public BlackKeyButtonView(Context context) {
        super(context);
        init(context);
    }

    public BlackKeyButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BlackKeyButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margin is 0.2 of a key width plus one pixel, and onMeasure makes the width 0.8 of it;
        // with KEY_WIDTH 100 that gives a 21 px gap and an 80 px key.
        layoutParams.setMargins((int) (0.2f * KeyBoardView.KEY_WIDTH) + 1, 0, 0, 0);
        this.setLayoutParams(layoutParams);
        this.setBackgroundResource(R.drawable.black_key_bg);
    }

    @Override
    public void initSoundPool(SoundPool soundPool, Integer clip, float volume) {
        // A null clip means the key has no sound, so it is hidden with INVISIBLE, which keeps its
        // space in the row.
        if (clip != null) {
            this.resClipId = clip;
            this.volume = volume;
            this.soundPool = soundPool;
            // SoundPool loads asynchronously, so the returned ID plays only after loading has
            // finished.
            this.soundID = this.soundPool.load(getContext(), clip, 1);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure called");
        // Width ignores the parent's spec, while height takes the full size the parent offers.
        setMeasuredDimension((int) (0.8f * KeyBoardView.KEY_WIDTH), MeasureSpec.getSize(heightMeasureSpec));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins((int) (0.2f * KeyBoardView.KEY_WIDTH) + 1, 0, 0, 0);
        setLayoutParams(layoutParams);

    }


    @Override
    public void playSound() {
        if (soundPool != null) {
            // Equal left and right volume, priority 0, no loop, and rate 2, which plays the clip
            // at twice normal speed.
            streamID = soundPool.play(soundID, volume, volume, 0, 0, 2);
        }
    }


    @Override
    public void pauseSound() {
        if (soundPool != null) {
            // Only the stream from the latest play call stops; earlier streams of this key keep
            // sounding.
            soundPool.stop(streamID);
            Log.e(TAG, "stop " + streamID);
        }
    }

    @Override
    public int getViewId() {
        return this.getId();
    }

    @Override
    public int getClipId() {
        return resClipId;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void playContinueSound() {
        if (soundPool != null) {
            // Same call as playSound: the clip plays once more rather than looping.
            streamID = soundPool.play(soundID, volume, volume, 0, 0, 2);
        }
    }
}
