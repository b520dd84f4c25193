// Stand-in for Fabric: a plain no-op (starts no kit).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
