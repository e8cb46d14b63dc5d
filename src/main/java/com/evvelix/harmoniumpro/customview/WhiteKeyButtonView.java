/*
 * A single white key: a button that loads its raw clip into the SoundPool handed over by
 * KeyBoardView, labels itself when the clip is a C, and takes its width from the static
 * KeyBoardView.KEY_WIDTH. initSoundPool must run before playSound, which has no null check, and
 * streamID holds the most recent play so pauseSound can stop it.
 */
package com.evvelix.harmoniumpro.customview;

import android.content.Context;
import android.graphics.Color;
import android.media.SoundPool;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evvelix.harmoniumpro.R;

public class WhiteKeyButtonView extends AppCompatButton implements AudioClipView {
    private SoundPool soundPool;
    private float volume;
    private int resClipId;
    private int soundID;
    private int streamID;

    public WhiteKeyButtonView(Context context) {
        super(context);
        init(context);
    }

    public WhiteKeyButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WhiteKeyButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // LinearLayout params because the key sits in KeyBoardView's white-key row; the 1 px right
        // and 5 px bottom margins leave a gap between keys.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 1, 5);
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.white_key_bg);
        setTextSize(10);
    }

    @Override
    public void initSoundPool(SoundPool pool, Integer resClipId, float volume) {
        // resClipId is unboxed here, so a null clip would throw; SoundPool loads the sample
        // asynchronously.
        this.resClipId = resClipId;
        this.volume = volume;
        soundPool = pool;
        soundID = soundPool.load(getContext(), resClipId, 1);
        setTextAccordingToRes(resClipId);
    }

    // only the C keys carry a label
    private void setTextAccordingToRes(Integer clipRes) {
        // Text is set only for the C clips, while color and gravity apply to every key.
        switch (clipRes) {
            case R.raw.c1:
                this.setText("C1");
                break;
            case R.raw.c2:
                this.setText("C2");
                break;
            case R.raw.c3:
                this.setText("C3");
                break;
            case R.raw.c4:
                this.setText("C4");
                break;
            case R.raw.c5:
                this.setText("C5");
                break;
            case R.raw.c6:
                this.setText("C6");
                break;
            case R.raw.c7:
                this.setText("C7");
                break;
        }
        this.setTextColor(Color.BLACK);
        this.setGravity(Gravity.BOTTOM);
    }


    // width follows the keyboard's current key width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width ignores the parent's spec; with KEY_WIDTH at 160, the 49 white keys span 7840 px.
        // Height is the spec's size.
        setMeasuredDimension(KeyBoardView.KEY_WIDTH,
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void playSound() {
        // Loop 0 plays once, and rate 2, the top of SoundPool's 0.5–2.0 range, plays the clip at
        // double speed.
        streamID = soundPool.play(soundID, volume, volume, 0, 0, 2);
    }

    @Override
    public void pauseSound() {
        if (soundPool != null) {
            // Stops only this key's most recent stream.
            soundPool.stop(streamID);
            Log.e("KeyWhite", "stop " + streamID);
        }
    }

    @Override
    public int getViewId() {
        // KeyBoardView sets a white key's id to its clip resource id, so this equals getClipId.
        return getId();
    }

    @Override
    public int getClipId() {
        return resClipId;
    }

    @Override
    public void setVolume(float volume) {
        // Applies to later plays only; a stream already playing keeps its volume.
        this.volume = volume;
    }

    @Override
    public void playContinueSound() {
        // Same play call as playSound, but skipped when initSoundPool has not run.
        if (soundPool != null) {
            streamID = soundPool.play(soundID, volume, volume, 0, 0, 2);
        }
    }
}
