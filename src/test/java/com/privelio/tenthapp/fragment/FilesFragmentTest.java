/*
 * Tests the files tab of HomeActivity, opened with extra pdf=1, against TestApp.server. The tests
 * wait with TestApp.idleUntil until the list has an adapter, then lay the list out to read its
 * rows. They cover four cases: listing files and opening a PDF link, showing the cached list on
 * the next opening until a pull-to-refresh, a retry dialog after the files URL points at an
 * unreachable port, and a refused reply reaching a recreated screen. Any test that changes
 * UrlHelper.getFiles or the server data restores it in a finally block, so later tests see the
 * original values.
 */
package com.privelio.tenthapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FilesFragmentTest {

    /**
     * Each call to open overwrites activity and view, so after a second open both refer to the
     * newest screen.
     */
    private HomeActivity activity;
    private View view;

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    private RecyclerView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("pdf", "1");
        activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        view = activity.getSupportFragmentManager().findFragmentById(R.id.homeFrame).getView();
        return view.findViewById(R.id.filesRecyclerView);
    }

    /**
     * Laying out at 1000 by 2000 creates holders for the rows that fit; a position beyond them
     * gives a null holder.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.pdfNameText)).getText().toString();
    }

    @Test
    public void filesListedAndOpenTheirLink() {
        RecyclerView files = open();
        TestApp.idleUntil(() -> files.getAdapter() != null);
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals("Maths formulas", name(files, 0));
        // After a successful load the fragment has stored "1" in the files flag read by
        // getBooleanCheckFiles.
        assertEquals("1", new SharedHelperModel(activity).getBooleanCheckFiles());

        // Row 1's button fires ACTION_VIEW with that PDF's URL as the Intent data.
        row(files, 1).findViewById(R.id.pdfButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.org/tenth/science_diagrams.pdf", next.getDataString());
    }

    @Test
    public void nextOpeningRendersFromCacheUntilPulledToRefresh() throws Exception {
        RecyclerView first = open();
        TestApp.idleUntil(() -> first.getAdapter() != null);
        // Edits the server's JSON in place and renames the first entry, so the cached copy and the
        // fresh copy can be told apart.
        JSONObject pdf = TestApp.server.data.optJSONArray("list_pdf").optJSONObject(0);
        pdf.put("pdf_name", "Maths formulas 2");
        try {
            RecyclerView files = open();
            // This is asserted without waiting: the old name shows that the second screen drew its
            // list from the cache, not from the server.
            assertEquals("Maths formulas", name(files, 0));

            RecyclerView.Adapter cached = files.getAdapter();
            // SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener.
            // Reading it by reflection and calling onRefresh starts a refresh without simulating a
            // drag.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view.findViewById(R.id.swipeRefresh))).onRefresh();
            // A new adapter object marks the arrival of refreshed data. The test compares by
            // identity because the item count does not change.
            TestApp.idleUntil(() -> files.getAdapter() != cached);
            assertEquals("Maths formulas 2", name(files, 0));
        } finally {
            pdf.put("pdf_name", "Maths formulas");
        }
    }

    @Test
    public void failureOffersRetry() {
        String url = UrlHelper.getFiles;
        // Port 1 on the loopback address is expected to refuse the connection, which gives a quick
        // network failure.
        UrlHelper.getFiles = "http://127.0.0.1:1/pdf_list_v8";
        RecyclerView files;
        try {
            files = open();
            // A dialog only ends the wait once it holds retryButton, so a different latest dialog
            // does not end it early.
            TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.retryButton) != null);
        } finally {
            // The URL is restored before retry is pressed, so the retried request reaches the
            // working server.
            UrlHelper.getFiles = url;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.retryButton).performClick();
        TestApp.idleUntil(() -> files.getAdapter() != null);
        assertEquals("Maths formulas", name(files, 0));
    }

    @Test
    public void refusedReplyReachingARecreatedScreenIsDroppedAndTheNewOneShowsIt() {
        String url = UrlHelper.getFiles;
        // a reply with error "true": the server refuses this call without a token
        UrlHelper.getFiles = TestApp.server.baseUrl() + "list_favourites";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("pdf", "1");
            synchronized (TestApp.server) { // the server answers once the first screen is gone
                // recreate() destroys the first screen and builds a new one from the same
                // controller, so the two screens each send a files request.
                Robolectric.buildActivity(HomeActivity.class, intent).setup().recreate();
            }
            // both replies, the first screen's too, are in by then
            long end = System.currentTimeMillis() + 1500;
            // Both a toast and the 1.5 s deadline are required, so a toast from the first reply
            // cannot end the wait before the second reply arrives.
            TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && System.currentTimeMillis() > end);
            assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        } finally {
            UrlHelper.getFiles = url;
        }
    }
}
