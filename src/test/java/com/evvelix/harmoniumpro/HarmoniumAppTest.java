/*
 * Drives the app through its launched HarmoniumActivity under Robolectric, with every SoundPool
 * replaced by a shadow that gives each play its own stream id, so tests can check both which clips
 * played and whether their streams were later stopped. The helpers touch keys, click buttons and
 * then settle (wait for queued AsyncTasks, then advance the main looper), read SoundPools out of
 * private fields by reflection, and record and save takes through the save dialog. Each test
 * starts from its own launch() and asserts on views, background drawables, toasts, dialogs,
 * AppPrefrence contents and the intents the activity starts.
 */
package com.evvelix.harmoniumpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.evvelix.harmoniumpro.activity.HarmoniumActivity;
import com.evvelix.harmoniumpro.activity.HelpActivity;
import com.evvelix.harmoniumpro.customview.KeyBoardView;
import com.evvelix.harmoniumpro.fragment.MainFragment;
import com.evvelix.harmoniumpro.utils.AppPrefrence;
import com.evvelix.harmoniumpro.utils.AudioInfo;
import com.evvelix.harmoniumpro.utils.ClipInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.evvelix.harmoniumpro.LaunchApp.launch;
import static com.evvelix.harmoniumpro.LaunchApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app does, each run from the launched HarmoniumActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HarmoniumAppTest.ShadowStreamSoundPool.class)
public class HarmoniumAppTest {

    /** Robolectric's SoundPool, with each play on a stream of its own that only stop(stream id) ends, as on a device. */
    @Implements(SoundPool.class)
    public static class ShadowStreamSoundPool extends ShadowSoundPool {
        /**
         * Ids of plays still sounding: _play adds one and stop removes it, so an empty set means
         * every stream was stopped.
         */
        final Set<Integer> streams = new HashSet<>();
        /**
         * Counter behind the stream ids; it is incremented before use, so the first play returns
         * 1001 and ids are never reused within one pool.
         */
        int lastStream = 1000;

        /**
         * Calls super first so ShadowSoundPool still records the play for wasResourcePlayed and
         * getResourcePlaybacks, then opens a new stream; two plays give 1001 and 1002, both live
         * until stopped.
         */
        @Implementation
        protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
            super._play(soundID, left, right, priority, loop, rate, playerIId);
            streams.add(++lastStream);
            return lastStream;
        }

        /**
         * Does not call super and only removes the id; stopping an id that was never returned or
         * already stopped leaves the set unchanged.
         */
        @Implementation
        protected void stop(int streamID) {
            streams.remove(streamID);
        }
    }

    /**
     * Builds an event at (1,1) with down and event time 0 and sends it through dispatchTouchEvent,
     * so the key's own touch handling runs as for a real finger.
     */
    private static void touch(View key, int action) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /**
     * The 100 ms settle lets the work a click posts or queues on AsyncTasks finish before the
     * caller asserts on its result.
     */
    private static void click(HarmoniumActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle(Duration.ofMillis(100));
    }

    /** The pool that a view or fragment keeps in the named field, as Robolectric records it. */
    private static ShadowSoundPool pool(Object owner, String field) {
        // Reads the field by reflection, so the name must match a SoundPool field on the owner or
        // the cast fails.
        return shadowOf((SoundPool) ReflectionHelpers.getField(owner, field));
    }

    private static Set<Integer> streams(Object owner, String field) {
        // This cast holds because @Config installs ShadowStreamSoundPool for every SoundPool
        // created in this test class.
        return ((ShadowStreamSoundPool) pool(owner, field)).streams;
    }

    private static MainFragment mainFragment(HarmoniumActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the resource id the view's background was inflated from, which tests compare with
     * R.drawable ids to read a button's state.
     */
    private static int background(HarmoniumActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Row i of the list overlay. */
    private static View row(HarmoniumActivity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // findViewByPosition only finds rows that are laid out, so this returns null for a row
        // that is off screen; the tests use low positions.
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** Records the keys through the Rec button, 300 ms apart, and saves the take in the dialog. */
    private static AlertDialog record(HarmoniumActivity activity, String name, int... keys) throws InterruptedException {
        // The first click starts recording; each key gets a down and an up, and the real 300 ms
        // sleep matters because recording measures wall time between presses.
        click(activity, R.id.record_stop_bt);
        for (int key : keys) {
            touch(activity.findViewById(key), MotionEvent.ACTION_DOWN);
            touch(activity.findViewById(key), MotionEvent.ACTION_UP);
            Thread.sleep(300);
        }
        // The second click stops recording and opens the save dialog that save() fills in.
        click(activity, R.id.record_stop_bt);
        return save(name);
    }

    /** Records over loop 1, the first key held a second and the rest at once, saves the take and plays the given row. */
    private static void playTakeOverLoop(HarmoniumActivity activity, int row, int first, int... rest) throws InterruptedException {
        // The loop is started before recording so the saved take carries a loop, as
        // recordSavesTakeWithDurationsAndLoop shows.
        click(activity, R.id.loop_start_stop_bt);
        click(activity, R.id.record_stop_bt);
        // The first key gets no ACTION_UP; the one-second sleep makes it the step that lasts a
        // second, so on playback the remaining keys come only after that second.
        touch(activity.findViewById(first), MotionEvent.ACTION_DOWN);
        Thread.sleep(1000);
        for (int key : rest) {
            touch(activity.findViewById(key), MotionEvent.ACTION_DOWN);
        }
        click(activity, R.id.record_stop_bt);
        save("over loop");
        // Clearing the key pool's record means later wasResourcePlayed checks see only what
        // playback plays, not the presses made while recording.
        pool(activity.keyBoardView, "soundPool").clearPlayed();
        click(activity, R.id.play_list_bt);
        row(activity, row).findViewById(R.id.play_iv).performClick();
        // Reports l1 as loaded on the keyboard's loop pool so its load listener can start the
        // take's loop; the idle then runs what that posts.
        pool(activity.keyBoardView, "soundPoolLoop").notifyResourceLoaded(R.raw.l1, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog save(String name) {
        // Assumes the latest dialog is the save dialog; its positive button saves under the typed
        // name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.save_recording_et)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(Duration.ofMillis(100));
        return dialog;
    }

    @Test
    public void startShowsKeyboardInScrollAndHidesProgress() {
        HarmoniumActivity activity = launch();
        // The keyboard view must be the scroll view's only laid-out child, index 0.
        assertSame(activity.keyBoardView, ((HorizontalScrollView) activity.findViewById(R.id.key_scroll)).getChildAt(0));
        // screen() prints the button words first, so only its ending (key counts, octave labels
        // and progress bar state) is checked.
        assertTrue(LaunchApp.screen(activity).endsWith("white keys: 49\nvisible black keys: 35\n"
                + "labels: C1 C2 C3 C4 C5 C6 C7\nprogress bar: hidden"));
    }

    @Test
    public void startOpensMainScreenWhenTheAppIsAwayAsTheSplashEnds() {
        ActivityController<HarmoniumActivity> app = Robolectric.buildActivity(HarmoniumActivity.class).setup();
        // Sends the app to the background before the two-second splash ends, saving state as the
        // system would.
        app.pause().saveInstanceState(new Bundle()).stop();
        // Lets the splash time run out while the activity is stopped.
        settle(Duration.ofSeconds(2));
        app.restart().resume();
        settle(Duration.ZERO);
        // After resume, a zero settle runs work already due and one more second covers
        // MainFragment's delayed init, after which the main screen must still be shown.
        settle(Duration.ofSeconds(1));
        assertSame(app.get().keyBoardView, ((HorizontalScrollView) app.get().findViewById(R.id.key_scroll)).getChildAt(0));
    }

    @Test
    public void touchingKeysPlaysTheirClips() {
        HarmoniumActivity activity = launch();
        ShadowSoundPool keys = pool(activity.keyBoardView, "soundPool");
        touch(activity.findViewById(R.raw.e3), MotionEvent.ACTION_DOWN);
        settle(Duration.ofMillis(200)); // a key in a scroll view shows its press after the tap timeout
        assertTrue(activity.findViewById(R.raw.e3).isPressed());
        // e3 is still held when f3_ goes down; one live stream afterwards means pressing f3_
        // stopped e3's stream.
        touch(activity.findViewById(R.raw.f3_), MotionEvent.ACTION_DOWN);
        assertTrue(keys.wasResourcePlayed(R.raw.e3));
        assertTrue(keys.wasResourcePlayed(R.raw.f3_));
        assertFalse(keys.wasResourcePlayed(R.raw.c1));
        assertEquals(1, streams(activity.keyBoardView, "soundPool").size());
        touch(activity.findViewById(R.raw.f3_), MotionEvent.ACTION_UP);
        // Releasing f3_ stops its stream, leaving none.
        assertTrue(streams(activity.keyBoardView, "soundPool").isEmpty());
    }

    @Test
    public void seekBarScrollsKeyboardAndTouchesDoNot() {
        HarmoniumActivity activity = launch();
        HorizontalScrollView keyScroll = activity.findViewById(R.id.key_scroll);
        touch(keyScroll, MotionEvent.ACTION_DOWN);
        // A 500 px leftward drag; the scroll position staying at 0 shows the scroll view does not
        // follow touches.
        keyScroll.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, -500, 1, 0));
        touch(keyScroll, MotionEvent.ACTION_UP);
        assertEquals(0, keyScroll.getScrollX());
        ((SeekBar) activity.findViewById(R.id.scroll_seek_bar)).setProgress(50);
        // Example: a keyboard 2000 px wide in an 800 px scroll gives maxScroll 1200, and progress
        // 50 must land at 600.
        int maxScroll = activity.keyBoardView.getWidth() - keyScroll.getWidth();
        assertTrue(maxScroll > 0);
        assertEquals(maxScroll / 2, keyScroll.getScrollX());
    }

    @Test
    public void zoomStepsKeyWidthBetweenBounds() {
        HarmoniumActivity activity = launch();
        assertEquals(160, KeyBoardView.KEY_WIDTH);
        // Each zoom-in adds 20 px up to 240; the fifth click stays at 240, so the width is
        // clamped.
        for (int width : new int[]{180, 200, 220, 240, 240}) {
            click(activity, R.id.zoom_in_bt);
            assertEquals(width, KeyBoardView.KEY_WIDTH);
        }
        // Checks that the laid-out key, not just the static KEY_WIDTH, took the new width.
        assertEquals(240, activity.findViewById(R.raw.c1).getWidth());
        // Zoom-out steps back by 20 and stops at 160 the same way.
        for (int width : new int[]{220, 200, 180, 160, 160}) {
            click(activity, R.id.zoom_out_bt);
            assertEquals(width, KeyBoardView.KEY_WIDTH);
        }
        assertEquals(160, activity.findViewById(R.raw.c1).getWidth());
    }

    @Test
    public void recordSavesTakeWithDurationsAndLoop() throws InterruptedException {
        HarmoniumActivity activity = launch();
        // Starting the loop before recording is what makes the take store isLoopAdded and loop l1.
        click(activity, R.id.loop_start_stop_bt);
        click(activity, R.id.record_stop_bt);
        // The record button's background switches to the stop icon while recording and back to the
        // record icon after.
        assertEquals(R.drawable.rec_stop_icon, background(activity, R.id.record_stop_bt));
        touch(activity.findViewById(R.raw.c2), MotionEvent.ACTION_DOWN);
        Thread.sleep(300);
        touch(activity.findViewById(R.raw.d2_), MotionEvent.ACTION_DOWN);
        Thread.sleep(100);
        touch(activity.findViewById(R.raw.e2), MotionEvent.ACTION_DOWN);
        click(activity, R.id.record_stop_bt);
        assertEquals(R.drawable.record_icon, background(activity, R.id.record_stop_bt));
        assertEquals("Save record", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The padded name is found later as "take", so the name is trimmed before saving.
        save("  take  ");

        AudioInfo take = AppPrefrence.getInstance(activity).getSavedRecord("take");
        assertTrue(take.isLoopAdded());
        assertEquals(R.raw.l1, take.getLoopId());
        List<ClipInfo> clips = take.getClipInfoList();
        assertEquals(3, clips.size());
        assertEquals(R.raw.c2, clips.get(0).viewId);
        assertEquals(R.raw.d2_, clips.get(1).clipId);
        // A clip's timeToPlay is the time until the next press: c2 was followed 300 ms later by
        // d2_, so it lies in [300, 1000), and d2_ was followed 100 ms later by e2.
        assertTrue(clips.get(0).timeToPlay >= 300 && clips.get(0).timeToPlay < 1000);
        assertTrue(clips.get(1).timeToPlay >= 100 && clips.get(1).timeToPlay < 300);
    }

    @Test
    public void recordRefusesEmptyTakeBlankNameAndDuplicateName() throws InterruptedException {
        HarmoniumActivity activity = launch();
        // Starting and stopping with no key pressed saves nothing and only shows a toast.
        click(activity, R.id.record_stop_bt);
        click(activity, R.id.record_stop_bt);
        assertEquals("No sound recorded", ShadowToast.getTextOfLatestToast());

        // A name of one space counts as blank: toast shown, dialog closed and nothing stored.
        AlertDialog blank = record(activity, " ", R.raw.c3);
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isShowing());
        assertTrue(AppPrefrence.getInstance(activity).getRecordFileNames().isEmpty());

        record(activity, "tune", R.raw.c3);
        // Saving a second take as "tune" is refused with a toast and a fresh save dialog, a
        // different object from the one just used, is shown for another name.
        AlertDialog duplicate = record(activity, "tune", R.raw.d3);
        assertEquals("File Name already Exits", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != duplicate && again.isShowing());
        save("tune 2");
        // Names come back in the order they were saved.
        assertEquals(Arrays.asList("tune", "tune 2"), AppPrefrence.getInstance(activity).getRecordFileNames());
        assertEquals(R.raw.d3, AppPrefrence.getInstance(activity).getSavedRecord("tune 2").getClipInfoList().get(0).clipId);
    }

    @Test
    public void savedListShowsNamesNotWhileRecordingAndBackClosesIt() throws InterruptedException {
        HarmoniumActivity activity = launch();
        View overlay = activity.findViewById(R.id.saved_list_view);
        // With no saved takes the list overlay does not open and a toast is shown instead.
        click(activity, R.id.play_list_bt);
        assertEquals("No file found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, overlay.getVisibility());

        record(activity, "one", R.raw.c4);
        record(activity, "two", R.raw.d4);
        // The list button is ignored while recording; recording is stopped again before opening
        // the list.
        click(activity, R.id.record_stop_bt);
        click(activity, R.id.play_list_bt);
        assertEquals(View.GONE, overlay.getVisibility());
        click(activity, R.id.record_stop_bt);

        click(activity, R.id.play_list_bt);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("one", ((TextView) row(activity, 0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("two", ((TextView) row(activity, 1).findViewById(R.id.name_tv)).getText().toString());
        // Back closes the list overlay instead of showing the exit dialog.
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void playBackPressesAndReleasesRecordedKeysInOrder() throws InterruptedException {
        HarmoniumActivity activity = launch();
        record(activity, "song", R.raw.c5, R.raw.d5_, R.raw.e5);
        ShadowSoundPool keys = pool(activity.keyBoardView, "soundPool");
        keys.clearPlayed();
        click(activity, R.id.play_list_bt);
        row(activity, 0).findViewById(R.id.play_iv).performClick();
        // Starting playback closes the list overlay.
        assertEquals(View.GONE, activity.findViewById(R.id.saved_list_view).getVisibility());

        // Starts with "" so the first reading is compared with no key pressed.
        List<String> pressed = new ArrayList<>(Arrays.asList(""));
        long end = System.currentTimeMillis() + 1500;
        // Polls for 1.5 s of real time because playback is timed by the wall clock; each pass runs
        // the main-thread work posted so far and records the pressed key names.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = "";
            for (int key : new int[]{R.raw.c5, R.raw.d5_, R.raw.e5}) {
                now += activity.findViewById(key).isPressed() ? activity.getResources().getResourceEntryName(key) : "";
            }
            // Only changes are kept, so each state appears once and the list is the order of
            // presses and releases.
            if (!pressed.get(pressed.size() - 1).equals(now)) {
                pressed.add(now);
            }
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("", "c5", "d5_", ""), pressed);
        assertTrue(keys.wasResourcePlayed(R.raw.c5));
        assertTrue(keys.wasResourcePlayed(R.raw.d5_));
    }

    @Test
    public void playBackRunsTakeLoopAndPauseStopsIt() throws InterruptedException {
        HarmoniumActivity activity = launch();
        playTakeOverLoop(activity, 0, R.raw.c6, R.raw.d6, R.raw.e6);
        ShadowSoundPool keys = pool(activity.keyBoardView, "soundPool");
        // A loop count of -1 makes SoundPool repeat the clip until its stream is stopped.
        assertEquals(-1, pool(activity.keyBoardView, "soundPoolLoop").getResourcePlaybacks(R.raw.l1).get(0).loop);

        // pause within the take's first second: the main thread alone moves on, not the playback
        activity.findViewById(R.id.play_list_bt).performClick();
        // Advances only the main looper's clock by 100 ms, well inside the held key's second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView play = row(activity, 0).findViewById(R.id.play_iv);
        // While its take plays, the row's play icon shows the pause drawable.
        assertEquals(R.drawable.pause_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        settle(Duration.ofMillis(100));
        // Pausing clears MainFragment's static currentRecordPlay to "".
        assertEquals("", MainFragment.currentRecordPlay);
        // c6 played before the pause but d6, due after one second, never did; c6 was released and
        // the loop's stream stopped.
        assertTrue(keys.wasResourcePlayed(R.raw.c6));
        assertFalse(keys.wasResourcePlayed(R.raw.d6));
        assertFalse(activity.findViewById(R.raw.c6).isPressed());
        assertTrue(streams(activity.keyBoardView, "soundPoolLoop").isEmpty());
    }

    @Test
    public void playingAnotherTakeEndsTheFirstAndPlaysItWhole() throws InterruptedException {
        HarmoniumActivity activity = launch();
        record(activity, "plain", R.raw.c6, R.raw.d6, R.raw.e6);
        // Row 1 is the take over the loop, with c5 held for its first second.
        playTakeOverLoop(activity, 1, R.raw.c5, R.raw.d5);
        ShadowSoundPool keys = pool(activity.keyBoardView, "soundPool");
        activity.findViewById(R.id.play_list_bt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Starts row 0 while row 1 is still in its held first key.
        row(activity, 0).findViewById(R.id.play_iv).performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            assertTrue(i < 5 || keys.wasResourcePlayed(R.raw.c6)); // at once, not after the first take's rest
        }
        // The first take plays through to d6, and the second take's loop stream is stopped.
        assertTrue(keys.wasResourcePlayed(R.raw.d6));
        assertTrue(streams(activity.keyBoardView, "soundPoolLoop").isEmpty());
    }

    @Test
    public void deleteAsksAndYesRemovesNoKeeps() throws InterruptedException {
        HarmoniumActivity activity = launch();
        record(activity, "keep", R.raw.c4);
        record(activity, "drop", R.raw.c4);
        click(activity, R.id.play_list_bt);
        row(activity, 0).findViewById(R.id.delete_iv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question names the record on the row that was tapped.
        assertEquals("Do you want to delete keep record?", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "No"
        settle(Duration.ofMillis(100));
        row(activity, 1).findViewById(R.id.delete_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes"
        settle(Duration.ofMillis(100));
        assertEquals(Arrays.asList("keep"), AppPrefrence.getInstance(activity).getRecordFileNames());
        assertNull(AppPrefrence.getInstance(activity).getSavedRecord("drop"));
        // The adapter drops the deleted row as well as the stored record.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void loopListPlaysPickedLoopAndLoopButtonToggles() {
        HarmoniumActivity activity = launch();
        ShadowSoundPool loops = pool(mainFragment(activity), "soundPoolLoop");
        click(activity, R.id.loop_list_bt);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The loop list has 49 rows, named from "loop 1", and hides the delete icon since loops
        // cannot be deleted.
        assertEquals(49, list.getAdapter().getItemCount());
        assertEquals("loop 3", ((TextView) row(activity, 2).findViewById(R.id.name_tv)).getText().toString());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.delete_iv).getVisibility());
        row(activity, 2).findViewById(R.id.play_iv).performClick();
        // Reports l3 as loaded so the fragment's loop pool plays it; it repeats forever and the
        // speaker icon turns on.
        loops.notifyResourceLoaded(R.raw.l3, true);
        settle(Duration.ofMillis(100));
        assertEquals(-1, loops.getResourcePlaybacks(R.raw.l3).get(0).loop);
        assertEquals(R.drawable.speaker_on_icon, background(activity, R.id.loop_start_stop_bt));

        click(activity, R.id.loop_list_bt);
        // Picking the playing loop again stops it: speaker off and no live loop stream.
        row(activity, 2).findViewById(R.id.play_iv).performClick();
        assertEquals(R.drawable.speaker_off_icon, background(activity, R.id.loop_start_stop_bt));
        assertTrue(streams(mainFragment(activity), "soundPoolLoop").isEmpty());
        // The loop button restarts the last picked loop, l3, and a second click turns it off.
        click(activity, R.id.loop_start_stop_bt);
        loops.notifyResourceLoaded(R.raw.l3, true);
        assertEquals(R.drawable.speaker_on_icon, background(activity, R.id.loop_start_stop_bt));
        click(activity, R.id.loop_start_stop_bt);
        assertEquals(R.drawable.speaker_off_icon, background(activity, R.id.loop_start_stop_bt));
    }

    @Test
    public void loopButtonStartsLoopOneWhenNonePicked() {
        HarmoniumActivity activity = launch();
        ShadowSoundPool loops = pool(mainFragment(activity), "soundPoolLoop");
        // With no loop picked the loop button falls back to l1.
        click(activity, R.id.loop_start_stop_bt);
        loops.notifyResourceLoaded(R.raw.l1, true);
        settle(Duration.ofMillis(100));
        assertTrue(loops.wasResourcePlayed(R.raw.l1));
        assertEquals(R.drawable.speaker_on_icon, background(activity, R.id.loop_start_stop_bt));
    }

    @Test
    public void appPrefrenceMatchesNamesExactlyAndIsNewUserOnlyOnce() {
        AppPrefrence prefrence = AppPrefrence.getInstance(RuntimeEnvironment.getApplication());
        // isNewUser is true only on its first call, as it records the check itself.
        assertTrue(prefrence.isNewUser());
        assertFalse(prefrence.isNewUser());
        AudioInfo take = new AudioInfo();
        take.setFileName("Tune");
        prefrence.saveRecord(take);
        assertTrue(prefrence.isPlayFileNameExits("Tune"));
        // Name lookup is exact: a different case does not match.
        assertFalse(prefrence.isPlayFileNameExits("tune"));
    }

    @Test
    public void helpOpensHelpScreenAndBackClosesIt() {
        HarmoniumActivity activity = launch();
        click(activity, R.id.loop_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Robolectric only records the started intent, so HelpActivity is built from it here to
        // check that back finishes it.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpActivity.onBackPressed();
        assertTrue(helpActivity.isFinishing());
    }

    @Test
    public void shareSendsMessageAndRateFallsBackToWebPage() {
        HarmoniumActivity activity = launch();
        click(activity, R.id.share_bt);
        // Share starts a chooser wrapping an ACTION_SEND of plain text that mentions Harmonium.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Harmonium"));

        click(activity, R.id.rate_bt);
        // With no activity checks, the first rate click starts an intent with the "market" scheme.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // From here starting an intent that nothing resolves fails, and only the web intent is
        // given a resolver, so the second rate click must fall back to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.harmonium"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        click(activity, R.id.rate_bt);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backShowsExitDialogAndCloseAppFinishes() {
        HarmoniumActivity activity = launch();
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to Rate Us Or Share?", shadowOf(exit).getMessage());
        // The exit dialog's neutral button reads "Close App" and finishes the activity.
        assertEquals("Close App", exit.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
