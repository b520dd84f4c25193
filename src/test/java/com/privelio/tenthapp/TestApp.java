package com.privelio.tenthapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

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

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
