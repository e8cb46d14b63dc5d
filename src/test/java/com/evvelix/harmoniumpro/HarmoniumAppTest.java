package com.evvelix.harmoniumpro;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.evvelix.harmoniumpro.activity.HarmoniumActivity;
import com.evvelix.harmoniumpro.customview.BlackKeyButtonView;
import com.evvelix.harmoniumpro.customview.WhiteKeyButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evvelix.harmoniumpro.LaunchApp.find;
import static com.evvelix.harmoniumpro.LaunchApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The jobs of the app, each run from the launched HarmoniumActivity. */
@RunWith(RobolectricTestRunner.class)
public class HarmoniumAppTest {

    @Test
    public void startShowsKeyboardInScrollAndHidesProgress() {
        HarmoniumActivity activity = launch();
        HorizontalScrollView keyScroll = activity.findViewById(R.id.key_scroll);
        assertSame(activity.keyBoardView, keyScroll.getChildAt(0));
        List<WhiteKeyButtonView> whiteKeys = find(keyScroll, WhiteKeyButtonView.class);
        assertEquals(49, whiteKeys.size());
        int visibleBlack = 0;
        for (BlackKeyButtonView key : find(keyScroll, BlackKeyButtonView.class)) {
            visibleBlack += key.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(35, visibleBlack);
        List<String> labels = new ArrayList<>();
        for (WhiteKeyButtonView key : whiteKeys) {
            if (key.getText().length() > 0) {
                labels.add(key.getText().toString());
            }
        }
        assertEquals(Arrays.asList("C1", "C2", "C3", "C4", "C5", "C6", "C7"), labels);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
