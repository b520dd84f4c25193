/*
 * Backs the chapter picker of a payment dialog, keeping the chapter array and its running cost in
 * static fields that other classes read. The constructor stores the array and totals it at once.
 * Each row tap flips that chapter's selection flag, recomputes the total, pushes it into
 * ChapterListAdapter's total view and redraws only that row.
 */
package com.privelio.tenthapp.modules.reading.chapter_list;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chapters of the select-chapter payment dialog. A tap toggles a chapter's "isSelected"; the
 * static cost (sum of the selected locked chapters' cost, as "Select All" counts it) is shown in
 * ChapterListAdapter.totalAmount. ChapterListAdapter reads jsonArray and cost to pay.
 */
public class ChapterLIstPaymentAdapter extends RecyclerView.Adapter<ChapterLIstPaymentAdapter.ViewHolder> {

    private static final String TAG = ChapterLIstPaymentAdapter.class.getSimpleName();
    /**
     * Static and shared: each new adapter replaces it, and the tap handler, selectedCost and any
     * reader of this field all see whichever array was stored last.
     */
    public static JSONArray jsonArray;
    /**
     * Kept in step with jsonArray by selectedCost; stays 0 until an adapter is built.
     */
    public static int cost = 0;
    public Context context;

    public ChapterLIstPaymentAdapter(Context context, JSONArray list_chapter) {
        this.context = context;
        // Must be stored before selectedCost runs, since that method reads the static field rather
        // than the constructor argument.
        jsonArray = list_chapter;
        cost = selectedCost();
    }

    // Only locked chapters are bought, so only they count
    private static int selectedCost() {
        int sum = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            // The flag must be exactly the string "true", but the status matches "lock" in any
            // case. Example: chapters {selected, lock, cost 20}, {selected, unlocked, 30} and
            // {unselected, lock, 15} give a sum of 20.
            if (jsonArray.optJSONObject(i).optString("isSelected").equals("true")
                    && jsonArray.optJSONObject(i).optString("chapter_status").equalsIgnoreCase("lock")) {
                // optInt yields 0 for a missing or non-numeric cost, so such a chapter adds
                // nothing.
                sum += jsonArray.optJSONObject(i).optInt("cost");
            }
        }
        return sum;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_list_payment_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The flags overload of Html.fromHtml exists from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapter_name"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapter_name")));
        }
        if (jsonArray.optJSONObject(position).optString("chapter_status").equalsIgnoreCase("lock")) {
            // The cost string is shown as sent, not as the parsed number that selectedCost sums.
            holder.chapterCostText.setText("Rs. " + jsonArray.optJSONObject(position).optString("cost"));
        } else {
            holder.chapterCostText.setText(context.getResources().getString(R.string.reading_unlocked));
        }
        holder.chapterCheckbox.setChecked(jsonArray.optJSONObject(position).optString("isSelected").equals("true"));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout chapterPaymentButton;
        public TextView chapterNameText, chapterCostText;
        public CheckBox chapterCheckbox;

        public ViewHolder(View itemView) {
            super(itemView);
            chapterPaymentButton = itemView.findViewById(R.id.chapterPaymentButton);
            chapterNameText = itemView.findViewById(R.id.chapterNameText);
            chapterCostText = itemView.findViewById(R.id.chapterCostText);
            chapterCheckbox = itemView.findViewById(R.id.chapterCheckbox);
            chapterPaymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject chapter = jsonArray.optJSONObject(getAdapterPosition());
                    try {
                        // Any value other than "true", including a missing flag, becomes "true",
                        // so the next bind and selectedCost see the new state.
                        chapter.put("isSelected", chapter.optString("isSelected").equals("true") ? "false" : "true");
                    } catch (JSONException e) {
                        Log.e(TAG, "onClick: " + e.getMessage());
                    }
                    // Recomputed over the whole array rather than adjusted by this chapter's cost,
                    // so unlocked chapters stay out of the total however they are toggled.
                    cost = selectedCost();
                    ChapterListAdapter.totalAmount.setText(String.valueOf(cost));
                    // Rebinding the row sets the checkbox from the flag just written.
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
