package com.privelio.tenthapp.utils.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.privelio.tenthapp.utils.SharedHelperModel;

/**
 * Keeps the stored device token in step with the current Firebase instance ID token.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FireBaseId";

    /**
     * Called when the InstanceID token is generated or updated; stores the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "RefreshedToken: " + refreshedToken);
        SharedHelperModel sp = new SharedHelperModel(getApplicationContext());
        // The token is stored even when it is null, which replaces any previously saved value.
        sp.setDeviceToken(refreshedToken);

    }


}
