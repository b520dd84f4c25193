/*
 * Swaps the static PaytmPGService.service between a plain instance and a subclass whose
 * startPaymentTransaction reports a successful transaction.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Tests only: makes the Paytm stand-in answer paid (RESPCODE 01) until answerPaid(false). */
public final class PaidPaytm {
    public static void answerPaid(boolean paid) {
        PaytmPGService.service = !paid ? new PaytmPGService() : new PaytmPGService() {
            @Override
            public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAll,
                                                final PaytmPaymentTransactionCallback callback) {
                final Bundle response = new Bundle();
                // Echoes the ORDER_ID of the service's order so the reply matches the payment that
                // was started.
                response.putString("ORDERID", order.params.get("ORDER_ID"));
                response.putString("STATUS", "TXN_SUCCESS");
                response.putString("RESPCODE", "01");
                // Posted to the main looper, so the callback runs only after
                // startPaymentTransaction returns and the test idles that looper.
                new Handler(Looper.getMainLooper()).post(() -> callback.onTransactionResponse(response));
            }
        };
    }
}
