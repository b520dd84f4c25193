/*
 * Confirms a phone number with one of two kinds of code and then logs the user in against the
 * backend. A five-character entry is matched against the OTP that an earlier server request stored
 * in SharedHelperModel. A six-character entry is checked through Firebase phone auth, using the
 * verification id that onCodeSent saved. Both paths end in volleyResponse, which posts to the
 * login URL, stores the returned token and profile fields, and routes to HomeActivity with an
 * English or Tamil locale, or to ChooseMedium. An "otp" broadcast, received only between onResume
 * and onPause, fills the field and presses confirm, and the resend button alternates between a
 * server resend and a new Firebase request.
 */
package com.privelio.tenthapp.modules.login_register;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.activity.ChooseMedium;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.language.BaseActivity;
import com.privelio.tenthapp.utils.language.LocaleUtils;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Enter_Otp extends BaseActivity {

    private static final String TAG = "Enter_Otp";

    public static String otp = "";
    EditText otpEdit;
    Button confirmButton;
    String mobileNumber;
    SharedHelperModel sharedHelperModel;
    private TextView resendOtpButton,countDownTimer;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Stays empty until onCodeSent fills it, and verifyPhoneNumberWithCode does nothing while it
     * is empty, so a six-character code confirmed before Firebase has sent one has no effect.
     */
    String mVerificationId="";
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Starts at 1, so the first resend click is odd and goes to the server, the second goes to
     * Firebase, and so on.
     */
    int resendCount=1;
    private static Dialog loaderDialog;
    private String version ="";
    InputFilter filter;
    String abcd;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // The code is written into the field and confirm is clicked in code, so the same
            // length-based dispatch as a manual tap decides what happens; a message that is not 5
            // or 6 characters long does nothing.
            if (intent.getAction().equalsIgnoreCase("otp")) {
                final String message = intent.getStringExtra("message");
                otpEdit.setText(message);
                confirmButton.performClick();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter__otp);
        initViews();
        // Used both for the Firebase request and for the server resend; the login call itself
        // reads the number from SharedHelperModel instead.
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        setListener();
        getVersionCode();
        // The resend button is made visible only in the timer's onFinish, so a resend is possible
        // only after the countdown runs out.
        setTimer();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20*1000);

        // Posted to the main thread, this runs only after onCreate returns, by which point mAuth
        // and mCallbacks below have been assigned and can be handed to verifyPhoneNumber.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPhoneNumberVerification(mobileNumber);
            }
        },500);
        mAuth = FirebaseAuth.getInstance();
        // Firebase reports through these callbacks: a completed verification (when it can verify
        // without the user typing the code) signs in directly, a sent code saves the id for manual
        // entry, and a failure is shown to the user.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed", e);
                // Only these two failure types reach the user; any other exception is just logged.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Toast.makeText(Enter_Otp.this, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                Log.d(TAG, "onCodeSent:" + verificationId);
                // Kept so that a six-character code typed later can be turned into a credential.
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };
    }

    /**
     * On success this always calls volleyResponse; since the field is not five characters long on
     * this path (it is six, or possibly empty after automatic verification), the login request
     * sends "success" as its otp value.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");

                            task.getResult().getUser();
                            volleyResponse();
                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Only an invalid code is flagged on the field; other sign-in failures
                            // are logged and the screen stays as it is.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                otpEdit.setError("Invalid code.");
                            }
                        }
                    }
                });
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        if (!verificationId.equals("")) {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithPhoneAuthCredential(credential);
        }
    }

    private void setTimer() {
        // Runs 90 seconds, ticking each second; the shown number uses integer division, so 59500
        // ms left displays "seconds remaining: 59".
        new CountDownTimer(90000, 1000) {
            public void onTick(long millisUntilFinished) {
                countDownTimer.setText("seconds remaining: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                resendOtpButton.setVisibility(View.VISIBLE);
                countDownTimer.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause so the auto-fill only acts while the screen is in
        // the foreground; the two calls must stay paired.
        registerReceiver(receiver, new IntentFilter("otp"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private void setListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length chooses the path: 5 means the server-issued OTP, 6 means a Firebase code,
                // and any other length makes the click do nothing.
                if (otpEdit.getText().toString().length() == 5) {
                    // The stored OTP is compared to the trimmed entry ignoring case, while the
                    // length check above counts untrimmed text.
                    if(sharedHelperModel.getOtp().equalsIgnoreCase(otpEdit.getText().toString().trim())) {
                        // The flag came from the getOtp response's error_message field; "0" sends
                        // the user to Register, anything else logs in.
                        if (sharedHelperModel.getNewUser().equals("0")) {
                            Intent intent = new Intent(Enter_Otp.this, Register.class);
                            startActivity(intent);
                        } else {
                            volleyResponse();
                        }
                    }else {
                        otpEdit.setError("Invalid OTP");
                    }
                }else if (otpEdit.getText().toString().length() == 6) {
                    verifyPhoneNumberWithCode(mVerificationId, otpEdit.getText().toString().trim());
                }
            }
        });

        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restarts the countdown and hides the button again, so another resend waits a
                // full 90 seconds.
                resendOtpButton.setVisibility(View.GONE);
                countDownTimer.setVisibility(View.VISIBLE);
                setTimer();
                // Alternates channels: click 1 (count 1) calls the server, click 2 (count 2) asks
                // Firebase, click 3 calls the server again.
                if(resendCount%2!=0){
                    otpVolleyResponse();
                }else {
                    startPhoneNumberVerification(mobileNumber);
                }
                resendCount++;
            }
        });

    }
    /**
     * Firebase times out automatic code detection after 60 seconds; passing this activity ties the
     * callbacks to its lifecycle.
     */
    public void startPhoneNumberVerification(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks);
    }
    /**
     * Asks the server for a fresh code with resend set to "1"; on success it overwrites the stored
     * OTP and new-user flag, so the five-character check in confirm always compares against the
     * newest code.
     */
    private void otpVolleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(Enter_Otp.this);
        try {
        IResult resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                try {
                    loaderDialog.dismiss();
                    // The server signals failure with the string "true" in "error" and a text in
                    // "error_message", which is shown as a toast.
                    if (response.optString("error").equals("true")) {
                        Toast.makeText(Enter_Otp.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    } else {
                        sharedHelperModel.setOtp(response.optString("otp"));
                        sharedHelperModel.setNewUser(response.optString("error_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requester, String error) {
                try {
                    Log.e(TAG, "Volley requester " + error);
                    Log.e(TAG, "Volley JSON postThat didn't work!");
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {
            }
        };
        VolleyService mVolleyService = new VolleyService(resultCallback, this);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_no", mobileNumber);
        params.put("version", version);
        params.put("resend", "1");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", "");
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getOtp, params, headers);

    } catch (Exception e) {
        e.printStackTrace();
        }
    }

    /**
     * Reads the app's versionName for the "version" request parameter; if the lookup fails the
     * field stays "".
     */
    private void getVersionCode(){
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.e(TAG, "getVersionCode: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the login request for both verification paths and acts on the reply: it stores
     * credentials and the chosen medium, or sends the user to Register or ChooseMedium.
     */
    private void volleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(Enter_Otp.this);
        IResult resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "OtpVerification " + requester);
                loaderDialog.dismiss();
                // The stored continue-study list is reset to "[]" on every reply, before the error
                // check, so even a failed login clears it.
                JSONArray continueStudyArray = new JSONArray();
                sharedHelperModel.setContinueStudyArray(continueStudyArray.toString());
                if (response.optString("error").equals("true")) {
                    // Only this exact message text opens Register; the toast below is shown in
                    // either case.
                    if (response.optString("error_message").equals("your are not signup yet")){
                        Intent intent = new Intent(Enter_Otp.this, Register.class);
                        startActivity(intent);
                    }
                    Toast.makeText(Enter_Otp.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // Stored with the "Bearer " prefix already attached.
                    sharedHelperModel.setAccessToken("Bearer " +response.optString("access_token"));
                    sharedHelperModel.setKeysCount(response.optString("keys_no"));
                    sharedHelperModel.setUserReferalCode(response.optString("referral_code"));
                    sharedHelperModel.setReferalCodeStatus(response.optString("referral_code_status"));
                    sharedHelperModel.setLoginStatus("1");
                    sharedHelperModel.setLoginStudentOrTeacher(response.optString("type"));
                    // "1" selects English and "2" Tamil, both going to HomeActivity; "none" in any
                    // case goes to ChooseMedium; any other value leaves the user on this screen.
                    if (response.optString("medium_id").equals("1")) {
                        SharedHelperModel   shared = new SharedHelperModel(Enter_Otp.this);
                        shared.setLang("en");
                        Intent intent = new Intent(Enter_Otp.this, HomeActivity.class);
                        intent.putExtra("pdf","0");
                        intent.putExtra("from","otp");
                        // Clearing the task means Back from HomeActivity cannot return to the
                        // login screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        LocaleUtils.setLocale(new Locale("en"));
                        LocaleUtils.updateConfig(Enter_Otp.this.getApplication(), getBaseContext().getResources().getConfiguration());
                    }else if(response.optString("medium_id").equals("2")){
                        SharedHelperModel   shared = new SharedHelperModel(Enter_Otp.this);
                        shared.setLang("ta");
                        Intent intent = new Intent(Enter_Otp.this, HomeActivity.class);
                        intent.putExtra("pdf","0");
                        intent.putExtra("from","otp");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        LocaleUtils.setLocale(new Locale("ta"));
                        LocaleUtils.updateConfig(Enter_Otp.this.getApplication(), getBaseContext().getResources().getConfiguration());
                    }else if (response.optString("medium_id").toLowerCase().equals("none")){
                        Intent intent = new Intent(Enter_Otp.this, ChooseMedium.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Otp Verification " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
            }

            @Override
            public void notifySuccessString(String requester, String response) {
            }
        };
        VolleyService mVolleyService = new VolleyService(resultCallback, this);
        HashMap<String, String> params = new HashMap<>();
        // Taken from SharedHelperModel, where MobileNumberLogin saved it before requesting the
        // code.
        params.put("mobile_no", sharedHelperModel.getMobileNumber());
        // A five-character entry has already been matched locally, so the stored server OTP is
        // sent; otherwise the Firebase path has signed in and "success" is sent instead.
        if (otpEdit.getText().toString().trim().length()==5){
            params.put("otp", sharedHelperModel.getOtp());
        }else {
            params.put("otp", "success");
        }
        params.put("device_id", sharedHelperModel.getDeviceToken());
        params.put("standard", getResources().getString(R.string.standard));
        Log.e(TAG, "Params: " + params.keySet());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", "");
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.login, params, headers);
    }

    /**
     * Must run before setListener and setTimer, which use these views and sharedHelperModel.
     */
    private void initViews() {
        otpEdit = findViewById(R.id.otpEdit);
        confirmButton = findViewById(R.id.confirmButton);
        resendOtpButton = findViewById(R.id.resendOtpButton);
        countDownTimer = findViewById(R.id.countDownTimer);
        sharedHelperModel = new SharedHelperModel(this);
    }

    private void setFilter(){
        otpEdit.setFilters(new InputFilter[] { filter });
        // Keeps letters, digits and underscores, and allows whitespace only after one of them;
        // canEnterSpace resets when the field is empty. For example, pasting " a b" into an empty
        // field drops the leading space and yields "a b".
        filter = new InputFilter() {
            boolean canEnterSpace = false;
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                if(otpEdit.getText().toString().equals("") ){
                    canEnterSpace = false;
                }

                StringBuilder builder = new StringBuilder();
                // For all the characters that are being added
                for (int i = start; i < end; i++) {

                    char currentChar = source.charAt(i);
                    // If this character is alphanumeric or underscore add it to string
                    if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
                        builder.append(currentChar);
                        // Set canEnterSpace to true so now user can start adding spaces but cannot start with a space
                        canEnterSpace = true;
                    }
                    // If it is white space ONLY add if canEnterSpace is true
                    if (Character.isWhitespace(currentChar) && canEnterSpace) {
                        builder.append(currentChar);
                    }

                }
                return builder.toString();
            }
        };
    }
    /**
     * Wraps the context with Calligraphy so its font settings apply to this screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
