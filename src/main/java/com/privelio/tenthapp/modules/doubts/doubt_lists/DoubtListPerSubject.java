/*
 * Shows the list of doubts (questions) for one subject, or the user's own doubts, fetched with one
 * POST and shown in a vertical RecyclerView. onCreate places a banner ad, binds the views, reads
 * subject_id and from from the launching Intent, wires the back button and search box, then starts
 * the request. On success the question_list array is kept in jsonArray and bound through
 * DoubtsListPerSubjectAdapter. Each keystroke in the search box then builds a new adapter over the
 * entries whose question contains the typed text, ignoring case. A failed request, except a parse
 * error, opens a dialog whose button repeats the request.
 */
package com.privelio.tenthapp.modules.doubts.doubt_lists;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DoubtListPerSubject extends AppCompatActivity {

    private static final String TAG = DoubtListPerSubject.class.getSimpleName();


    private RecyclerView doubtPerSubjectRecyclerview;
    private TextView noDoubtsText;
    private RecyclerView.Adapter doubtPerSubjectAdapter;

    /**
     * Filled from the Intent extra in onCreate and sent as subject_id whenever from is not
     * yourDoubts.
     */
    String subjectId = "";
    private RelativeLayout backButton;
    /**
     * Chooses the request body: the value yourDoubts asks for the user's own doubts, and any other
     * value asks for the doubts of subjectId.
     */
    String from = "";
    private EditText searchEdit;
    /**
     * Full question list from the last successful response. filter always searches this array,
     * never the filtered one on screen, so deleting characters widens the results again. It stays
     * null until a response with a list arrives.
     */
    private JSONArray jsonArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doubt_list_per_subject);

        InMobiSdk.init(DoubtListPerSubject.this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);


        // The banner is sized as 320x50 dp converted to pixels. With a density of 2.0 that is
        // 640x100 px, centred in ad_container.
        final InMobiBanner banner = new InMobiBanner(this, 1533149085470L);
        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.ad_container);
        float density = getResources().getDisplayMetrics().density;
        int widthInPixels = (int) (320 * density);
        int heightInPixels = (int) (50 * density);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(widthInPixels, heightInPixels);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bannerLayout.addView(banner, bannerLayoutParams);
        banner.load();
        // Every callback only logs the ad event, so no ad outcome changes the rest of the screen.
        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdLoadSucceeded");

            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdDisplayed");

            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onAdDismissed");

            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdInteraction");

            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                Log.d(TAG, "onUserLeftApplication");

            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d(TAG, "onAdRewardActionCompleted");

            }
        });
        // initViews must run before setListeners and the request, because both use the view fields
        // it fills.
        initViews();

        // The extras are read before getDoubtsVolleyResponse, which needs from and subjectId to
        // build its parameters.
        Intent intent = getIntent();
        subjectId = intent.getStringExtra("subject_id");
        from = intent.getStringExtra("from");

        Log.e(TAG, "subjectId: " + subjectId);

        setListeners();
        getDoubtsVolleyResponse();
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass onBackPressed directly, so the button acts as the default
                // back action.
                DoubtListPerSubject.super.onBackPressed();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs on every text change, so the list is rebuilt once per keystroke.
                filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Copies each entry of the full list whose question contains characters into a new array,
     * lowercasing both sides, then swaps in a fresh adapter over that array. For example, typing
     * ALG keeps "What is algebra?". An empty string matches every entry. When the full list is
     * null or empty, nothing happens and the shown list stays as it is.
     */
    private void filter(String characters) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONArray responseList = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject eachObject = jsonArray.optJSONObject(i);
                    // optString gives an empty string for a missing question, so such an entry
                    // matches only an empty search.
                    String subjectTitle = eachObject.optString("question");
                    if (subjectTitle.toLowerCase().contains(characters.toLowerCase())) {
                        responseList.put(jsonArray.optJSONObject(i));
                    }
                }
                Log.e(TAG, "filter: " + responseList.length());
                doubtPerSubjectAdapter = new DoubtsListPerSubjectAdapter(DoubtListPerSubject.this, responseList);
                doubtPerSubjectRecyclerview.setLayoutManager(new LinearLayoutManager(DoubtListPerSubject.this, LinearLayoutManager.VERTICAL, false));
                doubtPerSubjectRecyclerview.setAdapter(doubtPerSubjectAdapter);
                doubtPerSubjectAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any exception during filtering is only printed, and the list already on screen
            // stays.
            e.printStackTrace();
        }
    }

    private void initViews() {
        doubtPerSubjectRecyclerview = findViewById(R.id.doubtPerSubjectRecyclerview);
        noDoubtsText = findViewById(R.id.noDoubtsText);
        backButton = findViewById(R.id.backButton);
        searchEdit = findViewById(R.id.searchEdit);
    }

    /**
     * Shows a loader, then POSTs to UrlHelper.getDoubtSubject with the stored access token in the
     * authorization header. The callback dismisses the loader on both the success and the error
     * path. Each call creates a new loader, callback and service, so a retry repeats the whole
     * setup.
     */
    private void getDoubtsVolleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(DoubtListPerSubject.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccessString(String requester, String response) {
            }

            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The server marks a failure with error equal to the string true. Its
                // error_message is then shown as a toast, and the list is left untouched.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(DoubtListPerSubject.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // A successful response whose error_message is exactly "No list." shows the
                    // empty-state text and no list. Any other success hides that text and binds
                    // question_list.
                    if (response.optString("error_message").equals("No list.")) {
                        noDoubtsText.setVisibility(View.VISIBLE);
                    } else {
                        noDoubtsText.setVisibility(View.GONE);
                        // Stored before binding so that later searches run against this response.
                        jsonArray = response.optJSONArray("question_list");
                        setYourDoubtsAdapter(response.optJSONArray("question_list"));
                    }
                }
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // Parse errors are dropped silently, compared without regard to case. Every other
                // error text is shown with a retry option.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, DoubtListPerSubject.this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(DoubtListPerSubject.this);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        // When from is yourDoubts, only type=user is sent. Otherwise only subject_id is sent.
        if (from.equals("yourDoubts")) {
            params.put("type", "user");
        } else {
            params.put("subject_id", subjectId);
        }
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getDoubtSubject, params, headers);
    }

    /**
     * Binds the full list. No notifyDataSetChanged call follows, because setAdapter with a new
     * adapter already lays out every row.
     */
    private void setYourDoubtsAdapter(JSONArray jsonArray) {
        doubtPerSubjectAdapter = new DoubtsListPerSubjectAdapter(DoubtListPerSubject.this, jsonArray);
        doubtPerSubjectRecyclerview.setLayoutManager(new LinearLayoutManager(DoubtListPerSubject.this, LinearLayoutManager.VERTICAL, false));
        doubtPerSubjectRecyclerview.setAdapter(doubtPerSubjectAdapter);
    }

    /**
     * Builds a title-less, full-width dialog with a transparent background from
     * no_internetconnection_dialog and shows message in it. Pressing retry closes the dialog and
     * calls getDoubtsVolleyResponse again, which opens another such dialog if that attempt fails
     * as well.
     */
    public void retryDialog(String message) {
        final Dialog retryDialog = new Dialog(DoubtListPerSubject.this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);
        Button retryButton = retryDialog.findViewById(R.id.retryButton);
        TextView retryDialogText = retryDialog.findViewById(R.id.retryDialogText);
        retryDialogText.setText(message);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
                getDoubtsVolleyResponse();
            }
        });
        retryDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font configuration applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
