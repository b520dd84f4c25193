/*
 * Collects a ten-digit mobile number, asks the backend to send an OTP, and then opens Enter_Otp.
 * On creation it reads previously used numbers from the local DatabaseHelper table and, if there
 * are any, lists them in a dialog through MobileNumberAdapter. A successful getOtp reply adds the
 * number to that table and saves the server OTP and new-user flag into SharedHelperModel, which
 * Enter_Otp reads to check a five-character code and to choose between Register and login. Storage
 * and phone-state permissions are requested at start through Gota.
 */
package com.privelio.tenthapp.modules.login_register;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.adapter.MobileNumberAdapter;
import com.privelio.tenthapp.utils.DatabaseHelper;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.language.BaseActivity;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MobileNumberLogin extends BaseActivity implements Gota.OnRequestPermissionsBack {
    private static final String TAG = "MobileNumberLogin";
    EditText mobileNumberEdit;
    Button sendOtpButton;
    InputFilter filter;
    SharedHelperModel sharedHelperModel;
    DatabaseHelper myDb;
    private String version ="";
    /**
     * Static, so it outlives this activity instance; each showMobileNumbers call replaces it with
     * a new dialog.
     */
    public static Dialog mobileNumberDialog;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_number);
        // initViews has to come first because it creates myDb, which showMobileNumbers reads, and
        // getVersionCode fills version before any request can be sent.
        initViews();
        getVersionCode();
        setPermission();
        setlisteners();
        showMobileNumbers();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20*1000);
    }

    /**
     * Builds a centered, untitled dialog listing saved numbers; it is shown only when the local
     * table has at least one row.
     */
    private void showMobileNumbers(){
        mobileNumberDialog =new Dialog(this);
        mobileNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mobileNumberDialog.setContentView(R.layout.mobile_number_dialog);
        mobileNumberDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mobileNumberDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RecyclerView recyclerViewMobileNumber = mobileNumberDialog.findViewById(R.id.recyclerViewMobileNumber);
        RelativeLayout closeButton = mobileNumberDialog.findViewById(R.id.closeButton);
        Button enterMobileNumber  = mobileNumberDialog.findViewById(R.id.enterMobileNumber);
        mobileNumberDialog.getWindow().setGravity(Gravity.CENTER);
        // An outside touch does not close it, but the Back key and both buttons do.
        mobileNumberDialog.setCanceledOnTouchOutside(false);
        mobileNumberDialog.setCancelable(true);
        enterMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumberDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumberDialog.dismiss();
            }
        });
        Cursor res = myDb.getAllData();
        // With no saved rows the dialog is dismissed without ever being shown, and no adapter is
        // set.
        if (res.getCount() == 0) {
            mobileNumberDialog.dismiss();
        } else {
            // Each row becomes an object with "id" and "mobile", taken from the ID and MOBILE
            // columns, in cursor order.
            JSONArray mobileNumberArray = new JSONArray();
            while (res.moveToNext()) {
                int indexId = res.getColumnIndex("ID");
                int indexName = res.getColumnIndex("MOBILE");
                String id = res.getString(indexId);
                String mobile = res.getString(indexName);
                JSONObject object = new JSONObject();
                try {
                    object.put("id",id);
                    object.put("mobile",mobile);
                    mobileNumberArray.put(object);
                } catch (JSONException e) {
                }
            }
            mobileNumberDialog.show();
            Log.e(TAG, "showMobileNumbers: " + mobileNumberArray);
            MobileNumberAdapter mobileNumberAdapter = new MobileNumberAdapter(this, mobileNumberArray);
            recyclerViewMobileNumber.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerViewMobileNumber.setAdapter(mobileNumberAdapter);
        }
    }
    public void showMessage(String title, String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.show();
    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    private void setPermission(){
        new Gota.Builder(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE).requestId(1).setListener(this).check();
    }
    private void setlisteners() {
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: exactly 10 characters proceeds, so 9 or 11 shows the
                // error and sends nothing.
                if (mobileNumberEdit.getText().toString().length()!=10 ) {
                    mobileNumberEdit.setError("Enter valid Mobile Number");
                } else {
                    // Saved before the request because the success callback inserts it into the
                    // local table, and Enter_Otp later sends it as mobile_no at login.
                    sharedHelperModel.setMobileNumber(mobileNumberEdit.getText().toString());
                    volleyResponse();
                }
            }
        });
    }

    private void getVersionCode(){
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.e(TAG, "getVersionCode: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    private void volleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(MobileNumberLogin.this);
        IResult resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                loaderDialog.dismiss();
                if (response.optString("error").equals("true")) {
                    Toast.makeText(MobileNumberLogin.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // The insert result is only logged; the flow continues to Enter_Otp whether or
                    // not the row was added.
                    boolean isInserted = myDb.insertData(sharedHelperModel.getMobileNumber());
                    Log.e(TAG, "isInserted: " + isInserted);
                    sharedHelperModel.setOtp(response.optString("otp"));
                    // The new-user flag is carried in error_message; Enter_Otp treats "0" as a new
                    // user and opens Register.
                    sharedHelperModel.setNewUser(response.optString("error_message"));
                    Intent intent = new Intent(MobileNumberLogin.this, Enter_Otp.class);
                    // Read from the field when the reply arrives, trimmed; this is the number
                    // Enter_Otp gives to Firebase and to the server resend.
                    intent.putExtra("mobileNumber", mobileNumberEdit.getText().toString().trim());
                    MobileNumberLogin.this.startActivity(intent);
                }
            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
            }

            @Override
            public void notifySuccessString(String requester, String response) {
            }
        };
        VolleyService mVolleyService = new VolleyService(resultCallback, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_no", mobileNumberEdit.getText().toString());
        params.put("version", version);
        // "0" marks a first request, while Enter_Otp's resend sends "1".
        params.put("resend", "0");
        Log.e(TAG, "volleyResponse: "+params );
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", "");
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getOtp, params, headers);
    }

    private void initViews() {
        mobileNumberEdit = (EditText) findViewById(R.id.mobileNumberEdit);
        sendOtpButton = (Button) findViewById(R.id.sendOtpButton);
        sharedHelperModel = new SharedHelperModel(this);
        myDb = new DatabaseHelper(this);
    }

    /**
     * Wraps the context with Calligraphy so its font settings apply to this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Gota calls this with the outcome of the check started in setPermission; the grant flags are
     * read into locals and nothing here acts on them.
     */
    @Override
    public void onRequestBack(int requestCode, @NonNull GotaResponse response) {
        Boolean smsPermission = response.isGranted(Manifest.permission.READ_SMS);
        Boolean readPermission = response.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        Boolean writePermission = response.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
