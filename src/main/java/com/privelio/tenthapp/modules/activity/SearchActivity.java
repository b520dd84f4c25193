/*
 * Searches within one subject. The subject id comes from the launching intent, and the typed text
 * is posted with it when the keyboard's search action fires. The server's reply is shown as an
 * HTML page in the WebView. A loader dialog covers the screen from the request until the page
 * finishes loading or the request fails. initViews must run before subjectId is read, because it
 * stores the intent.
 */
package com.privelio.tenthapp.modules.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.language.BaseActivity;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends BaseActivity {

    private WebView webview;
    private EditText searchEdit;
    /**
     * Sent as subject_id with every search; replaced in onCreate by the intent extra.
     */
    private String subjectId = "";
    InputFilter filter;
    private Intent intent;
    private static final String TAG = SearchActivity.class.getCanonicalName();
    private RelativeLayout backButton;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        initViews();
        // Reads the intent stored by initViews, so these two calls must stay in this order.
        subjectId = intent.getStringExtra("subjectId");
        setListener();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Sessions shorter than 20000 ms (20 s) are not counted by Firebase Analytics.
        mFirebaseAnalytics.setMinimumSessionDuration(20000);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Text that is empty after trimming, such as three spaces, shows an error on
                    // the field instead of sending a request. The action is consumed either way.
                    if (searchEdit.getText().toString().trim().length() != 0) {
                        performSearch();
                    } else {
                        searchEdit.setError(getResources().getString(R.string.fillThefield));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Posts subject_id and the trimmed search text, with the stored access token as the
     * authorization header. It asks for a plain string reply, so the result lands in
     * notifySuccessString rather than notifySuccess.
     */
    private void performSearch() {

        final Dialog loaderDialog = LoaderDialog.showLoader(this);

        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
            }

            @Override
            public void notifySuccessString(String requester, String response) {

                // The WebView is set up each time a reply arrives: JavaScript on, pinch zoom
                // without on-screen controls, and no cache, so every result is rendered from the
                // reply just received.
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webview.setVerticalScrollBarEnabled(true);
                webview.setScrollBarSize(3);
                webview.setHorizontalScrollBarEnabled(true);
                webview.getSettings().setBuiltInZoomControls(true);
                webview.getSettings().setDisplayZoomControls(false);
                webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView v, String url) {

                        // The loader stays up until the HTML has been rendered, not merely
                        // received.
                        loaderDialog.dismiss();
                    }
                });
                // The reply is loaded as UTF-8 HTML text with no base URL.
                webview.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                // Errors only close the loader; no message is shown and the page keeps its
                // previous content.
                loaderDialog.dismiss();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);

        HashMap<String, String> headers = new HashMap();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap();
        params.put("subject_id", subjectId);
        params.put("search", searchEdit.getText().toString().trim());

        mVolleyService.postDataStringVolley("POSTCALL", UrlHelper.postSearch, params, headers);
    }

    private void setFilter() {

        filter = new InputFilter() {
            boolean canEnterSpace = false;

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (searchEdit.getText().toString().equals("")) {
                    canEnterSpace = false;
                }

                StringBuilder builder = new StringBuilder();

                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);

                    if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
                        builder.append(currentChar);
                        canEnterSpace = true;
                    }
                    if (Character.isWhitespace(currentChar) && canEnterSpace) {
                        builder.append(currentChar);
                    }
                }

                return builder.toString();
            }
        };

    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        webview = (WebView) findViewById(R.id.webview);
        backButton = (RelativeLayout) findViewById(R.id.backButton);

        intent = getIntent();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply custom fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
