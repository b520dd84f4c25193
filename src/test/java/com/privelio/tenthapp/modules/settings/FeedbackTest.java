/*
 * Checks the feedback screen's submit path for a freshly signed-up user. Filled text is posted,
 * thanked with a toast, and the screen closes. An empty field gets an inline error and nothing is
 * stored. A failed post shows a retry dialog whose button sends the same text again. Each test
 * reads the stored result back through TestApp.user, using the mobile number that open returns.
 */
package com.privelio.tenthapp.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.inmobi.ads.InMobiBanner;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.utils.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private Feedback screen;
    private EditText text;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
    }

    /**
     * Signs up first and only then builds the activity, so the screen starts with that user; the
     * screen and its text field are kept in fields for the tests, and the mobile is returned for
     * looking the record up.
     */
    private String open() throws Exception {
        String mobile = TestApp.signUpNewUser("type=student&name=Asha");
        screen = Robolectric.buildActivity(Feedback.class).setup().get();
        text = screen.findViewById(R.id.feedbackEdit);
        return mobile;
    }

    @Test
    public void feedbackIsPostedThankedAndClosed() throws Exception {
        String mobile = open();
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_container)).getChildAt(0) instanceof InMobiBanner);
        text.setText("More maths examples please");
        screen.findViewById(R.id.submitButton).performClick();
        // The post has not finished when the click returns; waiting for isFinishing is what makes
        // the toast and the stored feedback ready to check.
        TestApp.idleUntil(screen::isFinishing);

        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("More maths examples please",
                TestApp.user(mobile).optJSONArray("feedback").optJSONObject(0).optString("feedback"));
    }

    @Test
    public void emptyFeedbackGetsFillTheFieldError() throws Exception {
        String mobile = open();
        screen.findViewById(R.id.submitButton).performClick();
        assertEquals("Please fill the field", String.valueOf(text.getError()));
        // Half a second gives any wrongly started post time to finish the screen; with empty text
        // it must stay open and no feedback array may exist.
        TestApp.idleFor(500);
        assertFalse(screen.isFinishing());
        assertEquals(null, TestApp.user(mobile).optJSONArray("feedback"));
    }

    @Test
    public void failureOffersRetryThatPostsAgain() throws Exception {
        String mobile = open();
        text.setText("Hello");
        String url = UrlHelper.postFeedback;
        // Points the feedback URL at an address the test expects to fail, forcing the error path
        // and its retry dialog.
        UrlHelper.postFeedback = "http://127.0.0.1:1/api/add_feedback";
        Dialog retry;
        try {
            screen.findViewById(R.id.submitButton).performClick();
            TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.retryButton) != null);
            retry = ShadowDialog.getLatestDialog();
            assertTrue(retry.isShowing());
        } finally {
            // Restored in finally, before retry is clicked, so the retry reaches the working
            // endpoint and a failed assertion does not leave the static field pointing at the
            // failing address for later tests.
            UrlHelper.postFeedback = url;
        }
        retry.findViewById(R.id.retryButton).performClick();
        TestApp.idleUntil(screen::isFinishing);
        assertEquals("Hello", TestApp.user(mobile).optJSONArray("feedback").optJSONObject(0).optString("feedback"));
    }
}
