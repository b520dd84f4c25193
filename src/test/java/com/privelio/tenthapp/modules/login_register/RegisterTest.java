/*
 * Tests the registration screen for a fresh number that has already requested an OTP. setUp waits
 * until the subject list's adapter is set, since the subjects load after a request. signUp taps
 * register and checks the outcome common to every sign-up: ChooseMedium opens, a bearer token and
 * key count "2" are stored, and login status is "1". It then returns the server's user record for
 * the mobile, which each test checks for role, subjects or profile image.
 */
package com.privelio.tenthapp.modules.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.modules.activity.ChooseMedium;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private SharedHelperModel prefs;
    private String mobile;
    private Register screen;

    @Before
    public void setUp() {
        TestApp.setUp();
        prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());
        mobile = TestApp.newMobile();
        // Requesting an OTP stores the mobile number in preferences, as a real sign-up would
        // before reaching this screen.
        TestApp.requestOtp(mobile);
        screen = Robolectric.buildActivity(Register.class).setup().get();
        RecyclerView subjects = screen.findViewById(R.id.subjectsRecyclerView);
        TestApp.idleUntil(() -> subjects.getAdapter() != null);
    }

    private JSONObject signUp() {
        screen.findViewById(R.id.registerButton).performClick();
        assertEquals(ChooseMedium.class.getName(), TestApp.nextStarted(screen).getComponent().getClassName());
        assertTrue(prefs.getAccessToken().startsWith("Bearer "));
        assertEquals("2", prefs.getKeysCount());
        assertEquals("1", prefs.getLoginStatus());
        // The record sits at users.<mobile> in TestApp.server's data; optJSONObject yields null if
        // either level is missing.
        return TestApp.server.data.optJSONObject("users").optJSONObject(mobile);
    }

    @Test
    public void studentSignsUpAndChoosesMedium() {
        ((EditText) screen.findViewById(R.id.nameEdit)).setText("Arun");
        JSONObject user = signUp();
        assertEquals("student", user.optString("type"));
        // With no picture picked, "none" is sent as the profile image.
        assertEquals("none", user.optString("profile_image"));
    }

    @Test
    public void emptyNameGetsFieldError() {
        screen.findViewById(R.id.registerButton).performClick();
        // An empty name is refused in the field and no activity starts.
        assertEquals("Please fill the field", ((EditText) screen.findViewById(R.id.nameEdit)).getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void teacherMustTickASubject() {
        ((EditText) screen.findViewById(R.id.nameEdit)).setText("Meena");
        screen.findViewById(R.id.teacherRadio).performClick();
        screen.findViewById(R.id.registerButton).performClick();
        // A teacher with no subject ticked gets a toast and stays on the screen.
        assertEquals("Please Select Subjects", ShadowToast.getTextOfLatestToast());
        RecyclerView subjects = screen.findViewById(R.id.subjectsRecyclerView);
        // Laying out the list makes the holders at positions 1 and 2 available for the two taps.
        subjects.measure(0, 0);
        subjects.layout(0, 0, 1000, 2000);
        View english = subjects.findViewHolderForAdapterPosition(1).itemView;
        View maths = subjects.findViewHolderForAdapterPosition(2).itemView;
        english.performClick();
        // a tap before the rebind has laid the rows out again is ignored
        maths.performClick();
        // Only the first tap took effect, so the teacher is saved with a single subject id.
        JSONObject user = signUp();
        assertEquals("teacher", user.optString("type"));
        assertEquals("[\"2\"]", user.optJSONArray("subject").toString());
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndSentAsProfileImage() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 40 by 20 PNG into the cache directory for the picker result to point at.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // storage not granted yet: the crop waits for the grant at the prompt
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.imagePickButton).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Hands back the picked file's URI as the picker result; with storage denied, the screen
        // asks for the permission before cropping.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        // Granting at the prompt lets the screen start the crop activity.
        TestApp.grantStorageAtPrompt(screen);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The cropper is only created, and its result code and intent are read from its shadow and
        // handed back to Register as the crop result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ((EditText) screen.findViewById(R.id.nameEdit)).setText("Kavin");
        JSONObject user = signUp();
        // Instead of "none", the profile image sent on sign-up is the URL of the uploaded picture,
        // a .jpg under the upload bucket.
        assertTrue(user.optString("profile_image"),
                user.optString("profile_image").matches("https://s3\\.ap-south-1\\.amazonaws\\.com/example-user-bucket/.+\\.jpg"));
    }
}
