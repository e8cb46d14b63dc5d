package com.evvelix.harmoniumpro;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvelix.harmoniumpro.activity.HarmoniumActivity;
import com.evvelix.harmoniumpro.customview.BlackKeyButtonView;
import com.evvelix.harmoniumpro.customview.KeyBoardView;
import com.evvelix.harmoniumpro.customview.WhiteKeyButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, with Robolectric as its host, and prints what the main
 * screen shows: mvn -q test -Dtest=LaunchApp. The tests launch the app through launch() too.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /** Creates, starts and resumes HarmoniumActivity, then lets the splash, the keyboard build and MainFragment's init run. */
    public static HarmoniumActivity launch() {
        KeyBoardView.KEY_WIDTH = 120; // static: a fresh process starts here
        HarmoniumActivity activity = Robolectric.buildActivity(HarmoniumActivity.class).setup().get();
        settle(Duration.ZERO);
        settle(Duration.ofSeconds(2)); // the splash
        settle(Duration.ofSeconds(1)); // MainFragment's delayed init
        return activity;
    }

    /** Waits for the AsyncTasks queued so far, then runs the main thread's work due within the given time. */
    public static void settle(Duration time) {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** What the main screen shows: its buttons' words, the keys in key_scroll, their labels and the progress bar. */
    public static String screen(HarmoniumActivity activity) {
        View keyScroll = activity.findViewById(R.id.key_scroll);
        StringBuilder screen = new StringBuilder("Main screen\nbuttons:");
        for (Button button : find(keyScroll.getRootView(), Button.class)) {
            if (!(button instanceof WhiteKeyButtonView || button instanceof BlackKeyButtonView)) {
                screen.append(" [").append(button.getText()).append(']');
            }
        }
        List<WhiteKeyButtonView> whiteKeys = find(keyScroll, WhiteKeyButtonView.class);
        int blackKeys = 0;
        for (BlackKeyButtonView key : find(keyScroll, BlackKeyButtonView.class)) {
            blackKeys += key.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        screen.append("\nwhite keys: ").append(whiteKeys.size())
                .append("\nvisible black keys: ").append(blackKeys).append("\nlabels:");
        for (WhiteKeyButtonView key : whiteKeys) {
            if (key.getText().length() > 0) {
                screen.append(' ').append(key.getText());
            }
        }
        screen.append("\nprogress bar: ").append(activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE ? "shown" : "hidden");
        return screen.toString();
    }

    @Test
    public void start() {
        System.out.println(screen(launch()));
    }
}
