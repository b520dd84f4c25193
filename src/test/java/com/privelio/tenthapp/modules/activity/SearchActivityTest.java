/*
 * Drives the Maths search screen through its field's search action and checks what reaches its
 * WebView. setUp logs in a new user before building the activity, then keeps the field and the
 * WebView. Each test reads the WebView's last loadDataWithBaseURL call from its Robolectric
 * shadow, which stays null until results are loaded.
 */
package com.privelio.tenthapp.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity search;
    private EditText searchEdit;
    private WebView webview;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        TestApp.logInNewUser();
        // as ChapterList's search button starts it for Maths
        search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("subjectId", "3")).setup().get();
        searchEdit = search.findViewById(R.id.searchEdit);
        webview = search.findViewById(R.id.webview);
    }

    @Test
    public void searchShowsTheServersHtmlResults() {
        searchEdit.setText("function");
        searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results come back after a request, so the test waits until the WebView has been given
        // HTML before reading it; the HTML doubles as the assertion message.
        TestApp.idleUntil(() -> shadowOf(webview).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(webview).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Functions</h3>"));
        assertTrue(html, html.contains("Relations and Functions"));
    }

    @Test
    public void emptySearchAsksToFillTheField() {
        // Three spaces count as empty, so the field gets an error instead of a search.
        searchEdit.setText("   ");
        searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please fill the field", searchEdit.getError().toString());
        // Half a second of idle time gives a search started by mistake the chance to load HTML
        // before the null check.
        TestApp.idleFor(500);
        assertNull(shadowOf(webview).getLastLoadDataWithBaseURL());
    }
}
