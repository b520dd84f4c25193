/*
 * Binds a list of invoice objects to rows, one per array element, formatting the transaction id,
 * type and amount through string resources and showing status and creation time as received.
 */
package com.privelio.tenthapp.modules.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privelio.tenthapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per invoice of user_invoice's "details": transaction id, type, amount, status and date.
 */
public class PaymentDetailsAdapter extends RecyclerView.Adapter<PaymentDetailsAdapter.ViewHolder> {

    public Context context;
    /**
     * Held by reference; getItemCount follows its current length.
     */
    public JSONArray details;

    public PaymentDetailsAdapter(Context context, JSONArray details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.payment_details_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Each field is read with optString, so a missing key shows as an empty value rather than
        // failing.
        JSONObject invoice = details.optJSONObject(position);
        // Each label comes from a format resource that takes one argument, so the wording can
        // change without touching this code.
        viewHolder.transIdText.setText(context.getString(R.string.payment_row_trans_id, invoice.optString("trans_id")));
        viewHolder.typeText.setText(context.getString(R.string.payment_row_type, invoice.optString("type")));
        viewHolder.amountText.setText(context.getString(R.string.payment_row_amount, invoice.optString("amount")));
        // Status and date are shown exactly as sent, with no label or date formatting.
        viewHolder.paymentStatusText.setText(invoice.optString("payment_status"));
        viewHolder.createdAtText.setText(invoice.optString("created_at"));
    }

    @Override
    public int getItemCount() {
        return details.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView transIdText, typeText, amountText, paymentStatusText, createdAtText;

        public ViewHolder(View itemView) {
            super(itemView);
            transIdText = itemView.findViewById(R.id.transIdText);
            typeText = itemView.findViewById(R.id.typeText);
            amountText = itemView.findViewById(R.id.amountText);
            paymentStatusText = itemView.findViewById(R.id.paymentStatusText);
            createdAtText = itemView.findViewById(R.id.createdAtText);
        }
    }
}
