/*
 * Tests the mobile number login screen. A ten-digit number is stored, saved to the local numbers
 * database and gets an OTP, while a short one is refused in the field. Saved numbers appear in a
 * dialog, where a tap requests an OTP and the delete button removes them. setUp grants permissions
 * and opens the preferences and the saved-number database that the assertions read.
 */
package com.privelio.tenthapp.modules.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.utils.DatabaseHelper;
import com.privelio.tenthapp.utils.SharedHelperModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileNumberLoginTest {
    private SharedHelperModel prefs;
    private DatabaseHelper saved;

    @Before
    public void setUp() {
        TestApp.setUp();
        TestApp.grantPermissions();
        prefs = new SharedHelperModel(RuntimeEnvironment.getApplication());
        saved = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tenDigitsAreStoredSavedAndGetAnOtp() {
        String mobile = TestApp.newMobile();
        // requestOtp returns the intent that opens Enter_Otp; a typed number leaves newUser at
        // "0".
        Intent next = TestApp.requestOtp(mobile);
        assertEquals(Enter_Otp.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("mobileNumber"));
        assertEquals(mobile, prefs.getMobileNumber());
        assertEquals(5, prefs.getOtp().length());
        assertEquals("0", prefs.getNewUser());
        // The database starts empty, so one row means the typed number was saved once.
        assertEquals(1, saved.getAllData().getCount());
    }

    @Test
    public void shortNumberGetsFieldErrorAndNoRequest() {
        MobileNumberLogin screen = Robolectric.buildActivity(MobileNumberLogin.class).setup().get();
        EditText edit = screen.findViewById(R.id.mobileNumberEdit);
        edit.setText("98765");
        screen.findViewById(R.id.sendOtpButton).performClick();
        // A second of idle time in which a wrongly sent request could have started the next screen
        // or stored the number.
        TestApp.idleFor(1000);
        assertEquals("Enter valid Mobile Number", edit.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", prefs.getMobileNumber());
    }

    @Test
    public void savedNumbersDialogRequestsOtpOnTapAndDeletes() {
        saved.insertData("9876543210");
        saved.insertData(TestApp.newMobile());
        MobileNumberLogin screen = Robolectric.buildActivity(MobileNumberLogin.class).setup().get();
        // The dialog is a static field of MobileNumberLogin and opens on create because saved
        // numbers exist.
        assertTrue(MobileNumberLogin.mobileNumberDialog.isShowing());
        RecyclerView list = MobileNumberLogin.mobileNumberDialog.findViewById(R.id.recyclerViewMobileNumber);
        // Without measuring and laying out the list, findViewHolderForAdapterPosition finds no
        // holders.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mobileNumberLayout).performClick();
        assertEquals("9876543210", TestApp.nextStarted(screen).getStringExtra("mobileNumber"));
        // A number chosen from the dialog sets newUser to "1", unlike a typed one.
        assertEquals("1", prefs.getNewUser());
        assertEquals(5, prefs.getOtp().length());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteNumberButton).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, saved.getAllData().getCount());
        // Deleting shifts positions, so the list is laid out again before position 0 is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteNumberButton).performClick();
        assertEquals(0, saved.getAllData().getCount());
        // Deleting the last saved number also closes the dialog.
        assertFalse(MobileNumberLogin.mobileNumberDialog.isShowing());
    }
}
