/*
 * Binds each object of a JSON answers array to a row holding the answer text, the author's name
 * and the creation time. The array is kept by reference and read on every bind, so the row count
 * is its current length.
 */
package com.privelio.tenthapp.modules.doubts.answer_lists;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privelio.tenthapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row per item of answer_user_v8's "answer_list": the answer, who gave it and when.
 */
public class AnswersListAdapter extends RecyclerView.Adapter<AnswersListAdapter.ViewHolder> {

    private JSONArray answerList;

    public AnswersListAdapter(JSONArray answerList) {
        this.answerList = answerList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.answers_list_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // position stays below getItemCount, so the object exists; optString turns missing fields
        // into empty text.
        JSONObject answer = answerList.optJSONObject(position);
        viewHolder.answerText.setText(answer.optString("answer"));
        viewHolder.answeredByText.setText(answer.optString("name"));
        viewHolder.answeredOnText.setText(answer.optString("created_at"));
    }

    @Override
    public int getItemCount() {
        return answerList.length();
    }

    /**
     * Looks up the three text views once per inflated row so later binds don't search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView answerText, answeredByText, answeredOnText;

        public ViewHolder(View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.answerText);
            answeredByText = itemView.findViewById(R.id.answeredByText);
            answeredOnText = itemView.findViewById(R.id.answeredOnText);
        }
    }
}
