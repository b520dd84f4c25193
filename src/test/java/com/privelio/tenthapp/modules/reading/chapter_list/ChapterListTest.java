/*
 * Tests the Maths chapter list: lock icons, the key count, the search and doubts buttons, and
 * spending a key to unlock a chapter. With no keys left it tests the buy dialog's refer, subject
 * offer and chapter selection paths. A purchase ends with a payment answer the test chooses and an
 * acknowledgement to the server. After that the list reloads, and the tests check the locks and
 * the invoice in the user record. Dialogs are found with ShadowDialog.getLatestDialog, so each
 * helper reads the newest one right after the tap that opens it.
 */
package com.privelio.tenthapp.modules.reading.chapter_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.paytm.pgsdk.PaidPaytm;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.modules.activity.SearchActivity;
import com.privelio.tenthapp.modules.doubts.doubt_lists.DoubtListPerSubject;
import com.privelio.tenthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.tenthapp.modules.settings.ReferYourFriend;
import com.privelio.tenthapp.utils.DatabasePayment;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

    /**
     * The user record from logInNewUser; tests set its keys and read back its keys and invoices.
     */
    private JSONObject user;
    private ChapterList list;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        user = TestApp.logInNewUser();
    }

    @After
    public void tearDown() {
        // Resets static switches after each test, turning referral off and payments back to
        // unpaid, so one test's settings do not carry into the next.
        Utils.referral_concept_enabled = false;
        PaidPaytm.answerPaid(false);
    }

    // Maths (division 3): chapter 301 free, 302 and 303 locked, 15 each
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterList.class).putExtra("subjectDivisionId", "3")
                .putExtra("subjectId", "3").putExtra("subjectName", "Maths").putExtra("subjectCost", "79")
                .putExtra("subjectImageName", "maths").putExtra("from", "home");
        // Each call builds a fresh ChapterList into list, which row and the assertions use.
        list = Robolectric.buildActivity(ChapterList.class, intent).setup().get();
        TestApp.idleUntil(() -> recycler(list, R.id.chapterListRecyclerView).getAdapter() != null);
    }

    private static RecyclerView recycler(Object owner, int id) {
        // Finds the view in either a Dialog or an Activity, then lays it out so its rows exist.
        return TestApp.laidOut(owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id));
    }

    private View row(int pos) {
        return recycler(list, R.id.chapterListRecyclerView).getChildAt(pos);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Locked chapter -> confirm -> unlock_chapter answers "No keys to buy chapter" -> buy dialog
    private Dialog buyDialog() throws Exception {
        // Zero keys both in the server record and in preferences, so the unlock is refused and the
        // buy dialog opens.
        user.put("keys", 0);
        new SharedHelperModel(RuntimeEnvironment.getApplication()).setKeysCount("0");
        open();
        // Row 1 is locked chapter 302; tapping it first asks for confirmation.
        row(1).findViewById(R.id.readingMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        // The buy dialog is recognised by its refer button, because a confirm or loader dialog may
        // be the latest one in the meantime.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.referFriendButton) != null);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog offerDialog(Dialog buy) {
        buy.findViewById(R.id.buySubject).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer dialog fills in after a request, which shows as its offer layout turning
        // visible.
        TestApp.idleUntil(() -> offer.findViewById(R.id.offerLayout).getVisibility() == View.VISIBLE);
        return offer;
    }

    private void idleUntilReloaded() {
        // after the acknowledgement the adapter fetches chapter_v9 again behind its loader
        Dialog loader = ShadowDialog.getLatestDialog();
        TestApp.idleUntil(() -> !loader.isShowing());
    }

    @Test
    public void listsChaptersWithLocksKeysSearchAndDoubts() {
        open();
        // A new user starts with 2 keys, shown in the static keysText view.
        assertEquals("2 keys", ChapterList.keysText.getText().toString());
        assertEquals(3, recycler(list, R.id.chapterListRecyclerView).getAdapter().getItemCount());
        assertEquals("1", text(row(0), R.id.chapterNumberText));
        assertEquals("2 Study", text(row(0), R.id.countStudyText));
        // Row 0 is the free chapter with no lock, and row 1 is locked.
        assertEquals(View.GONE, row(0).findViewById(R.id.lockIcon).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.lockIcon).getVisibility());

        list.findViewById(R.id.searchButton).performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Both buttons forward subject id 3, and the doubts intent's from "subject" selects
        // DoubtListPerSubject's subject mode.
        assertEquals("3", search.getStringExtra("subjectId"));
        list.findViewById(R.id.doubtsButton).performClick();
        Intent doubts = shadowOf(list).getNextStartedActivity();
        assertEquals(DoubtListPerSubject.class.getName(), doubts.getComponent().getClassName());
        assertEquals("3", doubts.getStringExtra("subject_id"));
        assertEquals("subject", doubts.getStringExtra("from"));
    }

    @Test
    public void unlockWithKeySpendsItAndOpensBreadCrumbs() {
        open();
        row(1).findViewById(R.id.readingMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        // The unlock answers later; peeking waits for the started intent without removing it, so
        // it can be read below.
        TestApp.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(BreadCrumbs.class.getName(), next.getComponent().getClassName());
        assertEquals("302", next.getStringExtra("chapterId"));
        // Unlocking spends one key: 2 becomes 1 in the label, in preferences and in the server
        // record.
        assertEquals("1 keys", ChapterList.keysText.getText().toString());
        assertEquals("1", new SharedHelperModel(list).getKeysCount());
        assertEquals(1, user.optInt("keys"));
    }

    @Test
    public void noKeysShowsBuyDialogWithReferOnlyWhenReferralIsOn() throws Exception {
        Dialog buy = buyDialog();
        // With referral off, the buy dialog hides its refer button.
        assertEquals(View.GONE, buy.findViewById(R.id.referFriendButton).getVisibility());

        Utils.referral_concept_enabled = true;
        row(2).findViewById(R.id.readingMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        // The other locked chapter brings back the same buy dialog instance, now with referral on.
        TestApp.idleUntil(() -> buy.isShowing());
        buy.findViewById(R.id.referFriendButton).performClick();
        assertEquals(ReferYourFriend.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyChosenChaptersUnpaidAcknowledgesWithCsvMessageAndStaysLocked() throws Exception {
        Dialog offer = offerDialog(buyDialog());
        assertEquals("20% Offer Amount = Rs.64/-", text(offer.getWindow().getDecorView(), R.id.subjectOfferText));
        assertEquals("30% Offer Amount = Rs.221/-", text(offer.getWindow().getDecorView(), R.id.appOfferText));

        offer.findViewById(R.id.buyChapter).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        TextView total = select.findViewById(R.id.totalAmount);
        // Buying with nothing selected is refused with a toast.
        select.findViewById(R.id.buySubject).performClick();
        assertEquals("Please Select Chapters", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.selectAllLayout).performClick();
        assertEquals("Unselect All", ((TextView) select.findViewById(R.id.selectAllText)).getText().toString());
        // Select all ticks the two locked chapters at 15 each, so the total is 15 + 15 = 30.
        assertEquals("30", total.getText().toString());
        assertTrue(((CheckBox) recycler(select, R.id.recyclerViewChaptersList).getChildAt(2)
                .findViewById(R.id.chapterCheckbox)).isChecked());
        // A second tap unselects all, dropping the total to 0, and then only the third row is
        // picked, giving 15.
        select.findViewById(R.id.selectAllLayout).performClick();
        assertEquals("0", total.getText().toString());
        recycler(select, R.id.recyclerViewChaptersList).getChildAt(2).findViewById(R.id.chapterPaymentButton).performClick();
        assertEquals("15", total.getText().toString());

        // Unpaid, the payment ends as cancelled by the user; the acknowledgement is sent and the
        // list reloads.
        select.findViewById(R.id.buySubject).performClick();
        TestApp.idleUntil(() -> "Cancelled by user".equals(ShadowToast.getTextOfLatestToast()));
        idleUntilReloaded();

        JSONObject invoice = user.getJSONArray("invoices").getJSONObject(0);
        assertEquals("cancelled", invoice.getString("payment_status"));
        assertEquals("Cancelled by user", invoice.getString("reason"));
        assertEquals("15", invoice.getString("amount"));
        // the pending acknowledgement row was written (row 1) and removed on the server's answer
        DatabasePayment payments = new DatabasePayment(list);
        try (Cursor c = payments.getReadableDatabase().rawQuery(
                "SELECT (SELECT seq FROM sqlite_sequence WHERE name = 'payments'), (SELECT COUNT(*) FROM payments)", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(0, c.getInt(1));
        }
        payments.close();
        // The unpaid purchase leaves the third chapter locked.
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.lockIcon).getVisibility());
    }

    @Test
    public void buySubjectPaidUnlocksItsChapters() throws Exception {
        // Payments are answered as paid for this test only, and tearDown sets them back.
        PaidPaytm.answerPaid(true);
        Dialog offer = offerDialog(buyDialog());
        // Buying the whole subject unlocks both locked chapters, and the invoice records 64, the
        // amount in the offer dialog's subject text.
        offer.findViewById(R.id.subjectUnlockButton).performClick();
        TestApp.idleUntil(() -> "Txn Success".equals(ShadowToast.getTextOfLatestToast()));
        idleUntilReloaded();

        assertEquals(View.GONE, row(1).findViewById(R.id.lockIcon).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.lockIcon).getVisibility());
        assertEquals("64", user.getJSONArray("invoices").getJSONObject(0).getString("amount"));
    }
}
