/*
 * Screen for sending free-text feedback. A tap on submit checks the field, then posts the trimmed
 * text and the "standard" string resource to the feedback URL, with the stored access token as the
 * authorization header. The screen closes when the reply's "error" is not "true". onCreate adds an
 * InMobi banner and enables Firebase Analytics, then finds the views and wires the listeners. A
 * network error other than a parse error opens a retry dialog, whose button runs the same post
 * again and reads the field anew. onResume refreshes the keys count each time the screen comes
 * back.
 */
package com.privelio.tenthapp.modules.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.language.BaseActivity;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Feedback extends BaseActivity {

    private static final String TAG = Feedback.class.getSimpleName();
    InputFilter filter;
    private EditText feedbackEdit;
    private Button submitButton;
    private TextView keysText;
    private RelativeLayout backButton;

    private AdView mAdView;
    private RelativeLayout adLayout;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        // Initialize the InMobi SDK.
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

        long placementId = 1533149085470L;
        final InMobiBanner banner = new InMobiBanner(this, placementId);

        RelativeLayout bannerRelativeLayout = findViewById(R.id.ad_container);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The banner is 320 by 50 density-independent pixels converted to physical pixels. At
        // density 2.0 that is 640 by 100, and at 1.5 it is 480 by 75; the int casts drop any
        // fraction.
        int width = 320, height = 50;
        width = (int)(width * dm.density);
        height = (int)(height * dm.density);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
        // Centered inside the ad container, whatever the container's own size is.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bannerRelativeLayout.addView(banner, rlp);
//Load the banner ad
        banner.load();

        // Every callback here only writes to the log under TAG; none of them changes the screen.
        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.d(TAG,"onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner,InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d(TAG,"Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                Log.d(TAG,"onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                Log.d(TAG,"onAdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner,Map<Object, Object> map) {
                Log.d(TAG,"onAdInteraction");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                Log.d(TAG,"onUserLeftApplication");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner,Map<Object, Object> map) {
                Log.d(TAG,"onAdRewardActionCompleted");
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A session is counted only after 20000 ms, that is 20 seconds, of activity.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20000);


        // initViews must come before setListener, because setListener calls methods on the buttons
        // it finds. It also sets keysText before the lifecycle reaches onResume, which writes to
        // it.
        initViews();
        setListener();
    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a count changed elsewhere shows here. A stored count of
        // 12 appears as "12 Keys".
        SharedHelperModel sharedHelperModel = new SharedHelperModel(Feedback.this);
        keysText.setText(sharedHelperModel.getKeysCount()+" Keys");
    }

    //====RETRY DIALOG=============
    public void retryDialog(String s){

        // A new dialog is built on every call. Its window is set to full width, content height, a
        // transparent background and center gravity, so only the layout's own shape is visible.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internetconnection_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        Button retryButton = dialog.findViewById(R.id.retryButton);
        TextView retryText = dialog.findViewById(R.id.retryDialogText);

        retryText.setText(s);


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is closed first, then the whole post runs again with a fresh loader.
                // It sends the field's text as it is now.
                postVolleyResponse();

            }
        });


        dialog.show();
    }


    private void setListener(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An empty field, or one of spaces only, is refused; the text is sent trimmed.
                if(feedbackEdit.getText().toString().trim().length()!=0){
                    postVolleyResponse();
                }else {
                    feedbackEdit.setError(getResources().getString(R.string.fillThefield));
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen through BaseActivity's back handling.
                Feedback.super.onBackPressed();
            }
        });
    }




    /**
     * Shows a loader, then posts. Both notifySuccess and notifyError dismiss that loader before
     * doing anything else.
     */
    private void postVolleyResponse() {
        final Dialog loaderDialog =  LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();


                // optString turns a JSON boolean true into "true" as well. A missing "error" key
                // gives "", which is treated as success: the message is shown and the screen
                // closes.
                if(response.optString("error").equals("true")){

                    Toast.makeText(Feedback.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }else {
                    // The server's "error_message" text is also the toast on success, shown just
                    // before the screen closes.
                    Toast.makeText(Feedback.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    Feedback.super.onBackPressed();

                }

            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {

                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // Compared ignoring case against that exact text. A matching parse error gets only
                // the logs, while any other error text is shown in the retry dialog.
                if(!error.equalsIgnoreCase("Parse Error.. Please Try Again..")){
                    retryDialog(error);
                }


            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback,this);
        HashMap<String,String> paramsNew1 = new HashMap<>();

        // Trimmed the same way as the check in the click listener, so "  hi  " is sent as "hi".
        paramsNew1.put("feedback",feedbackEdit.getText().toString().trim());
        paramsNew1.put("standard",getResources().getString(R.string.standard));



        SharedHelperModel sharedHelperModel = new SharedHelperModel(Feedback.this);

        HashMap<String,String> headers = new HashMap<>();
        // The stored token is sent exactly as held, with no prefix added here.
        headers.put("authorization",sharedHelperModel.getAccessToken());

        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postFeedback,paramsNew1,headers);

    }




    private void initViews(){
        feedbackEdit = findViewById(R.id.feedbackEdit);
        submitButton = findViewById(R.id.submitButton);
        keysText = findViewById(R.id.keysText);
        backButton = findViewById(R.id.backButton);
    }


    private void setFilter(){
        filter = new InputFilter() {
            boolean canEnterSpace = false;
            public CharSequence filter(CharSequence src, int start,
                                       int end, Spanned dst, int dstart, int dend) {

                if(feedbackEdit.getText().toString().equals("")){
                    canEnterSpace = false;
                }

                StringBuilder stringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = src.charAt(i);
                    if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
                        stringBuilder.append(currentChar);
                        canEnterSpace = true;
                    }
                    if (Character.isWhitespace(currentChar)  && canEnterSpace) {
                        stringBuilder.append(currentChar);
                    }
                }
                return stringBuilder.toString();
            }
        };
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
