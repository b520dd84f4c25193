/*
 * Lets the user pick English or Tamil as the medium. Tapping a choice posts its id to the server,
 * and only on a successful reply is the choice saved as the language, the user marked logged in,
 * and the app restarted at the home screen in that locale. onCreate binds the views and the shared
 * settings model first, because the click handlers, the highlight and the request all read those
 * fields. The saved language decides which option shows its tick and shade. Network failures open
 * a retry dialog that resends the same medium id.
 */
package com.privelio.tenthapp.modules.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.language.BaseActivity;
import com.privelio.tenthapp.utils.language.LocaleUtils;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChooseMedium extends BaseActivity {

    /**
     * englishButton and tamilButton are the tappable options; the shade layouts and ticks mark
     * which option matches the saved language.
     */
    private RelativeLayout englishButton, tamilButton, backButton, englishShadeLayout, tamilShadeLayout;
    private final static String TAG = "ChooseMedium";
    /**
     * Set in initViews. volleyResponse reads the access token and writes login status and language
     * through it, so it must not be used before initViews runs.
     */
    private SharedHelperModel sharedHelperModel;
    private ImageView tamilTick, englishTick;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_medium);
        initViews();
        setListener();
        // Runs after initViews because it changes the visibility of the tick and shade views found
        // there.
        setHighlight();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Sessions shorter than 20000 ms (20 s) are not counted by Firebase Analytics.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Shows the tick and shade on the option whose code matches the saved language, "en" or "ta",
     * and hides the other. Any other value leaves both as the layout defines them.
     */
    private void setHighlight() {
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        String lang = sharedHelperModel.getLang();

        if (lang.equals("en")) {
            tamilTick.setVisibility(View.GONE);
            tamilShadeLayout.setVisibility(View.GONE);
            englishShadeLayout.setVisibility(View.VISIBLE);
            englishTick.setVisibility(View.VISIBLE);
        } else if (lang.equals("ta")) {
            tamilTick.setVisibility(View.VISIBLE);
            tamilShadeLayout.setVisibility(View.VISIBLE);
            englishShadeLayout.setVisibility(View.GONE);
            englishTick.setVisibility(View.GONE);
        }

    }

    /**
     * Medium ids: 1 is English and 2 is Tamil. volleyResponse relies on these same two numbers
     * when it applies the result.
     */
    private void setListener() {

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volleyResponse(1);
            }
        });

        tamilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volleyResponse(2);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows errMsg in a full-width, centred dialog without a title. Its retry button closes the
     * dialog and sends the request again with the same mediumId, so each new failure can lead to
     * another dialog.
     */
    public void retryDialog(Context cntx, final int mediumId, String errMsg) {
        final Dialog retryDialog;
        retryDialog = new Dialog(this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);

        TextView errortext = (TextView) retryDialog.findViewById(R.id.retryDialogText);
        errortext.setText(errMsg);
        Button retrybtn = (Button) retryDialog.findViewById(R.id.retryButton);
        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closed before resending, so only the loader is on screen while the repeated
                // request runs.
                retryDialog.dismiss();
                volleyResponse(mediumId);
            }
        });
        retryDialog.show();
    }

    /**
     * Posts medium_id to the set-medium endpoint, with the stored access token as the
     * authorization header, and shows a loader until a reply or error arrives. For example,
     * tapping Tamil sends medium_id "2"; a reply whose "error" is not "true" then stores lang "ta"
     * and login status "1" and opens HomeActivity.
     */
    private void volleyResponse(final int mediumId) {

        final Dialog loaderDialog = LoaderDialog.showLoader(this);

        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                // The server reports failures in the body: an "error" field of "true" shows its
                // error_message as a toast and changes nothing.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(ChooseMedium.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    if (mediumId == 1) {
                        sharedHelperModel.setLoginStatus("1");
                        sharedHelperModel.setLang("en");
                        Intent intent = new Intent(ChooseMedium.this, HomeActivity.class);
                        intent.putExtra("pdf", "0");
                        intent.putExtra("from", "medium");
                        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so
                        // pressing back from home does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // Switches the locale used by the app's resources to the chosen language.
                        LocaleUtils.setLocale(new Locale("en"));
                        LocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());
                    } else if (mediumId == 2) {
                        sharedHelperModel.setLoginStatus("1");
                        sharedHelperModel.setLang("ta");
                        Intent intent = new Intent(ChooseMedium.this, HomeActivity.class);
                        intent.putExtra("pdf", "0");
                        intent.putExtra("from", "medium");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        LocaleUtils.setLocale(new Locale("ta"));
                        LocaleUtils.updateConfig(getApplication(), getBaseContext().getResources().getConfiguration());
                    }
                }

            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // A parse error message, compared without case, only closes the loader; every
                // other error offers a retry.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(ChooseMedium.this, mediumId, error.toString());
                }
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);

        HashMap<String, String> param = new HashMap();
        param.put("medium_id", String.valueOf(mediumId));

        HashMap<String, String> headers = new HashMap();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        // JSON request; the result arrives in notifySuccess or notifyError above.
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.setMedium, param, headers);
    }

    private void initViews() {
        englishButton = (RelativeLayout) findViewById(R.id.englishButton);
        tamilButton = (RelativeLayout) findViewById(R.id.tamilButton);
        backButton = (RelativeLayout) findViewById(R.id.backButton);

        englishShadeLayout = (RelativeLayout) findViewById(R.id.englishShadeLayout);
        tamilShadeLayout = (RelativeLayout) findViewById(R.id.tamilShadeLayout);

        englishTick = (ImageView) findViewById(R.id.englishTick);
        tamilTick = (ImageView) findViewById(R.id.tamilTick);

        sharedHelperModel = new SharedHelperModel(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply custom fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
