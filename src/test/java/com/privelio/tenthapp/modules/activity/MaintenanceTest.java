/*
 * Checks that the Maintenance screen, opened by a logged-in user with two description extras,
 * shows the offline downloads button. Clicking it must start HomeActivity with from=maintenance
 * and finish the maintenance screen.
 */
package com.privelio.tenthapp.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.utils.SharedHelperModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    @Test
    public void loggedInUserOpensOfflineDownloads() {
        TestApp.setUp();
        // Login status "1" is set before the screen is built, because the button's visibility is
        // checked right after setup.
        new SharedHelperModel(RuntimeEnvironment.getApplication()).setLoginStatus("1");
        Maintenance screen = Robolectric.buildActivity(Maintenance.class,
                new Intent().putExtra("desc1", "a").putExtra("desc2", "b")).setup().get();
        View offline = screen.findViewById(R.id.offlineDownloadsButton);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("maintenance", next.getStringExtra("from"));
        // The screen finishes itself after starting home, so going back does not return to the
        // maintenance screen.
        assertTrue(screen.isFinishing());
    }
}
