package com.privelio.tenthapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.privelio.tenthapp.modules.login_register.MobileNumberLogin;
import com.privelio.tenthapp.utils.SharedHelperModel;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Sets the host up as a device would have it: the server replacement of stubs/server started once per sandbox with
 * UrlHelper pointed at it, and the installed app signed (SplashScreen reads its signatures).
 */
public final class TestApp {
    public static ApiServer server;

    public static synchronized ApiServer setUp() {
        if (server == null) {
            server = ApiServer.start(0, "stubs/server/data.json");
            System.setProperty("tenthapp.baseUrl", server.baseUrl());
            System.setProperty("tenthapp.checkServer", server.checkServerUrl());
        }
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        return server;
    }

    /** Runs the main looper until the condition holds: Volley delivers its replies there from its own threads. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a fresh student up at the server (OTP + signup) and stores the login as Enter_Otp/Register do.
     *  Returns the server's live record of that user. */
    public static JSONObject logInNewUser() throws Exception {
        String mobile = newMobile();
        String otp = post("otp_version_v7", "mobile_no=" + mobile).optString("otp");
        JSONObject r = post("signup_v8", "mobile_no=" + mobile + "&otp=" + otp + "&name=Test&type=student");
        SharedHelperModel shm = new SharedHelperModel(RuntimeEnvironment.getApplication());
        shm.setAccessToken("Bearer " + r.optString("access_token"));
        shm.setMobileNumber(mobile);
        shm.setKeysCount(r.optString("keys_no"));
        shm.setUserReferalCode(r.optString("referral_code"));
        return server.data.getJSONObject("users").getJSONObject(mobile);
    }

    /** Signs a new user up at the server (form "k=v&k=v" of signup_v8 fields) and stores its token as the app does. */
    public static String signUpNewUser(String form) throws Exception {
        String mobile = newMobile();
        String otp = post("otp_version_v7", "mobile_no=" + mobile).optString("otp");
        JSONObject reply = post("signup_v8", "mobile_no=" + mobile + "&otp=" + otp + "&" + form);
        new SharedHelperModel(RuntimeEnvironment.getApplication()).setAccessToken("Bearer " + reply.optString("access_token"));
        return mobile;
    }

    public static JSONObject user(String mobile) {
        return server.data.optJSONObject("users").optJSONObject(mobile);
    }

    private static JSONObject post(String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.replace(" ", "+").getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Lays a RecyclerView out (1000x2000) so its rows exist as children. */
    public static RecyclerView laidOut(RecyclerView r) {
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1000, 2000);
        return r;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int mobiles = 0;

    /** A 10-digit number no earlier test of this JVM has used. */
    public static String newMobile() {
        return String.format("7%09d", (System.currentTimeMillis() / 10 + 7919L * ++mobiles) % 1000000000L);
    }

    /** A known user of the server (a copy of the seeded one) with this medium and token. */
    public static void addUser(String mobile, String medium, String token) throws Exception {
        JSONObject users = server.data.getJSONObject("users");
        users.put(mobile, new JSONObject(users.getJSONObject("9876543210").toString()).put("mobile_no", mobile)
                .put("medium_id", medium).put("access_token", token));
    }

    /** The user has granted what the sign-in screens ask for, so no permission prompt comes up. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
    }

    /** The user grants storage at the permission prompt that the screen has put up. */
    public static void grantStorageAtPrompt(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Waits for the next activity started (by any screen) and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Asks for an OTP on MobileNumberLogin as the user does; returns the intent that opens Enter_Otp. */
    public static Intent requestOtp(String mobile) {
        grantPermissions();
        MobileNumberLogin login = Robolectric.buildActivity(MobileNumberLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileNumberEdit)).setText(mobile);
        login.findViewById(R.id.sendOtpButton).performClick();
        return nextStarted(login);
    }
}
