/*
 * Lays out 49 white keys and 48 black-key slots as two overlaid LinearLayouts, and each key view
 * loads its raw clip into one shared SoundPool. Touches go through onTouchKey, which silences
 * every key before sounding the touched one. While recording it also appends a ClipInfo whose
 * duration is set by the next press. Replay copies a saved clip list, may first load a backing
 * loop into a second pool, and runs PlayRecordingAsync, which sleeps between clips and feeds
 * synthetic ACTION_DOWN and ACTION_UP events back into onTouchKey on the UI thread. isPlayBackOn
 * is shared by the touch listener, the load callback and the task, and blocks user touches during
 * a replay.
 */
package com.evvelix.harmoniumpro.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvelix.harmoniumpro.R;
import com.evvelix.harmoniumpro.activity.HarmoniumActivity;
import com.evvelix.harmoniumpro.fragment.MainFragment;
import com.evvelix.harmoniumpro.utils.AudioInfo;
import com.evvelix.harmoniumpro.utils.ClipInfo;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardView extends RelativeLayout {
    private static final String TAG = "KeyBoardView";

    private ProgressDialog mProgressDialog;

    /**
     * Every key view, gap placeholders included, kept so pauseAllClipSound can stop them all.
     */
    List<BlackKeyButtonView> blackKeyButtonViewList;
    List<WhiteKeyButtonView> whiteKeyButtonViewList;
    public static final int KEY_WIDTH_MIN = 160, KEY_WIDTH_MAX = 240;
    LinearLayout whiteKeyLayout, blackKeyLayout;
    /**
     * Static and mutable, so all instances and WhiteKeyButtonView.onMeasure read one width; it
     * starts at 120, below KEY_WIDTH_MIN, until the setZoomOut call in init lifts it.
     */
    public static int KEY_WIDTH = 120;
    /**
     * soundPool is shared by every key; soundPoolLoop holds only the backing loop of a saved
     * recording.
     */
    private SoundPool soundPool, soundPoolLoop;
    private float volume = 1;
    private boolean isRecord;
    private boolean isPlayBackOn;
    private ArrayList<ClipInfo> clipInfoArrayList;
    /**
     * Wall-clock milliseconds at which the latest recorded press began.
     */
    private long clipTime;
    private int soundLoopID;
    /**
     * soundLoopID is the sample id from load; soundLoopStreamID is the stream id from play, needed
     * later to stop the loop.
     */
    private int soundLoopStreamID;

    // null entries are the gaps where no black key sits (between E-F and B-C)
    List<Integer> blackKeyClipKeyList = new ArrayList<Integer>() {{
        // 48 slots against 49 white keys, one per white key except the last; each null still
        // produces a view in blackKeyLayout, so the slot count holds.
        add(R.raw.c1_);
        add(R.raw.d1_);
        add(null);
        add(R.raw.f1_);
        add(R.raw.g1_);
        add(R.raw.a1_);
        add(null);
        add(R.raw.c2_);
        add(R.raw.d2_);
        add(null);
        add(R.raw.f2_);
        add(R.raw.g2_);
        add(R.raw.a2_);
        add(null);
        add(R.raw.c3_);
        add(R.raw.d3_);
        add(null);
        add(R.raw.f3_);
        add(R.raw.g3_);
        add(R.raw.a3_);
        add(null);
        add(R.raw.c4_);
        add(R.raw.d4_);
        add(null);
        add(R.raw.f4_);
        add(R.raw.g4_);
        add(R.raw.a4_);
        add(null);
        add(R.raw.c5_);
        add(R.raw.d5_);
        add(null);
        add(R.raw.f5_);
        add(R.raw.g5_);
        add(R.raw.a5_);
        add(null);
        add(R.raw.c6_);
        add(R.raw.d6_);
        add(null);
        add(R.raw.f6_);
        add(R.raw.g6_);
        add(R.raw.a6_);
        add(null);
        add(R.raw.c7_);
        add(R.raw.d7_);
        add(null);
        add(R.raw.f7_);
        add(R.raw.g7_);
        add(R.raw.a7_);
    }};
    /**
     * One clip per white key, left to right; each id also becomes the view id, and setId unboxes
     * it, so no entry may be null.
     */
    List<Integer> whiteKeyClipKeyList = new ArrayList<Integer>() {{
        add(R.raw.c1);
        add(R.raw.d1);
        add(R.raw.e1);
        add(R.raw.f1);
        add(R.raw.g1);
        add(R.raw.a1);
        add(R.raw.b1);
        add(R.raw.c2);
        add(R.raw.d2);
        add(R.raw.e2);
        add(R.raw.f2);
        add(R.raw.g2);
        add(R.raw.a2);
        add(R.raw.b2);
        add(R.raw.c3);
        add(R.raw.d3);
        add(R.raw.e3);
        add(R.raw.f3);
        add(R.raw.g3);
        add(R.raw.a3);
        add(R.raw.b3);
        add(R.raw.c4);
        add(R.raw.d4);
        add(R.raw.e4);
        add(R.raw.f4);
        add(R.raw.g4);
        add(R.raw.a4);
        add(R.raw.b4);
        add(R.raw.c5);
        add(R.raw.d5);
        add(R.raw.e5);
        add(R.raw.f5);
        add(R.raw.g5);
        add(R.raw.a5);
        add(R.raw.b5);
        add(R.raw.c6);
        add(R.raw.d6);
        add(R.raw.e6);
        add(R.raw.f6);
        add(R.raw.g6);
        add(R.raw.a6);
        add(R.raw.b6);
        add(R.raw.c7);
        add(R.raw.d7);
        add(R.raw.e7);
        add(R.raw.f7);
        add(R.raw.g7);
        add(R.raw.a7);
        add(R.raw.b7);
    }};

    /**
     * Click path: silences the other keys, plays the one-shot playSound rather than
     * playContinueSound, and records the press.
     */
    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof AudioClipView) {
                pauseAllClipSound();
                AudioClipView audioClipView = (AudioClipView) v;
                audioClipView.playSound();
                record(audioClipView.getClipId(), v);
            }
        }
    };

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // keys ignore the user while a saved recording plays back
            if(isPlayBackOn){
                // Consuming the event keeps the button's own touch handling, and so its pressed
                // state, out of the way during a replay.
                return true;
            }
            onTouchKey(v, event);
            Log.e(TAG, "ontouch listener");
            // Returning false lets the button still handle the touch, so it shows its pressed
            // state.
            return false;
        }
    };

    /**
     * ACTION_DOWN and ACTION_UP both silence every key first, so at most one key is sounding at a
     * time; other actions such as ACTION_MOVE are ignored. Replay calls this too, with synthetic
     * events.
     */
    private void onTouchKey(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v instanceof AudioClipView) {
                pauseAllClipSound();
                Log.e(TAG, "click up motion");
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v instanceof AudioClipView) {
                pauseAllClipSound();
                AudioClipView audioClipView = (AudioClipView) v;
                audioClipView.playContinueSound();
                record(audioClipView.getClipId(), v);
                Log.e(TAG, "click down motion");
            }
        }
    }

    /**
     * Synchronized on this view; calls pauseSound on every key view in both lists.
     */
    private synchronized void pauseAllClipSound() {
        for (AudioClipView audioClipView : blackKeyButtonViewList) {
            audioClipView.pauseSound();
        }
        for (AudioClipView audioClipView : whiteKeyButtonViewList) {
            audioClipView.pauseSound();
        }
    }

    public KeyBoardView(Context context) {
        this(context, null);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Both pools are created with room for a single stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPoolLoop = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Fires after the load in startSavedRecording. isPlayBackOn is set before the task starts
        // so its first check does not end it at once, and loop -1 repeats the backing sound until
        // onPostExecute or onCancelled stops it.
        soundPoolLoop.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                isPlayBackOn = true;
                hideProgress();
                playRecordingAsync = new PlayRecordingAsync();
                playRecordingAsync.execute();
                soundLoopStreamID = soundPoolLoop.play(soundLoopID, volume, volume, 0, -1, 1);
            }
        });
        blackKeyButtonViewList = new ArrayList<>();
        whiteKeyButtonViewList = new ArrayList<>();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        whiteKeyLayout = new LinearLayout(getContext());
        blackKeyLayout = new LinearLayout(getContext());
        whiteKeyLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams blackKeyLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Shifts the black row right by 0.4 of a key width; setZoomOut at the end of init replaces
        // these margins.
        blackKeyLayoutParam.setMargins((int) (KEY_WIDTH * 0.4f), 0, 0, KEY_WIDTH * 3);
        blackKeyLayout.setLayoutParams(blackKeyLayoutParam);
        Log.e("time", "start");
        for (Integer blackKeyId : blackKeyClipKeyList) {
            BlackKeyButtonView blackKeyButtonView = new BlackKeyButtonView(getContext());
            // Gap placeholders keep no id, yet still receive the null clip in initSoundPool.
            if (blackKeyId != null) {
                blackKeyButtonView.setId(blackKeyId);
            }
            blackKeyButtonView.initSoundPool(soundPool, blackKeyId, volume);
            blackKeyButtonView.setOnTouchListener(onTouchListener);
            blackKeyButtonViewList.add(blackKeyButtonView);
            blackKeyLayout.addView(blackKeyButtonView);
        }
        for (Integer keyId : whiteKeyClipKeyList) {
            WhiteKeyButtonView whiteKeyButtonView = new WhiteKeyButtonView(getContext());
            whiteKeyButtonView.initSoundPool(soundPool, keyId, volume);
            whiteKeyButtonView.setId(keyId);
            whiteKeyButtonView.setOnTouchListener(onTouchListener);
            whiteKeyButtonViewList.add(whiteKeyButtonView);
            whiteKeyLayout.addView(whiteKeyButtonView);
        }
        Log.e("time", "stop");
        // The white row is added first so the black row is drawn over it.
        addView(whiteKeyLayout);
        addView(blackKeyLayout);
        // With KEY_WIDTH still at 120, this sets it to KEY_WIDTH_MIN and applies the final
        // black-row margins.
        setZoomOut();
    }

    /**
     * Both helpers assume the view sits in a HarmoniumActivity; any other context makes the cast
     * throw.
     */
    public void hideProgress(){
        ((HarmoniumActivity)getContext()).hideProgress();
    }

    public void showProgress(){
    ((HarmoniumActivity)getContext()).showProgress();
    }

    /**
     * Narrows keys by 20 toward KEY_WIDTH_MIN, e.g. 200 → 180 → 160, then stays at 160; any width
     * at or below the minimum, such as the initial 120, becomes 160. The black row's left margin
     * becomes 0.4 of the width (160 gives 64) with a fixed bottom margin of 160, and each key is
     * re-laid out since white keys read the width in onMeasure.
     */
    public void setZoomOut() {
        if (KEY_WIDTH > KEY_WIDTH_MIN) {
            KEY_WIDTH = KEY_WIDTH - 20;
        } else {
            KEY_WIDTH = KEY_WIDTH_MIN;
        }
        RelativeLayout.LayoutParams back = (RelativeLayout.LayoutParams) blackKeyLayout.getLayoutParams();
        back.setMargins((int) (KEY_WIDTH * 0.4f), 0, 0, 160);
        blackKeyLayout.requestLayout();
        for (BlackKeyButtonView blackKeyButtonView : blackKeyButtonViewList) {
            blackKeyButtonView.requestLayout();
        }
        for (WhiteKeyButtonView whiteKeyButtonView : whiteKeyButtonViewList) {
            whiteKeyButtonView.requestLayout();
        }
    }

    /**
     * Mirror of setZoomOut: widens by 20 toward KEY_WIDTH_MAX, e.g. 220 → 240, and stays at 240
     * after that.
     */
    public void setZoomIn() {
        if (KEY_WIDTH < KEY_WIDTH_MAX) {
            KEY_WIDTH = KEY_WIDTH + 20;
        } else {
            KEY_WIDTH = KEY_WIDTH_MAX;
        }
        RelativeLayout.LayoutParams back = (RelativeLayout.LayoutParams) blackKeyLayout.getLayoutParams();
        back.setMargins((int) (KEY_WIDTH * 0.4f), 0, 0, 160);
        blackKeyLayout.requestLayout();
        for (BlackKeyButtonView blackKeyButtonView : blackKeyButtonViewList) {
            blackKeyButtonView.requestLayout();
        }
        for (WhiteKeyButtonView whiteKeyButtonView : whiteKeyButtonViewList) {
            whiteKeyButtonView.requestLayout();
        }
    }

    /**
     * Acts only while isRecord is set, when startRecording has created the list. Example: presses
     * at 1000 ms and 1350 ms give the first ClipInfo a timeToPlay of 350; the newest entry's
     * duration stays unset until another press.
     */
    private void record(int clipId, View v) {
        if (isRecord) {
            // the previous clip lasts until this one starts
            if (clipInfoArrayList.size() > 0) {
                clipInfoArrayList.get(clipInfoArrayList.size() - 1).setTimeToPlay(System.currentTimeMillis() - clipTime);
            }
            clipTime = System.currentTimeMillis();
            clipInfoArrayList.add(new ClipInfo(clipTime, clipId, v.getId()));
        }
    }

    public boolean isRecording() {
        return isRecord;
    }

    /**
     * Ends recording and returns the list field itself.
     */
    public ArrayList<ClipInfo> getSaveRecording() {
        isRecord = false;
        return clipInfoArrayList;
    }

    public void startRecording() {
        isRecord = true;
        // A fresh list each time, so a list handed out earlier by getSaveRecording is not emptied
        // here.
        clipInfoArrayList = new ArrayList<>();
    }

    /**
     * The latest replay task; onCancelled compares itself against it.
     */
    PlayRecordingAsync playRecordingAsync;

    /**
     * Cancels any running replay and refills clipInfoArrayList with the saved clips. Without a
     * loop the replay starts at once; with one, the start waits for the load-complete listener set
     * up in init.
     */
    public void startSavedRecording(AudioInfo savedRecorded) {
        if (playRecordingAsync != null) {
            playRecordingAsync.cancel(true);
        }
        if (clipInfoArrayList != null) {
            clipInfoArrayList.clear();
        } else {
            clipInfoArrayList = new ArrayList<>();
        }
        clipInfoArrayList.addAll(savedRecorded.getClipInfoList());
        if (savedRecorded.isLoopAdded()) {
            // playback starts once the loop has finished loading
            showProgress();
            soundLoopID = soundPoolLoop.load(getContext(), savedRecorded.getLoopId(), 1);
        } else {
            // Set before execute so the first check in doInBackground passes.
            isPlayBackOn = true;
            playRecordingAsync = new PlayRecordingAsync();
            playRecordingAsync.execute();
        }
    }

    /**
     * Only clears the flag; doInBackground sees it at its next loop check, after the current
     * sleep, and onPostExecute then releases the keys.
     */
    public void stopSavedRecording() {
        isPlayBackOn = false;
    }

    /**
     * Runs a replay: the background thread only keeps time, while key presses happen in
     * onProgressUpdate and onPostExecute on the UI thread.
     */
    class PlayRecordingAsync extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Example with three clips and gaps of 350 and 200: publish 0, sleep 350, publish 1,
            // sleep 200, publish 2, with no sleep after the last entry, whose duration record
            // never set.
            for (int i = 0; i < clipInfoArrayList.size(); i++) {
                if (!isPlayBackOn || isCancelled()) {
                    break;
                }
                ClipInfo clipInfo = clipInfoArrayList.get(i);
                publishProgress(i);
                try {
                    if (i < clipInfoArrayList.size() - 1) {
                        Thread.sleep(clipInfo.timeToPlay);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isPlayBackOn = false;
            soundPoolLoop.stop(soundLoopStreamID);
            for (int i = 0; i < clipInfoArrayList.size(); i++) {
                ClipInfo clipInfo = clipInfoArrayList.get(i);
                // viewId is the key's id, which init set to its clip resource id.
                Button button = findViewById(clipInfo.viewId);
                button.setPressed(false);
                onTouchKey(button, MotionEvent.obtain(0,
                        0,
                        MotionEvent.ACTION_UP, 0, 0, 0));
            }
            MainFragment.currentRecordPlay="";
            Log.e(TAG, "play back complete");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A newer playback that replaced this task keeps the flag.
            if (playRecordingAsync == this) {
                isPlayBackOn = false;
            }
            soundPoolLoop.stop(soundLoopStreamID);
            Log.e(TAG, "play back cancel");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int currentIndex = values[0];
            if (currentIndex < clipInfoArrayList.size()) {
                if (currentIndex > 0) {
                    ClipInfo clipInfo = clipInfoArrayList.get(currentIndex - 1);
                    Button button = findViewById(clipInfo.viewId);
                    button.setPressed(false);
                    onTouchKey(button, MotionEvent.obtain(0,
                            0,
                            MotionEvent.ACTION_UP, 0, 0, 0));
                }
                ClipInfo clipInfo = clipInfoArrayList.get(currentIndex);
                // Keeps the synthetic presses from being recorded, since onTouchKey calls record.
                isRecord = false;
                final Button button = findViewById(clipInfo.viewId);
                // The final entry gets ACTION_UP instead of ACTION_DOWN, so no key is left
                // sounding when the task finishes.
                if (currentIndex < clipInfoArrayList.size() - 1) {
                    button.setPressed(true);
                    onTouchKey(button, MotionEvent.obtain(0,
                            0,
                            MotionEvent.ACTION_DOWN, 0, 0, 0));
                } else {
                    button.setPressed(false);
                    onTouchKey(button, MotionEvent.obtain(0,
                            0,
                            MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }
        }
    }
}
