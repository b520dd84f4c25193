/*
 * Fills a RecyclerView with a fixed number of identical rows inflated from one layout. Nothing is
 * bound per position, and tapping a row's button opens ReadingActivity through the context passed
 * to the constructor.
 */
package com.privelio.tenthapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.ReadingActivity;

public class ChapterMarkAdapter extends RecyclerView.Adapter<ChapterMarkAdapter.ViewHolder> {

    private Context context;

    public ChapterMarkAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.chapter_mark_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed at six whatever the data, so the list always shows six copies of the
        // row.
        return 6;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout questionButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            questionButton = itemView.findViewById(R.id.questionButton);
            questionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set once per holder, so every recycled row opens the same
                    // screen with no extras.
                    Intent intent = new Intent(context, ReadingActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }
}
