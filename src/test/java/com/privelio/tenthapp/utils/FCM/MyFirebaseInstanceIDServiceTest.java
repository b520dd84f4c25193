/*
 * Checks that a refreshed messaging token is saved in preferences and then sent to the server,
 * first at sign-up and again at a later login. The service's start command is run once, and the
 * token is compared with the stored device token. confirmOtp then walks the number and OTP
 * screens, first for a new mobile and then again for the same one.
 */
package com.privelio.tenthapp.utils.FCM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.modules.login_register.Enter_Otp;
import com.privelio.tenthapp.modules.login_register.MobileNumberLogin;
import com.privelio.tenthapp.modules.login_register.Register;
import com.privelio.tenthapp.utils.SharedHelperModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    /** From the mobile number screen to a confirmed OTP; returns the screen that confirmed it. */
    private static Activity confirmOtp(String mobile) {
        MobileNumberLogin login = Robolectric.buildActivity(MobileNumberLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileNumberEdit)).setText(mobile);
        login.findViewById(R.id.sendOtpButton).performClick();
        TestApp.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Enter_Otp otp = Robolectric.buildActivity(Enter_Otp.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) otp.findViewById(R.id.otpEdit)).setText(new SharedHelperModel(otp).getOtp());
        otp.findViewById(R.id.confirmButton).performClick();
        return otp;
    }

    @Test
    public void refreshedTokenIsStoredAndSentAtSignupAndLogin() throws Exception {
        TestApp.setUp();
        // create followed by startCommand runs the service once, which is what stores the token
        // checked next.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, new SharedHelperModel(RuntimeEnvironment.getApplication()).getDeviceToken());

        String mobile = TestApp.newMobile();
        Activity otp = confirmOtp(mobile);
        // A new mobile has no account yet, so confirming the OTP starts Register, whose intent is
        // used to build that screen.
        Intent next = shadowOf(otp).getNextStartedActivity();
        Register register = Robolectric.buildActivity(Register.class, next).setup().get();
        ((EditText) register.findViewById(R.id.nameEdit)).setText("Kavin");
        register.findViewById(R.id.registerButton).performClick();
        // The record for this mobile only exists once registration has gone through.
        TestApp.idleUntil(() -> TestApp.user(mobile) != null);
        assertEquals(token, TestApp.user(mobile).optString("device_id"));

        // Clearing device_id makes the second login visible: the wait ends only when the login
        // writes a non-empty value back.
        TestApp.user(mobile).put("device_id", "");
        confirmOtp(mobile);
        TestApp.idleUntil(() -> !TestApp.user(mobile).optString("device_id").isEmpty());
        assertEquals(token, TestApp.user(mobile).optString("device_id"));
    }
}
