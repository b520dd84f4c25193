/*
 * RecyclerView adapter that shows one row per JSON object in the given array: the answer count,
 * the question text and a formatted asked-on date. The array is stored as passed and read by
 * position on each bind and click, so the caller's array decides the rows. DoubtListPerSubject
 * passes either the full list or a filtered copy. Tapping a row opens AnswersList with that row's
 * id as question_id.
 */
package com.privelio.tenthapp.modules.doubts.doubt_lists;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.doubts.answer_lists.AnswersList;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;

public class DoubtsListPerSubjectAdapter extends RecyclerView.Adapter<DoubtsListPerSubjectAdapter.ViewHolder> {

    private static final String TAG = DoubtsListPerSubjectAdapter.class.getSimpleName();
    public Context context;
    public JSONArray jsonArray;

    public DoubtsListPerSubjectAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.doubtspersubject_recyclerview, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // optString returns an empty string when answers or question is missing, so a row still
        // binds without them.
        viewHolder.answerCountText.setText(jsonArray.optJSONObject(position).optString("answers"));
        viewHolder.questionsText.setText(jsonArray.optJSONObject(position).optString("question"));
        // For "2018-07-05 10:00:00", only the "yyyy-MM-dd" prefix is parsed, giving "05-Jul-2018".
        // substring then keeps at most 11 chars. A date that fails to parse is shown as sent.
        String askedOn = convertDateFormat(jsonArray.optJSONObject(position).optString("created_at"));
        viewHolder.askedOnText.setText("Asked on : "+askedOn.substring(0, Math.min(11, askedOn.length())));

    }

    /**
     * Reformats a yyyy-MM-dd date as dd-MMM-yyyy, and returns the input unchanged when a
     * ParseException occurs. Because no locale is given, the month abbreviation follows the
     * device's default locale.
     */
    public String convertDateFormat(String date){
        Log.e(TAG, "convertDateFormat: " +date );
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yyyy");
        String startFormatted = date;
        try {
            startFormatted = output.format(input.parse(date));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startFormatted;
    }

    @Override
    public int getItemCount() {
        // The row count is the current array length, so an empty array shows no rows.
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView answerCountText, questionsText, askedOnText;
        public LinearLayout questionsSubjectButton;

        public ViewHolder(View itemView) {
            super(itemView);
            answerCountText = (TextView) itemView.findViewById(R.id.answerCountText);
            questionsText = (TextView) itemView.findViewById(R.id.questionsText);
            questionsSubjectButton = (LinearLayout) itemView.findViewById(R.id.questionsSubjectButton);
            askedOnText = (TextView) itemView.findViewById(R.id.askedOnText);
            // getAdapterPosition is read at click time, so the id comes from whichever entry the
            // tapped row shows at that moment.
            questionsSubjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AnswersList.class);
                    intent.putExtra("question_id", jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                    context.startActivity(intent);
                }
            });
        }
    }
}
