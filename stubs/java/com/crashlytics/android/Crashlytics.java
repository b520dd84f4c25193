// Stand-in for Crashlytics: a plain no-op kit (reports nothing).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
