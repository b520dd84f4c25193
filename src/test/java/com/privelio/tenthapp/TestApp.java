package com.privelio.tenthapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.privelio.tenthapp.utils.SharedHelperModel;

import org.json.JSONObject;

import java.io.InputStream;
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

    private static long nextMobile = 7000000000L + System.nanoTime() % 100000 * 10000;

    /** Signs a new user up at the server (form "k=v&k=v" of signup_v8 fields) and stores its token as the app does. */
    public static synchronized String newMobile() {
        return String.valueOf(nextMobile++);
    }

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
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.replace(" ", "+").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
