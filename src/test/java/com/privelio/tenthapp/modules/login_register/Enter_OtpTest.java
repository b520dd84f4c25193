/*
 * Checks the OTP screen's outcomes after a real OTP request through TestApp.requestOtp, whose
 * returned intent opens the screen. A known number logs in and opens home, a wrong code is
 * rejected, and an unknown number goes to registration. A broadcast OTP confirms on its own, and
 * resend comes back after the countdown. The valid code is read back from SharedHelperModel, where
 * the request stored it.
 */
package com.privelio.tenthapp.modules.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.activity.ChooseMedium;
import com.privelio.tenthapp.utils.SharedHelperModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Enter_OtpTest {
    private SharedHelperModel prefs;

    @Before
    public void setUp() {
        TestApp.setUp();
        prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());
    }

    private Enter_Otp open(String mobile) {
        return Robolectric.buildActivity(Enter_Otp.class, TestApp.requestOtp(mobile)).setup().get();
    }

    /**
     * Types the code, taps confirm and returns the next activity the screen starts.
     */
    private Intent confirm(Enter_Otp screen, String code) {
        ((EditText) screen.findViewById(R.id.otpEdit)).setText(code);
        screen.findViewById(R.id.confirmButton).performClick();
        return TestApp.nextStarted(screen);
    }

    @Test
    public void knownNumberLogsInAndOpensHomeInItsMedium() {
        // A successful login stores a bearer token, key count, referral code, role, login status
        // "1" and the account's language.
        Intent next = confirm(open("9876543210"), prefs.getOtp());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("otp", next.getStringExtra("from"));
        assertTrue(prefs.getAccessToken().matches("Bearer \\w+"));
        assertEquals("2", prefs.getKeysCount());
        assertEquals("TENPRIYA", prefs.getUserReferalCode());
        assertEquals("student", prefs.getLoginStudentOrTeacher());
        assertEquals("1", prefs.getLoginStatus());
        assertEquals("en", prefs.getLang());
    }

    @Test
    public void wrongCodeIsInvalid() {
        Enter_Otp screen = open("9876543210");
        EditText edit = screen.findViewById(R.id.otpEdit);
        // Picks a code that cannot match the stored one: "22222" if the OTP is "11111", otherwise
        // "11111".
        edit.setText(prefs.getOtp().equals("11111") ? "22222" : "11111");
        screen.findViewById(R.id.confirmButton).performClick();
        // Gives the verify request a second before checking the error and that nothing started.
        TestApp.idleFor(1000);
        assertEquals("Invalid OTP", edit.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void newNumberGoesToRegister() {
        Intent next = confirm(open(TestApp.newMobile()), prefs.getOtp());
        assertEquals(Register.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otpBroadcastConfirmsAndUserWithoutMediumChoosesOne() throws Exception {
        String mobile = TestApp.newMobile();
        // The user added here has no medium, so confirming leads to ChooseMedium instead of home.
        TestApp.addUser(mobile, "none", "");
        Enter_Otp screen = open(mobile);
        // An "otp" broadcast with the code in its message extra confirms without a tap on the
        // confirm button.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("otp").putExtra("message", prefs.getOtp()));
        assertEquals(ChooseMedium.class.getName(), TestApp.nextStarted(screen).getComponent().getClassName());
        assertEquals("1", prefs.getLoginStatus());
    }

    @Test
    public void resendAfterCountdownAsksForNewOtp() {
        Enter_Otp screen = open(TestApp.newMobile());
        View resend = screen.findViewById(R.id.resendOtpButton);
        assertEquals(View.GONE, resend.getVisibility());
        // Idles 91 seconds, past the countdown, after which resend shows.
        TestApp.idleFor(91000);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Clearing the stored OTP means a new 5-digit value can only come from the resend request.
        prefs.setOtp("");
        resend.performClick();
        TestApp.idleUntil(() -> prefs.getOtp().length() == 5);
        assertEquals(View.GONE, resend.getVisibility());
        assertEquals("0", prefs.getNewUser());
    }
}
