/*
 * Shows the subjects with a checkbox each and lets the user toggle them. The selection lives only
 * in the array's "isSelected" strings, not in the checkboxes. The array is a static field, so a
 * later reader sees the toggles made through the most recently built adapter.
 */
package com.privelio.tenthapp.modules.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONArray;

/**
 * The profile's subject list ({subject_id, subject_name, isSelected}). A tap toggles the item's
 * "isSelected" string in the static jsonArray, which MyProfile reads back when saving.
 */
public class SubjectListProfileAdapter extends RecyclerView.Adapter<SubjectListProfileAdapter.ViewHolder> {

    private static final String TAG = "SubjectListProfileAdapter";
    /**
     * Each new adapter replaces this reference; the caller's array is stored, not copied, so
     * toggles also change the caller's objects.
     */
    public static JSONArray jsonArray;
    public Context context;

    public SubjectListProfileAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        SubjectListProfileAdapter.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_list_profile_recyclerview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.subjectName.setText(jsonArray.optJSONObject(position).optString("subject_name"));
        // Only the exact string "true" counts as selected; any other or missing value shows
        // unchecked.
        holder.checkbox.setChecked(jsonArray.optJSONObject(position).optString("isSelected").equals("true"));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectName;
        public LinearLayout clickSubject;
        public CheckBox checkbox;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            subjectName = itemLayoutView.findViewById(R.id.subjectName);
            clickSubject = itemLayoutView.findViewById(R.id.clickSubject);
            checkbox = itemLayoutView.findViewById(R.id.checkbox);
            // The whole row handles the tap, not just the checkbox.
            clickSubject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject subject = jsonArray.optJSONObject(getAdapterPosition());
                    try {
                        // Anything but "true" flips to "true", so a missing flag is treated as
                        // false and becomes selected on the first tap.
                        subject.put("isSelected", subject.optString("isSelected").equals("true") ? "false" : "true");
                    } catch (JSONException e) {
                        Log.e(TAG, "onClick: " + e.getMessage());
                    }
                    // Rebinding the row redraws the checkbox from the flag just written; the
                    // CheckBox state itself is never read.
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
