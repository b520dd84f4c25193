/*
 * Tests the chapter contents screen as reached from a chapter list, through openFirstChapter. One
 * test checks the breadcrumb path and the first content row. It also checks that opening the
 * chapter moves it to the front of the continue-study list kept in SharedHelperModel. The other
 * marks a content as favourite and finds it among HomeActivity's favourites. It then opens that
 * content offline from there, with the access token cleared, and checks the saved copy.
 */
package com.privelio.tenthapp.modules.reading.chapter_contents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.reading.chapter_list.ChapterList;
import com.privelio.tenthapp.utils.SharedHelperModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BreadCrumbsTest {

    private JSONObject user;
    private SharedHelperModel shm;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        // Kept so the tests can read server-side changes, such as the favourites array, from the
        // user record.
        user = TestApp.logInNewUser();
        shm = new SharedHelperModel(RuntimeEnvironment.getApplication());
    }

    private static RecyclerView recycler(android.app.Activity a, int id) {
        // Lays the list out on every lookup, since rows are rebound after loads and taps and
        // getChildAt needs a laid-out list.
        return TestApp.laidOut(a.findViewById(id));
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // The first (free) chapter of a division's ChapterList is tapped; BreadCrumbs opens with the intent it starts
    private BreadCrumbs openFirstChapter(Intent chapterListIntent) {
        ChapterList list = Robolectric.buildActivity(ChapterList.class,
                chapterListIntent.setClass(RuntimeEnvironment.getApplication(), ChapterList.class)).setup().get();
        TestApp.idleUntil(() -> recycler(list, R.id.chapterListRecyclerView).getAdapter() != null);
        recycler(list, R.id.chapterListRecyclerView).getChildAt(0).findViewById(R.id.readingMode).performClick();
        BreadCrumbs crumbs = Robolectric.buildActivity(BreadCrumbs.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestApp.idleUntil(() -> recycler(crumbs, R.id.chapterContentRecyclerView).getAdapter() != null);
        return crumbs;
    }

    @Test
    public void showsPathAndContentsAndPutsChapterFirstInContinueStudy() throws Exception {
        // Seeds continue study with chapter 999 and then 401; 401 is the chapter this test opens.
        shm.setContinueStudyArray("[{\"chapterId\":\"999\"},{\"chapterId\":\"401\"}]");
        BreadCrumbs crumbs = openFirstChapter(new Intent().putExtra("subjectDivisionId", "4").putExtra("subjectId", "4")
                .putExtra("subjectName", "Science").putExtra("subjectDivisionName", "Physics"));

        // The path joins subject, division and chapter names with a single right-pointing angle
        // quotation mark.
        assertEquals("Science \u203a Physics \u203a Laws of Motion", text(crumbs.getWindow().getDecorView(), R.id.breadCrumbsText));
        RecyclerView contents = recycler(crumbs, R.id.chapterContentRecyclerView);
        assertEquals("Newton's second law", text(contents.getChildAt(0), R.id.contentTitleText));
        assertEquals("Force equals the rate of change of momentum: F = ma.", text(contents.getChildAt(0), R.id.contentText).trim());

        // Opening 401 moves it ahead of 999 instead of adding a copy. The list stays at two
        // entries, [401, 999], and the moved entry now carries the chapter and division names.
        JSONArray continueStudy = new JSONArray(shm.getContinueStudyArray());
        assertEquals(2, continueStudy.length());
        assertEquals("401", continueStudy.getJSONObject(0).getString("chapterId"));
        assertEquals("Laws of Motion", continueStudy.getJSONObject(0).getString("chapterName"));
        assertEquals("Physics", continueStudy.getJSONObject(0).getString("subjectDivisionName"));
        assertEquals("999", continueStudy.getJSONObject(1).getString("chapterId"));
    }

    @Test
    public void favouriteIsKeptOfflineAndAtServerShowsInFavouritesAndOpensOffline() throws Exception {
        BreadCrumbs crumbs = openFirstChapter(new Intent().putExtra("subjectDivisionId", "3").putExtra("subjectId", "3")
                .putExtra("subjectName", "Maths").putExtra("from", "home"));
        // The opened chapter has two contents; the second one is favourited.
        assertEquals(2, recycler(crumbs, R.id.chapterContentRecyclerView).getAdapter().getItemCount());
        recycler(crumbs, R.id.chapterContentRecyclerView).getChildAt(1).findViewById(R.id.favouriteButton).performClick();
        TestApp.idleUntil(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        // Once the favourite is confirmed, the button text changes to the saved mark.
        assertEquals("Saved \u2713", text(recycler(crumbs, R.id.chapterContentRecyclerView).getChildAt(1), R.id.favouriteButton));
        // The server's user record now holds the content id under favourites.
        assertEquals("3012", user.getJSONArray("favourites").getString(0));

        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("from", "maintenance");
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        RecyclerView favourites = recycler(homeActivity, R.id.favouriteRecyclerView);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Functions", text(favourites.getChildAt(0), R.id.contentTitleText));
        favourites.getChildAt(0).findViewById(R.id.offlineButton).performClick();
        Intent offline = shadowOf(homeActivity).getNextStartedActivity();
        // The offline button's intent marks the open as offline with the string "true".
        assertEquals("true", offline.getStringExtra("isOffline"));

        // Logged out: the server would refuse, so what shows comes from the Database alone, with no reply awaited
        shm.setAccessToken("");
        BreadCrumbs offlineCrumbs = Robolectric.buildActivity(BreadCrumbs.class, offline).setup().get();
        RecyclerView saved = recycler(offlineCrumbs, R.id.chapterContentRecyclerView);
        assertEquals(1, saved.getAdapter().getItemCount());
        assertEquals("Functions", text(saved.getChildAt(0), R.id.contentTitleText));
        // Offline, the path has two parts instead of the three shown online.
        assertEquals("Maths \u203a Relations and Functions", text(offlineCrumbs.getWindow().getDecorView(), R.id.breadCrumbsText));
    }
}
