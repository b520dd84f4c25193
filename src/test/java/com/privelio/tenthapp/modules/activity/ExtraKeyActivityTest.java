/*
 * Follows a referral push message through to the home screen. It uses helpers from
 * MyFirebaseMessagingServiceTest to deliver the message and to get the Intent that a tap on its
 * notification would start. It checks that the key count is stored and that ExtraKeyActivity shows
 * it. It also checks that the continue button opens HomeActivity with pdf=0 and from=fcm.
 */
package com.privelio.tenthapp.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.utils.FCM.MyFirebaseMessagingServiceTest;
import com.privelio.tenthapp.utils.SharedHelperModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtraKeyActivityTest {

    @Test
    public void referralMessageStoresKeysShowsThemAndLeadsHome() {
        // Delivers a referral message carrying keys_no 5; its count is already in prefs before any
        // screen is built.
        Intent target = MyFirebaseMessagingServiceTest.tapTarget(
                MyFirebaseMessagingServiceTest.deliver("referral", "keys_no", "5"));
        assertEquals("5", new SharedHelperModel(RuntimeEnvironment.getApplication()).getKeysCount());
        assertEquals(ExtraKeyActivity.class.getName(), target.getComponent().getClassName());

        ExtraKeyActivity screen = Robolectric.buildActivity(ExtraKeyActivity.class, target).setup().get();
        // The stored count 5 is shown as "5 Keys".
        assertEquals("5 Keys", ((TextView) screen.findViewById(R.id.keysCountText)).getText().toString());
        screen.findViewById(R.id.continueButton).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("0", home.getStringExtra("pdf"));
        assertEquals("fcm", home.getStringExtra("from"));
    }
}
