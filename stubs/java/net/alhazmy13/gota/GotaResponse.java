// Small working replacement for Gota's GotaResponse: answers with the permission's current grant state.
package net.alhazmy13.gota;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class GotaResponse {
    private final Context context;

    GotaResponse(Context context) {
        this.context = context;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
