package com.inmobi.sdk;

import android.content.Context;

/**
 * Plain stand-in for the InMobi ad SDK (an ad service, not rebuilt here: the served 7.2.7 jar fails JVM
 * verification under Robolectric). Initialising does nothing.
 */
public final class InMobiSdk {

    public enum LogLevel { NONE, ERROR, DEBUG }

    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel logLevel) {
    }
}
