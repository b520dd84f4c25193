/*
 * Starts the app. After a 3 s pause it asks the server whether this app is available, and sends
 * the user to the maintenance screen if not. Otherwise it routes by the launching intent's extras
 * or, when there are none, by saved login status and language. A failed server check still
 * continues to the normal routing. Extras such as a payload with a "key" of pdf, doubts or
 * referral open the matching screen directly. Each route starts its target with the task cleared,
 * except the maintenance screen, which is started normally while this one finishes.
 */
package com.privelio.tenthapp.modules.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.CommingSoonActivity;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.doubts.answer_lists.AnswersList;
import com.privelio.tenthapp.modules.login_register.GetStarted;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.language.BaseActivity;
import com.privelio.tenthapp.utils.language.LocaleUtils;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreen extends BaseActivity {

    private static final String TAG = SplashScreen.class.getSimpleName();
    private Intent intent;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is set up first, so crashes during the rest of start-up are reported.
        Fabric.with(this, new Crashlytics());

        // requestWindowFeature must come before setContentView, or Android throws. Together with
        // the fullscreen flag this gives a fullscreen splash with no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);

        // The deferred app link, if any, is only logged; routing does not depend on it.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                Log.e(TAG, "onDeferredAppLink: " + appLinkData);
            }
        });


        // Logs a Base64 SHA digest of each signing certificate of this package. Lookup failures
        // are ignored so start-up continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.privelio.tenthapp", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        // The server check starts 3000 ms after creation, which keeps the splash on screen at
        // least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                volleyResponse();
            }
        }, 3000);
    }

    /**
     * Sends a GET for the server status with an empty authorization header; no stored token is
     * read here.
     */
    private void volleyResponse() {
        final VolleyService mVolleyService;
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);

                // Proceeds only when the first list entry has apps "10" and maintanace "0",
                // compared without case. Any other values open Maintenance with desc1 and desc2
                // from that entry. An "error" other than "false" leads to no navigation.
                if (response.optString("error").equalsIgnoreCase("false")) {
                    if (response.optJSONArray("list").optJSONObject(0).optString("apps").equalsIgnoreCase("10") &&
                            response.optJSONArray("list").optJSONObject(0).optString("maintanace").equalsIgnoreCase("0")) {
                        afterServerCheck();
                    } else {
                        Intent intent = new Intent(SplashScreen.this, Maintenance.class);
                        intent.putExtra("desc1", response.optJSONArray("list").optJSONObject(0).optString("desc1"));
                        intent.putExtra("desc2", response.optJSONArray("list").optJSONObject(0).optString("desc2"));
                        startActivity(intent);
                        finish();
                    }

                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            // A failed check is shown as a toast but does not stop the user; routing continues as
            // if the server had allowed it.
            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                Toast.makeText(SplashScreen.this, error.toString(), Toast.LENGTH_SHORT).show();
                afterServerCheck();
            }
        };

        mVolleyService = new VolleyService(mResultCallback, this);
        new SharedHelperModel(this);

        HashMap<String, String> header = new HashMap();
        header.put("authorization", "");

        mVolleyService.getDataVolley("GETCALL", UrlHelper.checkServer, header);

    }

    /**
     * Routes by the launching intent's extras. Each extra is copied into a JSON object under its
     * key. An extra that is not a String reads as null, and putting null removes the key, so only
     * string extras take part. For example, extras with key "doubts" and question_id "42" open
     * AnswersList for question 42.
     */
    private void afterServerCheck() {
        JSONObject object = new JSONObject();
        // Analytics is set up here rather than in onCreate, so it starts only once the server
        // check has passed or failed.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20000);

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().getString(key);
                try {
                    object.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Extras that yield no string values fall back to the normal routing, the same as
            // having no extras.
            if (object.length()==0){
                SplashScreenActivity();
            }else {
                Log.e(TAG, "onCreate: "+object.toString() );
                // A "pdf" key opens home with pdf "1"; an unrecognised or missing key opens home
                // with pdf "0".
                if (object.optString("key").equals("pdf")) {
                    intent = new Intent(SplashScreen.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("pdf", "1");
                    intent.putExtra("from", "splash");
                    startActivity(intent);
                } else if (object.optString("key").equals("doubts")){
                    intent = new Intent(SplashScreen.this, AnswersList.class);
                    intent.putExtra("question_id", object.optString("question_id"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else if (object.optString("key").equals("referral")){
                    SharedHelperModel sharedHelperModel = new SharedHelperModel(SplashScreen.this);
                    // The referral's keys_no value is saved in settings before ExtraKeyActivity
                    // opens.
                    sharedHelperModel.setKeysCount(object.optString("keys_no"));
                    intent = new Intent(SplashScreen.this, ExtraKeyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("from", "splash");
                    startActivity(intent);
                } else {
                    intent = new Intent(SplashScreen.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("pdf", "0");
                    intent.putExtra("from", "splash");
                    startActivity(intent);
                }
            }
        } else {
            SplashScreenActivity();
        }
    }

    /**
     * Waits a further 1000 ms, then sends users with login status "0" or empty to GetStarted.
     * Logged-in users go home in their saved language, "en" or "ta", with the app locale switched
     * to match. Any other saved language also sends them to GetStarted.
     */
    private void SplashScreenActivity(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                SharedHelperModel sharedHelperModel = new SharedHelperModel(SplashScreen.this);
                String status = sharedHelperModel.getLoginStatus();
                Log.e("status", "run: " + sharedHelperModel.getLoginStatus());
                if (status.equals("0") || status.equals("")) {
                    Intent loginIntent = new Intent(SplashScreen.this, GetStarted.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SplashScreen.this.startActivity(loginIntent);
                } else {
                    String lang = new SharedHelperModel(SplashScreen.this).getLang();
                    Log.e("Language", "Lang: " + lang);
                    if (lang.equals("en")) {

                        sharedHelperModel.setLang("en");
                        Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
                        intent.putExtra("pdf", "0");
                        intent.putExtra("from", "splash");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // The locale is applied after HomeActivity is requested, updating the
                        // application's resource configuration to English.
                        LocaleUtils.setLocale(new Locale("en"));
                        LocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());

                    } else if (lang.equals("ta")) {

                        sharedHelperModel.setLang("ta");
                        Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
                        intent.putExtra("pdf", "0");
                        intent.putExtra("from", "splash");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // Same as the English branch, with the resource configuration switched to
                        // Tamil.
                        LocaleUtils.setLocale(new Locale("ta"));
                        LocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());

                    } else {
                        Intent loginIntent = new Intent(SplashScreen.this, GetStarted.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        SplashScreen.this.startActivity(loginIntent);
                    }
                }
            }

        }, 1000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply custom fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
