/*
 * Tests the home tab of HomeActivity against the JSON in TestApp.server. It covers the subject
 * grid, the ad carousel in a ViewPager, the continue-study strip, the key panel, the update and
 * retry dialogs, and caching. The helpers open the default activity, wait until both the subject
 * list and the pager have adapters, lay lists out, read texts and fire pull-to-refresh by
 * reflection. Many tests edit TestApp.server.data in place and restore it in finally, because
 * later tests read the same server data. prefs is used both to seed values before opening and to
 * read back the values the fragment stored.
 */
package com.privelio.tenthapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.tenthapp.modules.reading.chapter_list.ChapterList;
import com.privelio.tenthapp.modules.reading.sub_category_subject_list.SubCategorySubject;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private HomeActivity activity;
    private View view;
    /**
     * Built from the application context; the tests assert values the fragment itself stored, so
     * prefs must read that same storage.
     */
    private final SharedHelperModel prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    private void open() {
        // No Intent is given, so no extras are set and the home tab is shown.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        view = activity.getSupportFragmentManager().findFragmentById(R.id.homeFrame).getView();
    }

    private RecyclerView subjects() {
        return view.findViewById(R.id.subjectsRecyclerView);
    }

    private ViewPager pager() {
        return view.findViewById(R.id.container);
    }

    private void openLoaded() {
        open();
        // Both adapters are required, so any test that calls openLoaded can use the grid and the
        // pager straight away.
        TestApp.idleUntil(() -> subjects().getAdapter() != null && pager().getAdapter() != null);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Fires the refresh by calling the listener stored in the private mListener field, without
     * simulating a drag gesture.
     */
    private void pullToRefresh() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    private static JSONObject data() {
        return TestApp.server.data;
    }

    @Test
    public void subjectsListedWithPicturesAndOpenTheirScreens() {
        openLoaded();
        // The server supplies five subjects. Row 0 is Tamil, and its button background must be
        // created from R.drawable.tamil.
        assertEquals(5, subjects().getAdapter().getItemCount());
        View tamil = row(subjects(), 0);
        assertEquals("Tamil", text(tamil, R.id.subjectText));
        assertEquals(R.drawable.tamil,
                shadowOf(tamil.findViewById(R.id.subjectButton).getBackground()).getCreatedFromResId());
        // With no continue-study array stored, the strip stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.continueStudyLayout).getVisibility());
        assertEquals("1", prefs.getBooleanCheckHome());

        // Row 3 carries subject-division JSON in subcategory and opens SubCategorySubject. Row 0
        // instead goes straight to ChapterList with subjectDivisionId and from=home.
        row(subjects(), 3).findViewById(R.id.subjectButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubCategorySubject.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("subjectId"));
        assertTrue(next.getStringExtra("subcategory").contains("subject_division_name"));

        row(subjects(), 0).findViewById(R.id.subjectButton).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterList.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("subjectDivisionId"));
        assertEquals("home", next.getStringExtra("from"));
    }

    @Test
    public void nextOpeningRendersFromCacheUntilPulledToRefresh() throws Exception {
        openLoaded();
        JSONObject tamil = data().optJSONArray("subjects").optJSONObject(0);
        tamil.put("subject_name", "Tamil Revised");
        try {
            open();
            // Rendered at once, with no reply awaited: the cached copy.
            assertEquals("Tamil", text(row(subjects(), 0), R.id.subjectText));
            // Three pages are expected: the announcement followed by two ads, as the carousel test
            // checks.
            assertEquals(3, pager().getAdapter().getCount());

            RecyclerView.Adapter cached = subjects().getAdapter();
            pullToRefresh();
            // A new adapter object marks the arrival of refreshed data; only after that is the
            // revised name expected.
            TestApp.idleUntil(() -> subjects().getAdapter() != cached);
            assertEquals("Tamil Revised", text(row(subjects(), 0), R.id.subjectText));
        } finally {
            tamil.put("subject_name", "Tamil");
        }
    }

    @Test
    public void updateOneShowsTheUpdateDialogInsteadOfSubjects() throws Exception {
        // Raising min_version to 9 makes the home reply call for an update; 1.21 is the value
        // restored afterwards.
        data().put("min_version", "9");
        try {
            open();
            TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.updateButton) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNull(subjects().getAdapter());
            dialog.findViewById(R.id.updateButton).performClick();
            assertEquals("market://details?id=com.privelio.tenthapp",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            // The dialog is still showing after the store link starts, and the subject list was
            // never given an adapter.
            assertTrue(dialog.isShowing());
        } finally {
            data().put("min_version", "1.21");
        }
    }

    @Test
    public void continueStripShowsStoredChapters() throws Exception {
        // The array is stored before opening; each entry carries chapterId, chapterName and
        // subjectName, and the card shows chapterName.
        prefs.setContinueStudyArray(new JSONArray().put(new JSONObject().put("chapterId", "101")
                .put("chapterName", "Amudhe Thamizh").put("subjectName", "Tamil")).toString());
        openLoaded();
        assertEquals(View.VISIBLE, view.findViewById(R.id.continueStudyLayout).getVisibility());
        View card = row(view.findViewById(R.id.continueStudyRecyclerView), 0);
        assertEquals("Amudhe Thamizh", text(card, R.id.chapterNameText));
        card.findViewById(R.id.continueReadingButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BreadCrumbs.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("chapterId"));
    }

    @Test
    public void carouselShowsAnnouncementFirstThenAdsAndScrollsByItself() {
        openLoaded();
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager().getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof AnnouncementFragment);
        // Page 0 shows the announcement's title and page 1 shows the first ad's title.
        assertEquals("Unlock the full app at 30% off", text(pages.getItem(0).getView(), R.id.titleText));
        assertEquals("Revision week", text(pages.getItem(1).getView(), R.id.titleText));
        // offer "1" with referral on hides the key panel.
        assertEquals("true", prefs.getIsOfferApplied());
        assertEquals(View.GONE, view.findViewById(R.id.keyDetails).getVisibility());

        // every 10 s it moves on by itself, and after the last page comes back to the first
        for (int page : new int[]{1, 2, 0}) {
            // Allows up to 15 one-second idles per page, which leaves headroom over the 10 s step;
            // the loop stops as soon as the expected page shows. The order 1, 2, 0 checks the wrap
            // from the last page back to the first.
            for (int second = 0; second < 15 && pager().getCurrentItem() != page; second++) {
                TestApp.idleFor(1000);
            }
            assertEquals(page, pager().getCurrentItem());
        }
    }

    @Test
    public void keyPanelFollowsOfferAndReferralFlagsAndOpensKeyDetails() throws Exception {
        JSONObject announcement = data().optJSONObject("announcement");
        // With offer "0" the announcement page is dropped, leaving 2 pages, and the key panel
        // becomes visible.
        announcement.put("offer", "0");
        prefs.setKeysCount("5");
        prefs.setUserReferalCode("REF5");
        try {
            openLoaded();
            assertEquals(2, pager().getAdapter().getCount());
            View keyDetails = view.findViewById(R.id.keyDetails);
            assertEquals(View.VISIBLE, keyDetails.getVisibility());
            // The stored count 5 is shown as "5 Keys".
            assertEquals("5 Keys", text(view, R.id.keysText));
            keyDetails.performClick();
            // Clicking the panel opens a dialog that shows the same count and the stored referral
            // code.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("5 Keys", text(dialog.findViewById(android.R.id.content), R.id.keysCountText));
            assertEquals("REF5", text(dialog.findViewById(android.R.id.content), R.id.referralCodeText));

            // Turning referral off on the server and refreshing hides the panel on the existing
            // view, without reopening the screen.
            data().put("is_referral_concept_enabled", "false");
            pullToRefresh();
            TestApp.idleUntil(() -> keyDetails.getVisibility() == View.GONE);
        } finally {
            announcement.put("offer", "1");
            data().put("is_referral_concept_enabled", "true");
        }
    }

    @Test
    public void networkFailureOffersRetry() {
        String url = UrlHelper.getHomeChapter;
        // Port 1 on the loopback address is expected to refuse the connection, which gives a quick
        // network failure.
        UrlHelper.getHomeChapter = "http://127.0.0.1:1/subject_v9";
        Dialog dialog;
        try {
            open();
            TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.retryButton) != null);
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(text(dialog.findViewById(android.R.id.content), R.id.retryDialogText).isEmpty());
            assertNull(subjects().getAdapter());
        } finally {
            // The URL is restored before retry is pressed, so the retried request reaches the
            // working server.
            UrlHelper.getHomeChapter = url;
        }
        dialog.findViewById(R.id.retryButton).performClick();
        // Retry closes the dialog at once, before the new request has finished.
        assertFalse(dialog.isShowing());
        TestApp.idleUntil(() -> subjects().getAdapter() != null);
        assertEquals(5, subjects().getAdapter().getItemCount());
    }

    @Test
    public void replyReachingARecreatedScreenIsDroppedAndTheNewOneLoads() {
        ActivityController<HomeActivity> controller;
        synchronized (TestApp.server) { // the server answers once the first screen is gone
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            controller.recreate();
        }
        activity = controller.get();
        view = activity.getSupportFragmentManager().findFragmentById(R.id.homeFrame).getView();
        // both replies, the first screen's too, are in by then
        long end = System.currentTimeMillis() + 1500;
        // The 1.5 s deadline lets the reply to the destroyed screen arrive as well before the new
        // screen's list is checked.
        TestApp.idleUntil(() -> subjects().getAdapter() != null && System.currentTimeMillis() > end);
        assertEquals(5, subjects().getAdapter().getItemCount());
    }

    @Test
    public void cachedAdsReplyWithoutAdsStillOpensFromCache() throws Exception {
        JSONArray ads = data().optJSONArray("list_ads");
        // list_ads is removed from the server reply; it is put back afterwards in the finally
        // block.
        data().remove("list_ads");
        try {
            open();
            // Waiting for stored home ads makes sure the cache was written before the screen is
            // reopened; getHomeAds is non-empty even after a reply with no ads.
            TestApp.idleUntil(() -> subjects().getAdapter() != null && !prefs.getHomeAds().isEmpty());
            open();
            assertEquals("Tamil", text(row(subjects(), 0), R.id.subjectText));
            // The second opening draws its subjects from the cache but gives the pager no adapter.
            assertNull(pager().getAdapter());
        } finally {
            data().put("list_ads", ads);
        }
    }
}
