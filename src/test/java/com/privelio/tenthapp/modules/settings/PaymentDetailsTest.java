/*
 * Checks the invoice list screen against invoices written straight into the user record before the
 * screen opens. With two invoices, the list must show them newest first with labelled transaction
 * and amount text, hide the empty label and carry an ad banner. With none, the empty label shows
 * and a toast says so.
 */
package com.privelio.tenthapp.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.InMobiBanner;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentDetailsTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void listsTheUsersInvoices() throws Exception {
        String mobile = TestApp.signUpNewUser("type=student&name=Asha");
        // The invoices are put into the record before the activity is built, so its first load
        // sees them; the older invoice comes first in the array.
        TestApp.user(mobile).put("invoices", new JSONArray()
                .put(new JSONObject().put("invoice_id", "1").put("trans_id", "ORD1").put("type", "chapter")
                        .put("amount", "10").put("payment_status", "failure").put("created_at", "2019-01-02 10:00:00"))
                .put(new JSONObject().put("invoice_id", "2").put("trans_id", "ORD2").put("type", "app")
                        .put("amount", "99").put("payment_status", "success").put("created_at", "2019-01-03 10:00:00")));
        PaymentDetails screen = Robolectric.buildActivity(PaymentDetails.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerviewPayments);
        // The adapter is null until the invoices arrive, and the list needs a manual measure and
        // layout before getChildAt returns rows.
        TestApp.idleUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 holds invoice 2, the later created_at, so the screen shows the invoices in the
        // opposite order to the array.
        View newest = list.getChildAt(0);
        assertEquals("Transaction ID: ORD2", ((TextView) newest.findViewById(R.id.transIdText)).getText().toString());
        assertEquals("Amount: Rs. 99", ((TextView) newest.findViewById(R.id.amountText)).getText().toString());
        // The payment status appears as stored, without a label, unlike the transaction ID and
        // amount.
        assertEquals("success", ((TextView) newest.findViewById(R.id.paymentStatusText)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.noPaymentList).getVisibility());
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_container)).getChildAt(0) instanceof InMobiBanner);
    }

    @Test
    public void noInvoicesShowsTheEmptyText() throws Exception {
        TestApp.signUpNewUser("type=student&name=Asha");
        PaymentDetails screen = Robolectric.buildActivity(PaymentDetails.class).setup().get();
        // The empty label only becomes visible once the empty load has returned, so the test waits
        // for it before reading the toast.
        TestApp.idleUntil(() -> screen.findViewById(R.id.noPaymentList).getVisibility() == View.VISIBLE);
        assertEquals("No Invoice List.", ShadowToast.getTextOfLatestToast());
    }
}
