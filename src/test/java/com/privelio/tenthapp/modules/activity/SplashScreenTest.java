/*
 * Launches the splash screen under different login, maintenance, server-check and launch-extra
 * conditions and checks which screen it opens next. Every test goes through launch, which builds
 * the splash, lets time pass and drains the started-activity queue until an intent for the
 * expected class shows up. Preferences written before launch set the login state and language the
 * splash reads.
 */
package com.privelio.tenthapp.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.doubts.answer_lists.AnswersList;
import com.privelio.tenthapp.modules.login_register.GetStarted;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private SharedHelperModel prefs;
    private SplashScreen splash;

    @Before
    public void setUp() {
        TestApp.setUp();
        prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the last intent whose component is the expected class and pops and ignores other
     * started activities; a null intent builds a plain launch.
     */
    private Intent launch(Intent intent, Class<?> expected) {
        splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        TestApp.idleFor(3000);
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] found = new Intent[1];
        TestApp.idleUntil(() -> {
            TestApp.idleFor(200);
            // Each poll empties the whole queue, so a later match replaces an earlier one.
            for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(expected.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        System.out.println("Reached: " + found[0].getComponent().getClassName());
        return found[0];
    }

    @Test
    public void launcherOpensGetStartedWhenLoggedOut() {
        launch(null, GetStarted.class);
    }

    @Test
    public void loggedInUserOpensHomeInTheirLanguage() {
        prefs.setLoginStatus("1");
        prefs.setLang("ta");
        Intent home = launch(null, HomeActivity.class);
        // A logged-in launch with no extras opens home with pdf "0" and leaves the stored language
        // as set.
        assertEquals("0", home.getStringExtra("pdf"));
        assertEquals("ta", prefs.getLang());
    }

    @Test
    public void serverInMaintenanceOpensOnlyMaintenanceWithItsTexts() throws Exception {
        JSONObject m = TestApp.server.data.getJSONObject("maintenance");
        // The splash reads this flag from the server data; the key is spelled exactly as that data
        // spells it.
        m.put("maintanace", "1");
        Intent intent = null;
        try {
            // Logged-in and logged-out users must both reach Maintenance, and nothing else may
            // start in the next 3 seconds; the last pass (logged out) supplies the intent used
            // below.
            for (String loginStatus : new String[] {"1", "0"}) {
                prefs.setLoginStatus(loginStatus);
                intent = launch(null, Maintenance.class);
                TestApp.idleFor(3000);
                assertNull(shadowOf(splash).getNextStartedActivity());
            }
        } finally {
            // Sits in finally so the flag is cleared even when an assertion fails.
            m.put("maintanace", "0");
        }
        Maintenance screen = Robolectric.buildActivity(Maintenance.class, intent).setup().get();
        assertEquals(m.getString("desc1"), ((TextView) screen.findViewById(R.id.desc1)).getText().toString());
        assertEquals(m.getString("desc2"), ((TextView) screen.findViewById(R.id.desc2)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.offlineDownloadsButton).getVisibility());
    }

    @Test
    public void unreachableServerCheckStillOpensGetStarted() {
        String check = UrlHelper.checkServer;
        // Points the static check URL at a path that does not exist; the splash must still go on
        // to GetStarted, and the URL is restored afterwards.
        UrlHelper.checkServer = TestApp.server.baseUrl() + "no_such_check";
        try {
            launch(null, GetStarted.class);
        } finally {
            UrlHelper.checkServer = check;
        }
    }

    @Test
    public void launchExtrasRouteByKey() {
        // Each launch builds a fresh splash: "pdf" opens home with pdf "1", "doubts" passes
        // question_id to AnswersList, and "referral" stores keys_no as the key count.
        Intent pdf = launch(new Intent().putExtra("key", "pdf"), HomeActivity.class);
        assertEquals("1", pdf.getStringExtra("pdf"));
        Intent doubt = launch(new Intent().putExtra("key", "doubts").putExtra("question_id", "5"), AnswersList.class);
        assertEquals("5", doubt.getStringExtra("question_id"));
        launch(new Intent().putExtra("key", "referral").putExtra("keys_no", "7"), ExtraKeyActivity.class);
        assertEquals("7", prefs.getKeysCount());
    }
}
