/*
 * Tests ChooseMedium, the screen where a logged-in user picks the language medium. setUp registers
 * a fresh user on TestApp.server with a token, then stores the same token and a logged-in flag in
 * prefs. This lets requests from the screen go out as that user. Each test except the highlight
 * check ends by checking that the screen starts HomeActivity and that the chosen language is
 * stored; the English test also reads the server's user record.
 */
package com.privelio.tenthapp.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.utils.SharedHelperModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseMediumTest {
    private SharedHelperModel prefs;
    private String mobile;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        mobile = TestApp.newMobile();
        // prefs store the same token as the server, with a "Bearer " prefix.
        TestApp.addUser(mobile, "none", "tok" + mobile);
        prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());
        prefs.setAccessToken("Bearer tok" + mobile);
        prefs.setLoginStatus("1");
    }

    private Intent nextOf(ChooseMedium screen) {
        // Uses TestApp.nextStarted rather than shadowOf, and fails the test unless the started
        // screen is HomeActivity.
        Intent next = TestApp.nextStarted(screen);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void englishIsSetOnServerAndOpensHome() {
        ChooseMedium screen = Robolectric.buildActivity(ChooseMedium.class).setup().get();
        screen.findViewById(R.id.englishButton).performClick();
        assertEquals("medium", nextOf(screen).getStringExtra("from"));
        assertEquals("en", prefs.getLang());
        // Choosing English writes medium_id "1" into this user's record on the server.
        assertEquals("1", TestApp.server.data.optJSONObject("users").optJSONObject(mobile).optString("medium_id"));
    }

    @Test
    public void currentMediumIsHighlighted() {
        // With ta already stored, the screen marks Tamil when it is created and leaves English
        // unmarked.
        prefs.setLang("ta");
        ChooseMedium screen = Robolectric.buildActivity(ChooseMedium.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tamilTick).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tamilShadeLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.englishTick).getVisibility());
    }

    @Test
    public void failedRequestOffersRetry() throws Exception {
        ChooseMedium screen = Robolectric.buildActivity(ChooseMedium.class).setup().get();
        // Removing the users object makes the Tamil request fail; it is put back before retry is
        // pressed, so the retry succeeds.
        JSONObject users = (JSONObject) TestApp.server.data.remove("users");
        Dialog retry;
        try {
            screen.findViewById(R.id.tamilButton).performClick();
            TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.retryButton) != null);
            retry = ShadowDialog.getLatestDialog();
        } finally {
            TestApp.server.data.put("users", users);
        }
        retry.findViewById(R.id.retryButton).performClick();
        nextOf(screen);
        assertEquals("ta", prefs.getLang());
    }
}
