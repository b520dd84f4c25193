/*
 * Loads the signed-in user's profile from the server into an editable form, lets the user pick and
 * crop a new photo, and posts the edited profile back; it also places an InMobi banner at the top.
 * On creation, volleyResponse fetches the profile, fills the fields and hands a list of subjects
 * to setSubjectsAdaper. Submitting validates the form and, for teachers, collects the chosen
 * subject ids into the selectedSubjects field. It then either posts the existing photoUrl directly
 * or first uploads the cropped file through uploadDp and posts the returned URL. The photo goes
 * through the chooser, an optional storage-permission request through Gota, and the cropper, and
 * realPathUrl ends up holding the cropped file's path.
 */
package com.privelio.tenthapp.modules.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.utils.AWS.UploadCallBack;
import com.privelio.tenthapp.utils.AWS.UploadImage;
import com.privelio.tenthapp.utils.GetRealPath;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.Utils;
import com.privelio.tenthapp.utils.language.BaseActivity;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyProfile extends BaseActivity implements Gota.OnRequestPermissionsBack {

    private static final String TAG = "MyProfile";
    private RelativeLayout backButton, imagePickButton;
    /**
     * The labels serve both as the spinner choices and as lookup keys: the server's gender string
     * is mapped back to a position with getPosition, which matches exactly and returns -1 when
     * nothing matches.
     */
    String[] gender;
    ArrayAdapter<String> gender_adapter;
    InputFilter filter;
    private EditText nameEdit, schoolEdit, districtEdit;
    private RelativeLayout adLayout;
    private Button updateButton;
    private TextView keysText, enterForFreekey1, enterForFreekey2;
    private Spinner selectGender;
    /**
     * realPathUrl stays empty until a crop succeeds, and the submit handler uses that emptiness to
     * choose between a direct post and an upload; photoUrl holds the profile_image URL from the
     * last fetch.
     */
    private String realPathUrl = "", photoUrl = "";
    /**
     * Holds the chosen image while the storage permission is requested, because the permission
     * callback has no other way to learn which image to crop.
     */
    private Uri pickedImageUri;
    private CircleImageView profilePicture;
    private LinearLayout teacherLayout;
    RadioGroup whoAreYouRadioGroup, selectStandardRadioGroup;
    private RadioButton studentRadio, teacherRadio;
    private EditText emailEdit;
    private Spinner groupSpinner;
    /**
     * Built by the submit handler for teachers, one {subject_id} object per checked subject, and
     * serialised by postVolleyResponse; the lists built while loading the profile are locals of
     * the same name and never touch this field.
     */
    private JSONArray selectedSubjects;
    private RecyclerView.Adapter setSubjectAdapter;
    private RecyclerView setSubjectRecyclerview;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);

        // The SDK is initialised before any banner is created from it.
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");

// Create banner
        long placementId = 1533149085470L;
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        // The banner is bound to the fixed placement id above and added to the ad_container
        // layout.
        final InMobiBanner banner = new InMobiBanner(this, placementId);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad_container);
        // Density converts the standard 320x50 dp banner size into pixels, with the int cast
        // truncating; at density 2.0 the banner is 640x100 px, and at 1.5 it is 480x75 px.
        float scale = this.getResources().getDisplayMetrics().density;
        int adWidthInDpi = 320;
        int adHeightInDpi = 50;
        int adWidth = (int) (adWidthInDpi * scale);
        int adHeight = (int) (adHeightInDpi * scale);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        // Centres the banner inside ad_container both horizontally and vertically.
        bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        layout.addView(banner, bannerLayoutParams);
        banner.load();

        // Every callback only logs, so whether loading succeeds or fails, the banner view stays in
        // the layout at the size computed above.
        InMobiBanner.BannerAdListener bannerAdEventListener1 = new InMobiBanner.BannerAdListener() {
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
        };

        banner.setListener(bannerAdEventListener1);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Collection is switched on explicitly, and TimeUnit turns the 20-second minimum session
        // into 20000 ms.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(TimeUnit.SECONDS.toMillis(20));

        // initViews must run first, because the three calls after it dereference the views it
        // assigns; volleyResponse opens a loader and starts the profile fetch.
        initViews();
        volleyResponse();
        setListeners();
        radioListener();

        // The key details block is shown only when the referral concept is on and the stored offer
        // flag reads "false" (in any case). If the flag is on but holds some other value, the
        // layout's default visibility is left unchanged.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.keyDetails);
        if (Utils.referral_concept_enabled){
            if (new SharedHelperModel(this).getIsOfferApplied().equalsIgnoreCase("true")){
                linearLayout.setVisibility(View.GONE);
            } else if (new SharedHelperModel(this).getIsOfferApplied().equalsIgnoreCase("false")) {
                linearLayout.setVisibility(View.VISIBLE);
            }
        }else {
            linearLayout.setVisibility(View.GONE);
        }



        // The fetch callback reads gender_adapter, so it has to be assigned before that callback
        // runs. These labels must equal the server's gender strings exactly, case included, for
        // the saved gender to be preselected.
        gender = new String[]{
                "Male",
                "Female"
        };
        gender_adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, gender);
        selectGender.setAdapter(gender_adapter);


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored keys count is reread on every resume so that a value saved elsewhere shows
        // up; for example, a stored "5" shows as "5 Keys".
        keysText.setText(new SharedHelperModel(this).getKeysCount()+" Keys");
    }

    /**
     * Installs a single filter object on the name, school and district fields.
     */
    private void setFilter() {
        nameEdit.setFilters(new InputFilter[]{filter});
        schoolEdit.setFilters(new InputFilter[]{filter});
        districtEdit.setFilters(new InputFilter[]{filter});

        // Each inserted chunk is rebuilt so that it keeps only letters, digits and underscores,
        // plus whitespace once a kept character has passed through since the field was last empty.
        // A field therefore cannot start with a space: typing " " into an empty name returns ""
        // and the space is dropped. The three flags live in this one shared object, and any kept
        // character sets all of them.
        filter = new InputFilter() {


            boolean canEnterSpaceName = false, canEnterSpaceSchool = false, canEnterSpaceDistrict = false;


            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // getText reads the field before the pending edit is applied, so an empty field
                // here means the insertion is its first text and its flag is reset.
                if (nameEdit.getText().toString().equals("")) {
                    canEnterSpaceName = false;
                }
                if (schoolEdit.getText().toString().equals("")) {
                    canEnterSpaceSchool = false;
                }
                if (districtEdit.getText().toString().equals("")) {
                    canEnterSpaceDistrict = false;
                }

                StringBuilder builder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);

                    if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
                        builder.append(currentChar);
                        canEnterSpaceName = true;
                        canEnterSpaceSchool = true;
                        canEnterSpaceDistrict = true;
                    }
                    if (Character.isWhitespace(currentChar) && canEnterSpaceName) {
                        builder.append(currentChar);
                    }
                    if (Character.isWhitespace(currentChar) && canEnterSpaceSchool) {
                        builder.append(currentChar);
                    }
                    if (Character.isWhitespace(currentChar) && canEnterSpaceDistrict) {
                        builder.append(currentChar);
                    }


                }
                // Returning a string replaces the inserted range source[start, end) with the
                // filtered text, which may be shorter or empty.
                return builder.toString();
            }

        };
    }


    /**
     * Shows the error message in a full-width, centred, untitled dialog with a transparent
     * background. Retry closes it and calls volleyResponse again, which opens a new loader and a
     * new request, so each further failure can open another dialog.
     */
    public void retryDialog(String message) {

        final Dialog retryDialog = new Dialog(this);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.no_internetconnection_dialog);
        retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryDialog.getWindow().setGravity(Gravity.CENTER);

        final Button retryButton = (Button) retryDialog.findViewById(R.id.retryButton);
        TextView retryDialogText = (TextView) retryDialog.findViewById(R.id.retryDialogText);

        retryDialogText.setText(message);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
                volleyResponse();

            }
        });

        retryDialog.show();

    }


    /*
     * Volley Response
     * */

    private void volleyResponse() {

        // The loader is dismissed in both notifySuccess and notifyError, so it stays up for
        // exactly one request.
        final Dialog loaderDialog = LoaderDialog.showLoader(this);

        IResult mResultCallBack = new IResult() {

            @Override
            public void notifySuccess(String requestTypyeKey, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestTypyeKey);
                Log.e(TAG, "Volley JSON post" + response);

                loaderDialog.dismiss();

                // The server signals failure with the string "true" under "error"; any other
                // value, including a missing key (optString gives ""), takes the success branch.
                if (response.optString("error").equals("true")) {

                    Toast.makeText(MyProfile.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // The success branch reads every profile value through the view_user object.
                    Log.e(TAG, "notifySuccess: " + response.optJSONObject("view_user").optString("profile_status"));

                    photoUrl = response.optJSONObject("view_user").optString("profile_image");

                    Log.e(TAG, "URL: " + photoUrl);
                    // If the URL cannot be loaded, Glide shows the placeholder drawable instead.
                    Glide.with(MyProfile.this).load(photoUrl).error(R.drawable.placeholder).into(profilePicture);

                    // When profile_status is "0", the free-key prompts stay visible and the button
                    // reads update_and_getkey; any other value, including an empty one, hides the
                    // prompts and uses the submit label. The fields are filled the same way in
                    // both cases.
                    if (response.optJSONObject("view_user").optString("profile_status").equals("0")) {
                        nameEdit.setText(response.optJSONObject("view_user").optString("name"));
                        schoolEdit.setText(response.optJSONObject("view_user").optString("school"));
                        districtEdit.setText(response.optJSONObject("view_user").optString("district"));
                        // The spinner position comes from an exact string match against the gender
                        // labels set in onCreate.
                        int spinnerPosition = gender_adapter.getPosition(response.optJSONObject("view_user").optString("gender"));
                        selectGender.setSelection(spinnerPosition);
                        updateButton.setText(getResources().getString(R.string.update_and_getkey));
                        enterForFreekey1.setText(getResources().getString(R.string.enterForFreeKey));
                        enterForFreekey2.setText(getResources().getString(R.string.enterForFreeKey));
                    } else {
                        nameEdit.setText(response.optJSONObject("view_user").optString("name"));
                        schoolEdit.setText(response.optJSONObject("view_user").optString("school"));
                        districtEdit.setText(response.optJSONObject("view_user").optString("district"));
                        int spinnerPosition = gender_adapter.getPosition(response.optJSONObject("view_user").optString("gender"));
                        selectGender.setSelection(spinnerPosition);
                        updateButton.setText(getResources().getString(R.string.submit));
                        enterForFreekey1.setVisibility(View.GONE);
                        enterForFreekey2.setVisibility(View.GONE);
                    }

                    // Only the exact type "teacher" opens the teacher layout with the email; every
                    // other value is treated as a student.
                    if (response.optJSONObject("view_user").optString("type").equals("teacher")) {
                        emailEdit.setText(response.optJSONObject("view_user").optString("email"));

                        // Each entry of the "tenth" array becomes {subject_id, subject_name,
                        // isSelected}, where isSelected is the string "true" only when
                        // select_subject is "1". For example, "1" gives "true", while "0" or a
                        // missing value gives "false". The student branch below builds the same
                        // list.
                        JSONArray selectedSubjects = new JSONArray();

                        for (int i = 0; i < response.optJSONObject("view_user").optJSONArray("tenth").length(); i++) {
                            JSONObject subjectObject = new JSONObject();
                            if (response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("select_subject").equals("1")) {
                                try {
                                    subjectObject.put("subject_id", response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("subject_id"));
                                    subjectObject.put("subject_name", response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("subject_name"));
                                    subjectObject.put("isSelected", "true");
                                } catch (JSONException e) {
                                }
                            } else {
                                try {
                                    subjectObject.put("subject_id", response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("subject_id"));
                                    subjectObject.put("subject_name", response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("subject_name"));
                                    subjectObject.put("isSelected", "false");
                                } catch (JSONException e) {
                                }
                            }
                            selectedSubjects.put(subjectObject);
                        }

                        Log.e(TAG, "selectedSubjects: " + selectedSubjects);

                        // A fresh adapter replaces the previous one on every successful load, so a
                        // retry does not duplicate rows.
                        setSubjectsAdaper(selectedSubjects);

                        teacherLayout.setVisibility(View.VISIBLE);

                        // Checking a radio button in the group fires the listener from
                        // radioListener, which applies the same teacher-layout visibility from the
                        // button's label.
                        studentRadio.setChecked(false);
                        teacherRadio.setChecked(true);
                    } else {
                        studentRadio.setChecked(true);
                        teacherRadio.setChecked(false);


                        //student
                        teacherLayout.setVisibility(View.GONE);

                        JSONArray selectedSubjects = new JSONArray();

                        for (int i = 0; i < response.optJSONObject("view_user").optJSONArray("tenth").length(); i++) {
                            JSONObject subjectObject = new JSONObject();
                            if (response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("select_subject").equals("1")) {
                                try {
                                    subjectObject.put("subject_id", response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("subject_id"));
                                    subjectObject.put("subject_name", response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("subject_name"));
                                    subjectObject.put("isSelected", "true");
                                } catch (JSONException e) {
                                }
                            } else {
                                try {
                                    subjectObject.put("subject_id", response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("subject_id"));
                                    subjectObject.put("subject_name", response.optJSONObject("view_user").optJSONArray("tenth").optJSONObject(i).optString("subject_name"));
                                    subjectObject.put("isSelected", "false");
                                } catch (JSONException e) {
                                }
                            }
                            selectedSubjects.put(subjectObject);
                        }

                        Log.e(TAG, "selectedSubjects: " + selectedSubjects);

                        setSubjectsAdaper(selectedSubjects);
                    }


                }

            }

            @Override
            public void notifyError(String requestTypyeKey, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");

                loaderDialog.dismiss();
                // A parse error only closes the loader; every other error offers the retry dialog.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }
        };
        VolleyService vs;
        vs = new VolleyService(mResultCallBack, this);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization",sharedHelperModel.getAccessToken());
        HashMap<String, String> data = new HashMap<>();
        data.put("standard", getResources().getString(R.string.standard));
        // "GETCALL" comes back as the request key in the callbacks. The body carries the standard
        // string from resources, and the stored access token goes in the authorization header.
        vs.postDataVolley("GETCALL", UrlHelper.getProfile, data,headers);

    }


    /**
     * Called with each newly built subject list; the rows are rendered by
     * SubjectListProfileAdapter.
     */
    private void setSubjectsAdaper(JSONArray selectedSubjects) {
        setSubjectAdapter = new SubjectListProfileAdapter(this, selectedSubjects);
        setSubjectRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With nested scrolling off, the list moves with its scrolling parent instead of scrolling
        // on its own, and setFocusable(false) keeps it from taking focus when it is filled.
        setSubjectRecyclerview.setNestedScrollingEnabled(false);
        setSubjectRecyclerview.setHasFixedSize(true);
        setSubjectRecyclerview.setFocusable(false);
        setSubjectRecyclerview.setAdapter(setSubjectAdapter);
    }

    private void setListeners() {

        imagePickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectImageClick(v);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the parent class's back handling directly, which closes the screen without
                // posting anything.
                MyProfile.super.onBackPressed();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role comes from the checked button's label, found by going from id to view
                // to index and back to child.
                int selectedId = whoAreYouRadioGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                View radioButton = whoAreYouRadioGroup.findViewById(selectedId);

                int idx = whoAreYouRadioGroup.indexOfChild(radioButton);

                RadioButton r = (RadioButton) whoAreYouRadioGroup.getChildAt(idx);
                String selectedtext = r.getText().toString();
                // The label is lowercased before the compare, so "Teacher" and "TEACHER" both take
                // the teacher path.
                if (selectedtext.toLowerCase().equals("teacher")) {
                    // Name, school and district are checked in that order after trimming. The
                    // first empty one gets the fill-the-field error and stops the submit, so "   "
                    // counts as empty. Email is not checked.
                    if (nameEdit.getText().toString().trim().length() != 0) {
                        if (schoolEdit.getText().toString().trim().length() != 0) {
                            if (districtEdit.getText().toString().trim().length() != 0) {


                                // Rebuilds the field from the adapter's shared static jsonArray,
                                // copying only subject_id for entries whose isSelected is "true".
                                // For example, flags true, false, true give valid = 2 and a
                                // two-entry array.
                                selectedSubjects = new JSONArray();
                                int valid = 0;
                                for (int i = 0; i < SubjectListProfileAdapter.jsonArray.length(); i++) {
                                    JSONObject subjectObject = new JSONObject();
                                    if (SubjectListProfileAdapter.jsonArray.optJSONObject(i).optString("isSelected").equals("true")) {
                                        valid++;
                                        try {
                                            subjectObject.put("subject_id", SubjectListProfileAdapter.jsonArray.optJSONObject(i).optString("subject_id"));
                                            selectedSubjects.put(subjectObject);
                                        } catch (JSONException e) {
                                        }
                                    }

                                }

                                Log.e(TAG, "selectedSubjects: " + selectedSubjects);

                                // A teacher with no subject checked gets a toast, and no request
                                // is sent.
                                if (valid == 0) {
                                    Toast.makeText(MyProfile.this, "Please Select Subjects", Toast.LENGTH_SHORT).show();
                                } else {

                                    // With no cropped photo, the existing server URL is reposted;
                                    // otherwise the file is uploaded first and the URL from the
                                    // upload is used.
                                    if (realPathUrl.equalsIgnoreCase("")) {
                                        postVolleyResponse(photoUrl, "teacher");
                                    } else {
                                        uploadDp("teacher");
                                    }
                                }
                            } else {
                                districtEdit.setError(getResources().getString(R.string.fillThefield));
                            }
                        } else {
                            schoolEdit.setError(getResources().getString(R.string.fillThefield));
                        }
                    } else {
                        nameEdit.setError(getResources().getString(R.string.fillThefield));
                    }
                } else {
                    // Students go through the same three field checks, with no subject step.
                    if (nameEdit.getText().toString().trim().length() != 0) {
                        if (schoolEdit.getText().toString().trim().length() != 0) {
                            if (districtEdit.getText().toString().trim().length() != 0) {


                                if (realPathUrl.equalsIgnoreCase("")) {
                                    postVolleyResponse(photoUrl, "student");
                                } else {
                                    uploadDp("student");
                                }

                            } else {
                                districtEdit.setError(getResources().getString(R.string.fillThefield));
                            }
                        } else {
                            schoolEdit.setError(getResources().getString(R.string.fillThefield));
                        }
                    } else {
                        nameEdit.setError(getResources().getString(R.string.fillThefield));
                    }
                }

            }
        });
    }

    /**
     * The role string is passed unchanged to postVolleyResponse once the upload succeeds.
     */
    public void uploadDp(final String type) {

        final Dialog loaderDialog = LoaderDialog.showLoader(this);

        // realPathUrl is not cleared afterwards, so each further submit uploads the file again.
        File imageFile = new File(realPathUrl);
        UploadImage.uploadFile(this, imageFile, new UploadCallBack() {
            @Override
            public void result(boolean isSuccess, String url) {
                // The profile is posted only when the upload reports success; a failure closes
                // the loader and says so.
                if (isSuccess) {
                    Log.e(TAG, "result: " + url);
                    loaderDialog.dismiss();
                    postVolleyResponse(url, type);

                } else {
                    loaderDialog.dismiss();
                    Toast.makeText(MyProfile.this, "Failed to Upload Profile Picture", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * The chooser's result returns to onActivityResult with PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public void onSelectImageClick(View view) {
        CropImage.startPickImageActivity(this);

    }

    /**
     * Requests four permissions under request id 1, and the outcome is delivered to onRequestBack
     * on this activity.
     */
    private void setPermission() {

        new Gota.Builder(this)
                .withPermissions(Manifest.permission.READ_SMS
                        , Manifest.permission.RECEIVE_SMS
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestId(1)
                .setListener(this).check();

    }

    /**
     * The request id is not checked, so any response that grants storage access starts a crop of
     * pickedImageUri.
     */
    @Override
    public void onRequestBack(int requestId, @NonNull GotaResponse response) {
        response.isGranted(Manifest.permission.READ_SMS);
        // The picked image that waited for the storage permission is cropped once it is granted.
        if (response.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startCropImageActivity(pickedImageUri);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A cancelled or failed pick does nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions through Gota
                pickedImageUri = imageUri;
                // pickedImageUri is set just before this call because onRequestBack reads it once
                // the permission answer arrives.
                setPermission();
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        // The crop result is read before the result code is checked, because the error branch
        // needs result.getError().
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);


            if (resultCode == RESULT_OK) {
                // The cropped image's Uri is turned into a file path. That path both previews the
                // photo and marks that a new picture must be uploaded on submit.
                realPathUrl = GetRealPath.getRealPathFromUri(this, result.getUri());
                Glide.with(this).load(realPathUrl).into(profilePicture);
                Log.d(TAG, "onActivityResult: " + realPathUrl);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Other result codes, such as a user cancel, leave the previous photo and path
                // unchanged.
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
     * Image crop
     * */
    private void startCropImageActivity(Uri imageUri) {
        // Guidelines are hidden, pinch zoom is allowed, and the 10:10 ratio forces a square crop;
        // the result returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setMultiTouchEnabled(true)
                .setAspectRatio(10, 10)
                .start(this);
    }


    /*
     * Post data
     * */
    private void postVolleyResponse(String imageUri, String type) {

        // The loader covers only this post; the upload in uploadDp has already closed its own
        // loader.
        final Dialog loaderDialog = LoaderDialog.showLoader(this);

        IResult mResultCallBack = new IResult() {
            @Override
            public void notifySuccess(String requestTypyeKey, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestTypyeKey);
                Log.e(TAG, "Volley JSON post" + response);

                loaderDialog.dismiss();

                // The same "error" == "true" rule as the fetch decides between failure and
                // success.
                if (response.optString("error").equals("true")) {

                    Toast.makeText(MyProfile.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {

                    // On success, the server's error_message text is shown as the confirmation.
                    Toast.makeText(MyProfile.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    // The keys count and role are stored so that later screens read the updated
                    // values.
                    new SharedHelperModel(MyProfile.this).setKeysCount(response.optString("keys"));
                    new SharedHelperModel(MyProfile.this).setLoginStudentOrTeacher(response.optString("type"));
                    // A successful save closes the screen.
                    MyProfile.super.onBackPressed();

                }
            }

            @Override
            public void notifyError(String requestTypyeKey, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // Post errors only show a toast; unlike the fetch, they offer no retry dialog.
                Toast.makeText(MyProfile.this, error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }
        };
        VolleyService vs;
        vs = new VolleyService(mResultCallBack, this);
        HashMap<String, String> data = new HashMap<>();

        // All text values are trimmed. The email is sent for students too, and gender is the
        // spinner's selected label.
        data.put("name", nameEdit.getText().toString().trim());
        data.put("gender", selectGender.getSelectedItem().toString().trim());
        data.put("school", schoolEdit.getText().toString().trim());
        data.put("district", districtEdit.getText().toString().trim());
        data.put("email", emailEdit.getText().toString().trim());
        data.put("profile_image", imageUri);
        data.put("type", type);
        // Teachers also send the fixed standard "10" and the serialised selectedSubjects array, so
        // this must run only after the submit handler has rebuilt that field, as the teacher path
        // does.
        if (type.equals("teacher")) {
            data.put("standard_teacher", "10");
            data.put("subject", selectedSubjects.toString());
        }
        SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization",sharedHelperModel.getAccessToken());
        // Sent as "POSTCALL" with the stored access token in the authorization header.
        vs.postDataVolley("POSTCALL", UrlHelper.postProfile, data,headers);

    }


    /*
     * Radio listener
     * */
    private void radioListener() {
        // The teacher section shows or hides as the role changes, whether by the user or by
        // setChecked in the fetch callback.
        whoAreYouRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches below log the same label; only the visibility step that follows
                // depends on it.
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                boolean isChecked = checkedRadioButton.isChecked();
                if (isChecked) {
                    Log.e(TAG, "onCheckedChanged: " + checkedRadioButton.getText());
                } else {
                    Log.e(TAG, "onCheckedChanged: " + checkedRadioButton.getText());
                }

                // The same lowercase "teacher" label test as the submit handler, so the visible
                // section and the submitted role stay in step.
                if (checkedRadioButton.getText().toString().toLowerCase().equals("teacher")) {
                    teacherLayout.setVisibility(View.VISIBLE);
                } else {
                    teacherLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /*
     * Initialize all views
     * */
    private void initViews() {
        // Binds every view from the my_profile layout; every other setup step depends on these
        // fields being assigned.
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        schoolEdit = (EditText) findViewById(R.id.schoolEdit);
        districtEdit = (EditText) findViewById(R.id.districtEdit);
        updateButton = (Button) findViewById(R.id.updateButton);
        enterForFreekey1 = (TextView) findViewById(R.id.enterForFreekey1);
        enterForFreekey2 = (TextView) findViewById(R.id.enterForFreekey2);
        selectGender = (Spinner) findViewById(R.id.selectGender);
        keysText = (TextView) findViewById(R.id.keysText);
        imagePickButton = (RelativeLayout) findViewById(R.id.imagePickButton);
        profilePicture = (CircleImageView) findViewById(R.id.profilePicture);
        teacherLayout = (LinearLayout) findViewById(R.id.teacherLayout);
        whoAreYouRadioGroup = (RadioGroup) findViewById(R.id.whoAreYouRadioGroup);
        selectStandardRadioGroup = (RadioGroup) findViewById(R.id.selectStandardRadioGroup);
        groupSpinner = (Spinner) findViewById(R.id.groupSpinner);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        setSubjectRecyclerview = (RecyclerView) findViewById(R.id.subjectsRecyclerView);
        studentRadio = (RadioButton) findViewById(R.id.studentRadio);
        teacherRadio = (RadioButton) findViewById(R.id.teacherRadio);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font handling applies to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
