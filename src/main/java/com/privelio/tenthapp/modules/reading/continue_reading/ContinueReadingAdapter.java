/*
 * Lists recently studied chapters, each bound from its chapterName and subjectName fields, and
 * turns a tap into a BreadCrumbs launch. The tapped item's fields are copied wholesale into the
 * intent, so BreadCrumbs receives whatever keys were saved with that chapter, plus an isOffline
 * flag.
 */
package com.privelio.tenthapp.modules.reading.continue_reading;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.reading.chapter_contents.BreadCrumbs;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chapters last studied (SharedHelperModel ContinueStudyArray) as cards; a tap reopens the
 * chapter in BreadCrumbs with the item's keys as extras.
 */
public class ContinueReadingAdapter extends RecyclerView.Adapter<ContinueReadingAdapter.ViewHolder> {

    private static final String TAG = ContinueReadingAdapter.class.getSimpleName();
    public Context context;
    /**
     * Held by reference; the adapter neither copies nor changes it.
     */
    public JSONArray jsonArray;

    public ContinueReadingAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.continue_reading_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Chapter names are rendered as HTML; the flags overload exists from API 24, and older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapterName"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapterName")));
        }
        holder.subjectNameText.setText(jsonArray.optJSONObject(position).optString("subjectName"));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout continueReadingButton;
        public TextView chapterNameText, subjectNameText;

        public ViewHolder(View itemView) {
            super(itemView);
            continueReadingButton = itemView.findViewById(R.id.continueReadingButton);
            chapterNameText = itemView.findViewById(R.id.chapterNameText);
            subjectNameText = itemView.findViewById(R.id.subjectNameText);
            continueReadingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up at tap time by adapter position, so the row's current item is used
                    // even after rebinding.
                    JSONObject item = jsonArray.optJSONObject(getAdapterPosition());
                    Intent breadCrumbs = new Intent(context, BreadCrumbs.class);
                    // Put before the key loop, so an item that has its own "isOffline" key
                    // overrides this value, since putExtra replaces an existing extra of the same
                    // name.
                    breadCrumbs.putExtra("isOffline", "false");
                    Iterator<String> keys = item.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every value travels as a string: optString turns numbers and booleans
                        // into their text form, so BreadCrumbs has to read each one with
                        // getStringExtra.
                        breadCrumbs.putExtra(key, item.optString(key));
                    }
                    context.startActivity(breadCrumbs);
                }
            });
        }
    }
}
