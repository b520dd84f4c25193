/*
 * Tests the favourites tab of HomeActivity, which is reached by launching with from=maintenance.
 * One test stores a chapter-content record through Database.addToDatabase before opening. It then
 * checks the row's title and that the offline button opens BreadCrumbs with chapter and subject
 * extras. The other test adds nothing and expects the empty-state panel. open keeps the activity
 * in a field so the tests can read the Intents it started.
 */
package com.privelio.tenthapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.tenthapp.utils.Database;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {

    private HomeActivity activity;

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    private View open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("from", "maintenance");
        activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Returns the root view of the fragment in homeFrame, which is the favourites fragment
        // because of the maintenance extra.
        return activity.getSupportFragmentManager().findFragmentById(R.id.homeFrame).getView();
    }

    @Test
    public void savedFavouritesListedAndOpenOffline() throws Exception {
        // The keys used here are the ones the assertions read back: content_title becomes the row
        // title, chapter_id becomes the chapterId extra and subject_name becomes the subjectName
        // extra.
        new Database(RuntimeEnvironment.getApplication()).addToDatabase(new JSONObject()
                .put("chapter_content_id", "1011").put("content_title", "Tamil as the language of life")
                .put("chapter_id", "101").put("chapter_name", "Amudhe Thamizh").put("chapter_number", "1")
                .put("subject_id", "1").put("subject_name", "Tamil").put("subject_image_name", "tamil")
                .put("subject_division_name", "Tamil").put("subject_division_image_name", "tamil"));
        View view = open();
        assertEquals(View.GONE, view.findViewById(R.id.noFavFoundLayout).getVisibility());
        RecyclerView list = view.findViewById(R.id.favouriteRecyclerView);
        // Measuring and laying out at a fixed 1000 by 2000 makes the RecyclerView create its view
        // holders; without this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tamil as the language of life",
                ((TextView) row.findViewById(R.id.contentTitleText)).getText().toString());

        row.findViewById(R.id.offlineButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BreadCrumbs.class.getName(), next.getComponent().getClassName());
        // isOffline is passed as the string "true", not as a boolean extra.
        assertEquals("true", next.getStringExtra("isOffline"));
        assertEquals("101", next.getStringExtra("chapterId"));
        assertEquals("Tamil", next.getStringExtra("subjectName"));
    }

    @Test
    public void noFavouritesShowsNoFavText() {
        View view = open();
        // With nothing added by this test, the empty panel is visible and shows its fixed text.
        assertEquals(View.VISIBLE, view.findViewById(R.id.noFavFoundLayout).getVisibility());
        assertEquals("No favourites found", ((TextView) view.findViewById(R.id.noFavText)).getText().toString());
    }
}
