/*
 * Screen listing the user's invoices. onCreate adds the same centered InMobi banner, finds the
 * views and wires the back button. It then at once posts to the invoice URL with the stored access
 * token. When the reply's "error" is not "true", the "details" array goes to PaymentDetailsAdapter
 * in a vertical list and the empty label is hidden. When the server's message is "No Invoice
 * List.", the label is shown instead. A network error only dismisses the loader and logs.
 */
package com.privelio.tenthapp.modules.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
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

public class PaymentDetails extends AppCompatActivity {

    private static final String TAG = PaymentDetails.class.getSimpleName();
    private RelativeLayout backButton;
    private RecyclerView paymentDetailsRecyclerview;
    private RecyclerView.Adapter paymentDetailsAdapter;
    private TextView noPaymentList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_details);

        // Initialize the InMobi SDK.
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

        long placementId = 1533149085470L;
        final InMobiBanner banner = new InMobiBanner(this, placementId);

        RelativeLayout bannerRelativeLayout = findViewById(R.id.ad_container);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 320 by 50 density-independent pixels. At density 3.0 that becomes 960 by 150 physical
        // pixels.
        int width = 320, height = 50;
        width = (int)(width * dm.density);
        height = (int)(height * dm.density);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bannerRelativeLayout.addView(banner, rlp);
//Load the banner ad
        banner.load();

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

        // The views must be found first, because both the back listener and the request's reply
        // use them. The request starts only after that.
        initViews();
        setListeners();
        getInvoicesVolleyResponse();

    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen through AppCompatActivity's back handling.
                PaymentDetails.super.onBackPressed();
            }
        });
    }

    private void initViews() {
        paymentDetailsRecyclerview = findViewById(R.id.recyclerviewPayments);
        noPaymentList = findViewById(R.id.noPaymentList);
        backButton = findViewById(R.id.backButton);
    }

//=======================INVOICES VOLLEY=========================================================


    private void getInvoicesVolleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                // optString turns a JSON boolean true into "true". A missing "error" key gives ""
                // and takes the list branch.
                if (response.optString("error").equals("true")) {

                    Toast.makeText(PaymentDetails.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    // Only this exact message, compared ignoring case, shows the empty label. Any
                    // other error shows its toast alone.
                    if(response.optString("error_message").equalsIgnoreCase("No Invoice List.")){
                        noPaymentList.setVisibility(View.VISIBLE);
                    }
                } else {

                    noPaymentList.setVisibility(View.GONE);
                    // optJSONArray gives null when "details" is missing or not an array, and that
                    // null is passed to the adapter as is.
                    setPaymentDetailsAdapter(response.optJSONArray("details"));
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                // No toast and no retry are offered here. The list keeps whatever it showed
                // before, which on first load is nothing.
                loaderDialog.dismiss();

            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(PaymentDetails.this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> paramsNew1 = new HashMap<>();
        // "id" is sent empty. The token in the header is the only per-user value this request
        // carries.
        paramsNew1.put("id", "");
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postUserInvoice, paramsNew1, headers);

    }

    private void setPaymentDetailsAdapter(JSONArray details) {
        // A new adapter and layout manager are made on every call. This replaces any earlier list
        // rather than updating it.
        paymentDetailsAdapter = new PaymentDetailsAdapter(this,details);
        paymentDetailsRecyclerview.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        paymentDetailsRecyclerview.setAdapter(paymentDetailsAdapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
