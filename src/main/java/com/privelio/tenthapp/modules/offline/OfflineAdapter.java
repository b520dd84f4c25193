/*
 * Binds favourite contents held in a JSON array to rows showing the content title and the chapter
 * name rendered as HTML. A tap copies the row's chapter and subject fields into a BreadCrumbs
 * intent, renaming the snake_case keys to the camelCase extras BreadCrumbs reads, and passes the
 * offline flag as a string. BreadCrumbs compares that string with "true" to choose between
 * Database rows and a server request.
 */
package com.privelio.tenthapp.modules.offline;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The favourite contents (from the Database when offline, or from the server); a tap opens their
 * chapter in BreadCrumbs, offline or not as given.
 */
public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.ViewHolder> {

    private static final String TAG = OfflineAdapter.class.getSimpleName();
    public Context context;
    public JSONArray jsonArray;
    /**
     * Boxed flag; String.valueOf turns it into "true" or "false", or into "null" if null was
     * passed, which BreadCrumbs treats as online.
     */
    public Boolean offline;

    public OfflineAdapter(Context context, JSONArray jsonArray, Boolean offline) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.offline = offline;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.contentTitleText.setText(jsonArray.optJSONObject(position).optString("content_title"));
        // Html.fromHtml(String) is deprecated from API 24 (N), so the flag overload is used there;
        // legacy mode keeps the older rendering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapter_name"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapter_name")));
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout offlineButton;
        public TextView contentTitleText, chapterNameText;

        public ViewHolder(View itemView) {
            super(itemView);
            offlineButton = itemView.findViewById(R.id.offlineButton);
            contentTitleText = itemView.findViewById(R.id.contentTitleText);
            chapterNameText = itemView.findViewById(R.id.chapterNameText);
            offlineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reads the row's position at tap time, so the holder opens
                    // the item it currently shows, not the one it was first bound to.
                    JSONObject favourite = jsonArray.optJSONObject(getAdapterPosition());
                    Intent breadCrumbs = new Intent(context, BreadCrumbs.class);
                    // BreadCrumbs reads this with getStringExtra, so it has to be put as a String
                    // rather than a boolean.
                    breadCrumbs.putExtra("isOffline", String.valueOf(offline));
                    // Each extra key must match a getStringExtra name in BreadCrumbs; optString
                    // sends "" for a field missing from the row.
                    breadCrumbs.putExtra("chapterId", favourite.optString("chapter_id"));
                    breadCrumbs.putExtra("chapterName", favourite.optString("chapter_name"));
                    breadCrumbs.putExtra("chapterNumber", favourite.optString("chapter_number"));
                    breadCrumbs.putExtra("subjectId", favourite.optString("subject_id"));
                    breadCrumbs.putExtra("subjectName", favourite.optString("subject_name"));
                    breadCrumbs.putExtra("subjectImageName", favourite.optString("subject_image_name"));
                    breadCrumbs.putExtra("subjectDivisionImageName", favourite.optString("subject_division_image_name"));
                    breadCrumbs.putExtra("subjectDivisionName", favourite.optString("subject_division_name"));
                    context.startActivity(breadCrumbs);
                }
            });
        }
    }
}
