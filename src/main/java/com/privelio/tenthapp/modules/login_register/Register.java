/*
 * Runs the registration screen for a student or teacher. onCreate binds the views, starts a server
 * request for the subject list and fills the gender spinner. The role radio group shows or hides
 * the teacher-only sections, and the subject list is shared with SubjectListRegisterAdapter, which
 * flips each entry's selected flag. On register, the name is checked and, for a teacher, the
 * chosen subject ids are collected. If a cropped profile picture exists it is uploaded first and
 * its URL is sent, otherwise "none" is sent. A successful signup stores the returned session
 * values in SharedHelperModel and opens ChooseMedium.
 */
package com.privelio.tenthapp.modules.login_register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.activity.ChooseMedium;
import com.privelio.tenthapp.utils.AWS.UploadCallBack;
import com.privelio.tenthapp.utils.AWS.UploadImage;
import com.privelio.tenthapp.utils.GetRealPath;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SelectedSubjectArray;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.language.BaseActivity;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Register extends BaseActivity implements Gota.OnRequestPermissionsBack {
    private static final String TAG = "Register";
    private CircleImageView profilePicture;
    private RelativeLayout imagePickButton;
    /**
     * Path of the cropped profile picture. It stays empty until a crop succeeds, and the register
     * button uses that emptiness to choose between posting directly and uploading first.
     */
    private String realPathUrl = "";
    /**
     * Holds the picked image while a storage permission request is pending, so onRequestBack can
     * start the crop afterwards.
     */
    private Uri pickedImageUri;
    private Spinner selectGender, groupSpinner;
    private EditText nameEdit, schoolEdit, districtEdit, referalCodeEdit, emailEdit;
    RadioGroup whoAreYouRadioGroup, selectStandardRadioGroup;
    Button registerButton;
    private SharedHelperModel sharedHelperModel;
    private RecyclerView setSubjectRecyclerview;
    private SubjectListRegisterAdapter setSubjectAdapter;
    /**
     * Shared with the adapter, which toggles isSelected on these same objects; the register
     * handler reads those flags back.
     */
    private List<Subjects> subjects;
    private LinearLayout teacherLayout, groupLayout;
    private JSONArray tenthSubjectJsonArray, twelthSubjectJsonArray;
    JSONArray selectedSubjects, newSelectedArray;
    String[] tenthGroupArray, twelthGroupArray;
    private FirebaseAnalytics mFirebaseAnalytics;
    InputFilter filter;
    int Count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setListener and getResponse, because both use the views and
        // sharedHelperModel it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(20000);
        subjects = new ArrayList<Subjects>();

        setListener();
        getResponse();

        // The order of this array is the spinner order, and the selected label is sent verbatim as
        // the gender parameter.
        String gender[] = {"Male", "Female"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, gender);
        selectGender.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setFilter() {
        nameEdit.setFilters(new InputFilter[]{filter});
        schoolEdit.setFilters(new InputFilter[]{filter});
        referalCodeEdit.setFilters(new InputFilter[]{filter});
        districtEdit.setFilters(new InputFilter[]{filter});
        // Keeps letters, digits and underscores, and keeps whitespace only after such a character
        // has been accepted. For example, typing " a b" into an empty field yields "a b" because
        // the leading space is dropped.
        filter = new InputFilter() {
            // Flag Set
            boolean canEnterSpace = false;

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // If any of the four fields is empty, the flag is cleared before the incoming
                // characters are scanned, so the next leading space is dropped.
                if (nameEdit.getText().toString().equals("")) {
                    canEnterSpace = false;
                }
                if (schoolEdit.getText().toString().equals("")) {
                    canEnterSpace = false;
                }
                if (referalCodeEdit.getText().toString().equals("")) {
                    canEnterSpace = false;
                }
                if (districtEdit.getText().toString().equals("")) {
                    canEnterSpace = false;
                }
                StringBuilder sb = new StringBuilder();
                // For every incoming character,
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Letters, digits and underscores are accepted
                    if (Character.isLetterOrDigit(c) || c == '_') {
                        sb.append(c);
                        canEnterSpace = true;

                    }
                    // If it's white space then we'll check if space
                    // can be entered or not.
                    if (Character.isWhitespace(c) && canEnterSpace) {
                        sb.append(c);

                    }
                }
                // Returning the rebuilt text replaces the whole inserted range, so rejected
                // characters simply disappear from the input.
                return sb.toString();
            }
        };
    }


    private void setListener() {

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the checked id to its child index to read the label. This assumes one role
                // is checked, and the lowercased label must read "student" or "teacher" to reach
                // either branch.
                int selectedId = whoAreYouRadioGroup.getCheckedRadioButtonId();
                View radioButton = whoAreYouRadioGroup.findViewById(selectedId);
                int idx = whoAreYouRadioGroup.indexOfChild(radioButton);
                String WhoAreYou = ((RadioButton) whoAreYouRadioGroup.getChildAt(idx)).getText().toString().toLowerCase();
                if (WhoAreYou.equals("student")) {
                    if (!(nameEdit.getText().toString().length() == 0)) {
                        // An empty path means no crop has succeeded, so signup is posted with
                        // "none" as the profile image.
                        if (realPathUrl.equalsIgnoreCase("")) {
                            volleyResponse("none", WhoAreYou);
                        } else {
                            uploadDp(WhoAreYou);
                        }
                    } else {
                        nameEdit.setError("Please fill the field");
                    }

                } else if (WhoAreYou.equals("teacher")) {
                    if (!(nameEdit.getText().toString().length() == 0)) {
                        // Rebuilt on every click so that deselected subjects drop out. For
                        // example, subjects with ids "3" (selected) and "5" (not selected) give
                        // [{"subject_id":"3"}], which volleyResponse sends as the subject
                        // parameter.
                        selectedSubjects = new JSONArray();
                        for (int i = 0; i < subjects.size(); i++) {
                            if (subjects.get(i).isSelected()) {
                                JSONObject subjectsObject = new JSONObject();
                                try {
                                    subjectsObject.put("subject_id", subjects.get(i).getSubjectId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                selectedSubjects.put(subjectsObject);
                            }
                        }
                        Log.e(TAG, "selectedSubjects: " + selectedSubjects);
                        // A teacher with no ticked subject gets a toast and nothing is posted.
                        if (selectedSubjects.length() == 0) {
                            Toast.makeText(Register.this, "Please Select Subjects", Toast.LENGTH_SHORT).show();

                        } else {
                            if (realPathUrl.equalsIgnoreCase("")) {
                                volleyResponse("none", "teacher");
                            } else {
                                uploadDp("teacher");
                            }
                        }
                    } else {
                        nameEdit.setError("Please fill the field");
                    }
                }

            }
        });

        imagePickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectImageClick(view);

            }
        });

        whoAreYouRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton checkRadioButton = (RadioButton) radioGroup.findViewById(i);
                boolean isChecked = checkRadioButton.isChecked();
                if (isChecked) {
                    Log.e(TAG, "onCheckedChanged: " + checkRadioButton.getText());
                } else {
                    Log.e(TAG, "onCheckedChanged: " + checkRadioButton.getText());
                }
                // Any label other than "student" shows both teacher sections.
                String who = checkRadioButton.getText().toString().toLowerCase();
                if (who.equals("student")) {
                    teacherLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                } else {
                    teacherLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    public void onSelectImageClick(View view) {
        // Opens the library's chooser; the result comes back in onActivityResult under
        // PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }

    private void getResponse() {

        // The loader is dismissed in both the success and the error callbacks.
        Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The server reports failure with an "error" field whose text is "true", and its
                // message is shown as a toast.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(Register.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();

                } else {
                    // Only the "tenth_subject" array is read. Each entry becomes an unselected
                    // Subjects built from its subject_name and subject_id.
                    tenthSubjectJsonArray = response.optJSONArray("tenth_subject");
                    // A fresh list replaces the one made in onCreate, and setSubjectsAdaper hands
                    // this new instance to a new adapter.
                    subjects = new ArrayList<Subjects>();
                    for (int i = 0; i < tenthSubjectJsonArray.length(); i++) {
                        Subjects subjectsObject = new Subjects(tenthSubjectJsonArray.optJSONObject(i).optString("subject_name"), tenthSubjectJsonArray.optJSONObject(i).optString("subject_id"), false);
                        subjects.add(subjectsObject);
                    }
                    setSubjectsAdaper();


                }

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(Register.this, error.toString(), Toast.LENGTH_SHORT).show();
            }

        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", "");
        mVolleyService.getDataVolley("POSTCALL", UrlHelper.getAllSubjects, headers);

    }

    private void setSubjectsAdaper() {
        // The adapter holds this same list object, so its toggles are what the register handler
        // later reads.
        setSubjectAdapter = new SubjectListRegisterAdapter(Register.this, subjects);
        setSubjectRecyclerview.setLayoutManager(new LinearLayoutManager(Register.this, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so that the list scrolls with the page instead of on its own.
        setSubjectRecyclerview.setHasFixedSize(true);
        setSubjectRecyclerview.setNestedScrollingEnabled(false);
        setSubjectRecyclerview.setAdapter(setSubjectAdapter);

    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When reading the picked URI needs storage permission, the crop step waits for the grant
        // (onRequestBack).
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                pickedImageUri = imageUri;
                setPermission();
            } else {
                startCropImageActivity(imageUri);
            }
        }

        // Once the crop activity has finished, a successful result is resolved to a file path for
        // the upload and the preview.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // A non-empty path from here on sends the register button down the uploadDp path.
                realPathUrl = GetRealPath.getRealPathFromUri(this, result.getUri());
                Glide.with(this).load(realPathUrl).into(profilePicture);
                Log.d(TAG, "onActivityResult: " + realPathUrl);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Crops to a square (10:10) with the guidelines hidden and multi-touch enabled; the result
        // arrives under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.OFF)
                .setMultiTouchEnabled(true)
                .setAspectRatio(10, 10)
                .start(this);
    }

    private void setPermission() {
        // Request id 1 is passed along, but onRequestBack does not look at the request code.
        new Gota.Builder(this)
                .withPermissions(Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .requestId(1)
                .setListener(this)
                .check();
    }

    @Override
    public void onRequestBack(int requestCode, @NonNull GotaResponse response) {
        // The SMS grant is read and then discarded; a granted storage permission crops the picked
        // image that waited for it.
        response.isGranted(Manifest.permission.READ_SMS);
        if (response.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startCropImageActivity(pickedImageUri);
        }

    }


    /**
     * type is only forwarded to volleyResponse. The loader is dismissed before signup starts,
     * and that call shows its own loader.
     */
    public void uploadDp(String type) {
        Dialog loaderDialog = LoaderDialog.showLoader(this);
        // On a true status the returned URL becomes profile_image in the signup call. On failure
        // the loader closes, a toast is shown and no signup is posted.
        UploadImage.uploadFile(this, new File(realPathUrl), new UploadCallBack() {
            @Override
            public void result(boolean status, String url) {
                if (status) {
                    Log.e(TAG, "result: " + url);
                    loaderDialog.dismiss();
                    volleyResponse(url, type);
                } else {
                    loaderDialog.dismiss();
                    Toast.makeText(Register.this, "Failed to Upload Profile Picture", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds and posts the signup form. dpFilePath is "none" or the uploaded URL, and type decides
     * whether the teacher fields are added.
     */
    private void volleyResponse(String dpFilePath, String type) {
        int selectedId = whoAreYouRadioGroup.getCheckedRadioButtonId();
        View radioButton = whoAreYouRadioGroup.findViewById(selectedId);
        int idx = whoAreYouRadioGroup.indexOfChild(radioButton);
        // The "type" parameter comes from the radio label again rather than from the type
        // argument. This throws if nothing is checked.
        String selectedButtonText = ((RadioButton) whoAreYouRadioGroup.getChildAt(idx)).getText().toString();
        Dialog loaderDialog = LoaderDialog.showLoader(this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                if (response.optString("error").equals("true")) {
                    Toast.makeText(Register.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();

                } else {
                    // The token is stored with a "Bearer " prefix already attached.
                    sharedHelperModel.setAccessToken("Bearer " + response.optString("access_token"));
                    sharedHelperModel.setKeysCount(response.optString("keys_no"));
                    sharedHelperModel.setUserReferalCode(response.optString("referral_code"));
                    sharedHelperModel.setReferalCodeStatus(response.optString("referral_code_status"));
                    // Marks the user as logged in with "1", and the role stored is the one the
                    // server returns, not the radio label.
                    sharedHelperModel.setLoginStatus("1");
                    sharedHelperModel.setLoginStudentOrTeacher(response.optString("type"));
                    // ChooseMedium is started without finishing this activity.
                    Intent mediumIntent = new Intent(Register.this, ChooseMedium.class);
                    startActivity(mediumIntent);
                }

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(Register.this, error, Toast.LENGTH_SHORT).show();
            }

        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, this);
        HashMap<String, String> params = new HashMap<String, String>();
        // The mobile number and OTP come from SharedHelperModel rather than from this screen.
        params.put("mobile_no", sharedHelperModel.getMobileNumber());
        params.put("otp", sharedHelperModel.getOtp());
        params.put("name", nameEdit.getText().toString().trim());
        params.put("gender", selectGender.getSelectedItem().toString().trim());
        params.put("type", selectedButtonText.toLowerCase());
        // Teacher-only fields: standard_teacher is fixed at "10", and subject is the JSON text of
        // selectedSubjects built by the register click handler.
        if (type.equals("teacher")) {
            params.put("standard_teacher", "10");
            params.put("subject", selectedSubjects.toString());
        }
        params.put("school", schoolEdit.getText().toString().trim());
        params.put("district", districtEdit.getText().toString().trim());
        params.put("referral_code", referalCodeEdit.getText().toString().trim());
        params.put("device_id", sharedHelperModel.getDeviceToken());
        params.put("email", emailEdit.getText().toString().trim());
        // The student standard comes from a string resource, not from selectStandardRadioGroup.
        params.put("standard", getResources().getString(R.string.standard));
        params.put("profile_image", dpFilePath);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", "");
        Log.e(TAG, "volleyResponse: " + params);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.singup, params, headers);
    }

    private void initViews() {
        registerButton = findViewById(R.id.registerButton);
        selectGender = findViewById(R.id.genderSpinner);
        nameEdit = findViewById(R.id.nameEdit);
        schoolEdit = findViewById(R.id.schoolEdit);
        referalCodeEdit = findViewById(R.id.referalCodeEdit);
        districtEdit = findViewById(R.id.districtEdit);
        // The helper is created here, so it is ready before any callback in this activity reads or
        // writes it.
        sharedHelperModel = new SharedHelperModel(this);
        imagePickButton = findViewById(R.id.imagePickButton);
        profilePicture = findViewById(R.id.profilePicture);
        whoAreYouRadioGroup = findViewById(R.id.whoAreYouRadioGroup);
        teacherLayout = findViewById(R.id.teacherLayout);
        selectStandardRadioGroup = findViewById(R.id.selectStandardRadioGroup);
        groupLayout = findViewById(R.id.groupLayout);
        groupSpinner = findViewById(R.id.groupSpinner);
        emailEdit = findViewById(R.id.emailEdit);
        setSubjectRecyclerview = findViewById(R.id.subjectsRecyclerView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // EventBus throws if the same subscriber is registered twice, which happens when
            // onStart runs again before onDestroy; the catch only prints that.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Called when a SelectedSubjectArray event is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectedSubjectArray event) {
        Log.e(TAG, "onMessageEvent:" + event.getSelectedArray());
        // The posted array is kept in newSelectedArray, separate from selectedSubjects, which is
        // what the signup request sends.
        newSelectedArray = event.getSelectedArray();

    }

    /**
     * One subject row, with the id that is sent to the server and a mutable selection flag toggled
     * by the adapter. It is an inner class, so instances are created from within a Register
     * instance, as getResponse does.
     */
    public class Subjects {
        private String subjectName;
        private String subjectId;
        private boolean isSelected;

        public String getSubjectName() {
            return subjectName;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public Subjects(String subjectName, String subjectId, boolean isSelected) {
            this.subjectName = subjectName;
            this.isSelected = isSelected;
            this.subjectId = subjectId;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
