/*
 * Exercises the profile screen for student and teacher accounts. Each test signs up a user through
 * TestApp, then open builds MyProfile and waits until the name field is filled, the sign that the
 * profile has loaded. Updates are triggered through the update button. They are judged by the
 * toast, whether the screen finishes, the shared preferences and the user record that TestApp.user
 * returns. The picture tests chain pick and crop, feeding the results of the gallery and cropper
 * activities back into the profile screen before the update uploads the cropped file.
 */
package com.privelio.tenthapp.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.inmobi.ads.InMobiBanner;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    /**
     * Sign-up form for a student with every field the profile shows, so the screen starts from a
     * filled-in profile and each check changes only what it needs.
     */
    private static final String STUDENT = "type=student&name=Asha&gender=Female&school=GHS Salem&district=Salem";

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    private MyProfile open() {
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        // Returns only after the profile has loaded; while the name field is still empty the
        // fields have not been filled from the server yet.
        TestApp.idleUntil(() -> text(profile, R.id.nameEdit).length() > 0);
        return profile;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void update(MyProfile profile) {
        profile.findViewById(R.id.updateButton).performClick();
    }

    @Test
    public void newStudentProfileIsShownAndUpdatedForAKey() throws Exception {
        String mobile = TestApp.signUpNewUser(STUDENT);
        MyProfile profile = open();

        assertEquals("GHS Salem", text(profile, R.id.schoolEdit));
        assertEquals("Salem", text(profile, R.id.districtEdit));
        assertEquals("Female", ((Spinner) profile.findViewById(R.id.selectGender)).getSelectedItem());
        assertTrue(((RadioButton) profile.findViewById(R.id.studentRadio)).isChecked());
        assertEquals(View.GONE, profile.findViewById(R.id.teacherLayout).getVisibility());
        // A student whose profile is not yet complete sees the key offer on the button and labels;
        // the teacher test below sets profile_status to 1 first and sees Submit with the offer
        // hidden.
        assertEquals("Update and get a key", text(profile, R.id.updateButton));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.enterForFreekey1).getVisibility());
        assertEquals("Fill this to get a free key", text(profile, R.id.enterForFreekey2));
        assertTrue(((ViewGroup) profile.findViewById(R.id.ad_container)).getChildAt(0) instanceof InMobiBanner);

        ((EditText) profile.findViewById(R.id.nameEdit)).setText("Asha K");
        update(profile);
        TestApp.idleUntil(profile::isFinishing);

        assertEquals("Profile updated, you got a key", ShadowToast.getTextOfLatestToast());
        SharedHelperModel prefs = new SharedHelperModel(profile);
        assertEquals("3", prefs.getKeysCount());
        assertEquals("student", prefs.getLoginStudentOrTeacher());
        assertEquals("Asha K", TestApp.user(mobile).optString("name"));
        // The update marks the profile complete with profile_status "1", the same value the
        // teacher test sets by hand to get the completed layout.
        assertEquals("1", TestApp.user(mobile).optString("profile_status"));
    }

    @Test
    public void updateAsksForNameThenSchoolThenDistrict() throws Exception {
        TestApp.signUpNewUser(STUDENT);
        MyProfile profile = open();
        EditText name = profile.findViewById(R.id.nameEdit);
        EditText school = profile.findViewById(R.id.schoolEdit);
        EditText district = profile.findViewById(R.id.districtEdit);
        // The name is a single space, so the check must trim; school and district are empty, so
        // all three fields would fail and the order of the errors shows.
        name.setText(" ");
        school.setText("");
        district.setText("");

        // Each click flags only the first failing field: the next field has no error until the
        // earlier one is filled and the button is clicked again.
        update(profile);
        assertEquals("Please fill the field", String.valueOf(name.getError()));
        assertNull(school.getError());
        name.setText("Asha");
        update(profile);
        assertEquals("Please fill the field", String.valueOf(school.getError()));
        assertNull(district.getError());
        school.setText("GHS");
        update(profile);
        assertEquals("Please fill the field", String.valueOf(district.getError()));
        // No request may start while a field is still empty, so after the wait the screen must
        // still be open.
        TestApp.idleFor(500);
        assertFalse(profile.isFinishing());
    }

    @Test
    public void teacherSeesTickedSubjectsAndMustKeepOne() throws Exception {
        // The teacher's subjects go in as a JSON array string; subject_id 3 is the one the list
        // should show ticked.
        String mobile = TestApp.signUpNewUser("type=teacher&name=Ravi&gender=Male&school=GHS&district=Salem"
                + "&subject=[{\"subject_id\":\"3\"}]");
        TestApp.user(mobile).put("profile_status", "1");
        MyProfile profile = open();

        assertTrue(((RadioButton) profile.findViewById(R.id.teacherRadio)).isChecked());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.teacherLayout).getVisibility());
        assertEquals("Submit", text(profile, R.id.updateButton));
        assertEquals(View.GONE, profile.findViewById(R.id.enterForFreekey1).getVisibility());
        RecyclerView list = profile.findViewById(R.id.subjectsRecyclerView);
        layout(list);
        // Five subjects are listed, and here each id is one more than the row position: row 2 is
        // Maths with id 3, and row 1 is later sent as "2".
        assertEquals(5, list.getAdapter().getItemCount());
        View maths = list.getChildAt(2);
        assertEquals("Maths", ((TextView) maths.findViewById(R.id.subjectName)).getText().toString());
        assertTrue(((CheckBox) maths.findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());

        // Clicking the row's clickSubject view toggles its box; unticking Maths leaves none
        // ticked, so the update is refused with a toast and the screen stays open.
        maths.findViewById(R.id.clickSubject).performClick();
        layout(list);
        update(profile);
        assertEquals("Please Select Subjects", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());

        list.getChildAt(1).findViewById(R.id.clickSubject).performClick();
        layout(list);
        update(profile);
        TestApp.idleUntil(profile::isFinishing);
        // Only the newly ticked subject remains, sent as an array of id strings.
        assertEquals("[\"2\"]", TestApp.user(mobile).optJSONArray("subject").toString());
        assertEquals("teacher", new SharedHelperModel(profile).getLoginStudentOrTeacher());
    }

    /**
     * getChildAt returns rows only after a measure and layout pass, so the list gets one by hand,
     * with a 1000 by 2000 area tall enough for the rows the tests read.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    private static File photo() throws Exception {
        // Writes a real 60 by 40 PNG into the cache directory so the picker result points at a
        // file the cropper can decode.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    private static void pick(MyProfile profile, File photo) {
        profile.findViewById(R.id.imagePickButton).performClick();
        // The picker is started for a result; its intent is taken from the shadow and answered
        // with RESULT_OK and the file's Uri, as a gallery app would return it.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static CropImageActivity crop(MyProfile profile) {
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Only create is run on the cropper; its result code and intent are handed back to the
        // profile screen, which then holds the cropped file for the update.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return cropper;
    }

    @Test
    public void newPictureIsCroppedUploadedAndSaved() throws Exception {
        String mobile = TestApp.signUpNewUser(STUDENT);
        // Storage permission is granted up front here, so the pick goes straight on to cropping;
        // the next test instead grants it at the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = photo();
        MyProfile profile = open();

        pick(profile, photo);
        CropImageActivity cropper = crop(profile);

        update(profile);
        TestApp.idleUntil(profile::isFinishing);
        // The stored picture URL ends with the cropped file's name taken from the cropper's result
        // Uri, and the upload is written under the files directory in the bucket's folder.
        String cropped = new File(shadowOf(cropper).getResultIntent().getData().getPath()).getName();
        assertEquals("https://s3.ap-south-1.amazonaws.com/example-user-bucket/" + cropped,
                TestApp.user(mobile).optString("profile_image"));
        File uploaded = new File(profile.getFilesDir(), "s3/example-user-bucket/" + cropped);
        assertTrue(uploaded.length() > 0);
    }

    @Test
    public void pictureWaitingForStorageIsCroppedOnGrantAndAFailedUploadIsSaid() throws Exception {
        TestApp.signUpNewUser(STUDENT);
        File photo = photo();
        MyProfile profile = open();
        pick(profile, photo);
        // Without the permission the picked image waits; granting it at the prompt is what lets
        // cropping go ahead.
        TestApp.grantStorageAtPrompt(profile);
        crop(profile);

        // a file where the bucket's folder should be: the upload fails
        System.setProperty("tenthapp.s3Dir", photo.getPath());
        // The property is cleared in finally so later tests upload to the normal folder even if an
        // assertion fails.
        try {
            update(profile);
            Dialog loader = ShadowDialog.getLatestDialog();
            // The loader dialog is taken right after the click; its closing marks the end of the
            // failed upload attempt.
            TestApp.idleUntil(() -> !loader.isShowing());
        } finally {
            System.clearProperty("tenthapp.s3Dir");
        }
        assertEquals("Failed to Upload Profile Picture", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void networkFailureOffersRetry() throws Exception {
        TestApp.signUpNewUser(STUDENT);
        String url = UrlHelper.getProfile;
        // Set before the screen is built, so the very first profile load fails and the retry
        // dialog appears.
        UrlHelper.getProfile = "http://127.0.0.1:1/api/view_profile_v8";
        MyProfile profile;
        Dialog retry;
        try {
            profile = Robolectric.buildActivity(MyProfile.class).setup().get();
            TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.retryButton) != null);
            retry = ShadowDialog.getLatestDialog();
            assertTrue(retry.isShowing());
        } finally {
            // Restored before retry is clicked so the second load reaches the working endpoint.
            UrlHelper.getProfile = url;
        }
        ((Button) retry.findViewById(R.id.retryButton)).performClick();
        // Success shows as the name field filling with the signed-up name, by which time the retry
        // dialog must be gone.
        TestApp.idleUntil(() -> text(profile, R.id.nameEdit).equals("Asha"));
        assertFalse(retry.isShowing());
    }
}
