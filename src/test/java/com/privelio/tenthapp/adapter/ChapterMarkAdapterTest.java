/*
 * Checks that a row made by ChapterMarkAdapter starts ReadingActivity when its question button is
 * clicked, and then builds ReadingActivity from a started Intent.
 */
package com.privelio.tenthapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.ReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterMarkAdapterTest {

    @Test
    public void aRowOpensReadingActivity() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ChapterMarkAdapter adapter = new ChapterMarkAdapter(host);
        // The holder is created with a bare FrameLayout as parent and view type 0 and is never
        // bound, so the click must work without any row data.
        adapter.onCreateViewHolder(new FrameLayout(host), 0).itemView.findViewById(R.id.questionButton).performClick();
        assertEquals(ReadingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(ReadingActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }
}
