/*
 * Shows the shared Register.Subjects list, each row with a name and a checkbox. A tap on a row's
 * clickSubject layout flips that subject's flag in the shared list and rebinds every row, so each
 * checkbox follows its flag. Static helpers also rebuild a JSONArray of objects to remove one
 * entry.
 */
package com.privelio.tenthapp.modules.login_register;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectListRegisterAdapter extends RecyclerView.Adapter<SubjectListRegisterAdapter.ViewHolder> {
    private static final String TAG = "SubjectListRegisterAdapter";
    private List<Register.Subjects> subjects;
    public Context context;


    public SubjectListRegisterAdapter(Context applicationContext, List<Register.Subjects> subjects) {
        this.subjects = subjects;
        context = applicationContext;
    }

    @Override
    public SubjectListRegisterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_subject_register_recyclerview, parent, false);
        return new SubjectListRegisterAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SubjectListRegisterAdapter.ViewHolder holder, final int position) {
        holder.subjectName.setText(subjects.get(position).getSubjectName());
        // The checkbox only mirrors the model flag; the row's click handler changes the flag.
        if (subjects.get(position).isSelected()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }

    }


    @Override
    public int getItemCount() {
        return subjects.size();
    }

    /**
     * The index counts only JSONObject entries, because getList skips other values. For example,
     * for [{a},"x",{b}], remove(1) drops {b} and returns [{a}]. An out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public static JSONArray remove(int index, JSONArray jsonArray) {
        List<JSONObject> jsonObjectList = getList(jsonArray);
        jsonObjectList.remove(index);
        JSONArray result = new JSONArray();
        for (JSONObject object : jsonObjectList) {
            result.put(object);
        }
        return result;
    }

    public static List<JSONObject> getList(JSONArray array) {
        int len = array.length();
        List<JSONObject> list = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            // optJSONObject gives null for non-object entries, and those entries are left out of
            // the list.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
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
            // These rows are never reused for other positions, so a holder never shows another
            // subject's state.
            setIsRecyclable(false);
            clickSubject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is NO_POSITION (-1) until the rebind below has laid the rows out again;
                    // such a tap is ignored.
                    int position = getAdapterPosition();
                    Log.e(TAG, "position: " + position);
                    if (position == RecyclerView.NO_POSITION) return;
                    boolean isSelected = subjects.get(position).isSelected();
                    // The flip is made on the shared list, so the register click reads the new
                    // value; notifyDataSetChanged then rebinds every row.
                    subjects.get(position).setSelected(!isSelected);
                    notifyDataSetChanged();

                }
            });
        }
    }

}
