/*
 * Checks that the referral screen shows the logged-in user's referral code and shares it through a
 * chooser.
 */
package com.privelio.tenthapp.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferYourFriendTest {

    /**
     * Record returned by logInNewUser, kept so the test can read the referral code the screen is
     * expected to show.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        user = TestApp.logInNewUser();
    }

    @Test
    public void showsTheReferralCodeAndSharesIt() {
        ReferYourFriend refer = Robolectric.setupActivity(ReferYourFriend.class);
        String code = user.optString("referral_code");
        assertEquals(code, ((TextView) refer.findViewById(R.id.referralCodeText)).getText().toString());

        refer.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, so the test unwraps it and
        // checks it is a send whose text contains the code.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
