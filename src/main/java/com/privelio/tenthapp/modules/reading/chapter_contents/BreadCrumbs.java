/*
 * Opens a chapter named by intent extras: onCreate shows its breadcrumb path and records it with
 * putInContinueStudy. It then fills the list either from Database rows whose chapter_id matches,
 * when isOffline is "true", or from the server request in volleyResponse. ContentAdapter marks a
 * content as saved when the server flags is_favourite "1" or its id is already in the Database,
 * and its button calls addFavourite, which writes the content to the Database and posts its id to
 * the server. The chapter and subject fields set in onCreate are shared by putInContinueStudy,
 * addFavourite and the offline filter, so they must be read before any of these run.
 */
package com.privelio.tenthapp.modules.reading.chapter_contents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.utils.Database;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one chapter's contents under its path (subject › division › chapter): from the server
 * (chapter_content_v9), or offline from the favourites saved in the Database. Each content can be
 * saved as a favourite. Opening a chapter puts it first in the continue-studying list.
 */
public class BreadCrumbs extends AppCompatActivity {

    private static final String TAG = BreadCrumbs.class.getSimpleName();

    private TextView breadCrumbsText;
    private RecyclerView chapterContentRecyclerView;
    private RelativeLayout backButton;
    /**
     * Created in initViews; the offline filter, ContentAdapter's constructor and addFavourite all
     * read or write it, so initViews must run first.
     */
    private Database database;
    /**
     * The "" defaults are overwritten in onCreate, and getStringExtra gives null for a missing
     * extra, so each field may be null afterwards.
     */
    private String isOffline = "", chapterId = "", chapterName = "", chapterNumber = "", subjectId = "", subjectName = "",
            subjectImageName = "", subjectDivisionImageName = "", subjectDivisionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bread_crumbs);
        initViews();

        Intent intent = getIntent();
        // The keys match the extras OfflineAdapter puts; isOffline arrives as "true" or "false"
        // text.
        isOffline = intent.getStringExtra("isOffline");
        chapterId = intent.getStringExtra("chapterId");
        chapterName = intent.getStringExtra("chapterName");
        chapterNumber = intent.getStringExtra("chapterNumber");
        subjectId = intent.getStringExtra("subjectId");
        subjectName = intent.getStringExtra("subjectName");
        subjectImageName = intent.getStringExtra("subjectImageName");
        subjectDivisionImageName = intent.getStringExtra("subjectDivisionImageName");
        subjectDivisionName = intent.getStringExtra("subjectDivisionName");

        // Example: subject "Science", division "Physics" and chapter "Light" give "Science ›
        // Physics › Light"; with a null or empty division the middle step is left out, giving
        // "Science › Light".
        String path = subjectName + " › ";
        if (subjectDivisionName != null && !subjectDivisionName.isEmpty()) {
            path += subjectDivisionName + " › ";
        }
        // Rendered as HTML, so markup or entities in the names display as formatted text.
        breadCrumbsText.setText(fromHtml(path + chapterName));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs for both offline and online opens, before the contents load.
        putInContinueStudy();

        // "true".equals also copes with a null isOffline, which then takes the server path.
        if ("true".equals(isOffline)) {
            JSONArray saved = database.selectFromDatabase();
            JSONArray contents = new JSONArray();
            // Keeps the saved rows of this chapter in their stored order. Example: rows with
            // chapter_id "4", "7", "4" and chapterId "4" give two contents; a null chapterId
            // matches none, giving an empty list.
            for (int i = 0; i < saved.length(); i++) {
                if (saved.optJSONObject(i).optString("chapter_id").equals(chapterId)) {
                    contents.put(saved.optJSONObject(i));
                }
            }
            setContentAdapter(contents);
        } else {
            volleyResponse();
        }
    }

    private void initViews() {
        breadCrumbsText = findViewById(R.id.breadCrumbsText);
        chapterContentRecyclerView = findViewById(R.id.chapterContentRecyclerView);
        backButton = findViewById(R.id.backButton);
        database = new Database(BreadCrumbs.this);
    }

    /**
     * Shared by onCreate and ContentAdapter; picks the Html.fromHtml overload that suits the API
     * level, since the single-argument form is deprecated from N.
     */
    static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    // This chapter goes first in ContinueStudyArray; an earlier entry of the same chapter is removed
    private void putInContinueStudy() {
        SharedHelperModel sharedHelperModel = new SharedHelperModel(BreadCrumbs.this);
        try {
            JSONObject item = new JSONObject();
            // JSONObject.put with a null value removes the key, so fields missing from the intent
            // are absent from the stored item.
            item.put("chapterId", chapterId);
            item.put("chapterName", chapterName);
            item.put("chapterNumber", chapterNumber);
            item.put("subjectId", subjectId);
            item.put("subjectName", subjectName);
            item.put("subjectImageName", subjectImageName);
            item.put("subjectDivisionImageName", subjectDivisionImageName);
            item.put("subjectDivisionName", subjectDivisionName);
            // If the stored string is not a JSON array, the JSONException skips the update and the
            // list is left as it was.
            JSONArray oldArray = new JSONArray(sharedHelperModel.getContinueStudyArray());
            JSONArray newArray = new JSONArray();
            // Example: the stored list [B, A, C] and opening A give [A, B, C]; opening D gives [D,
            // B, A, C]. Nothing trims the list, so it keeps one entry per distinct chapter opened.
            newArray.put(item);
            for (int i = 0; i < oldArray.length(); i++) {
                if (!oldArray.optJSONObject(i).optString("chapterId").equals(chapterId)) {
                    newArray.put(oldArray.optJSONObject(i));
                }
            }
            sharedHelperModel.setContinueStudyArray(newArray.toString());
        } catch (JSONException e) {
            Log.e(TAG, "putInContinueStudy: " + e.getMessage());
        }
    }

    /**
     * Replaces the layout manager and adapter each time; called once per open, from the offline
     * path or from a successful reply.
     */
    private void setContentAdapter(JSONArray contents) {
        chapterContentRecyclerView.setLayoutManager(new LinearLayoutManager(BreadCrumbs.this, LinearLayoutManager.VERTICAL, false));
        chapterContentRecyclerView.setAdapter(new ContentAdapter(contents));
    }

    private void volleyResponse() {
        // notifySuccess and notifyError each dismiss this loader.
        final Dialog loaderDialog = LoaderDialog.showLoader(BreadCrumbs.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // On an error reply only a toast is shown, and the list gets no adapter.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(BreadCrumbs.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray contents = response.optJSONArray("list_chapter_content");
                    // A missing or non-array "list_chapter_content" becomes an empty array, so
                    // ContentAdapter never holds null.
                    setContentAdapter(contents == null ? new JSONArray() : contents);
                }
            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(BreadCrumbs.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, BreadCrumbs.this);
        HashMap<String, String> headers = new HashMap<>();
        // The same token header as the other requests in this class; only chapter_id is sent as a
        // parameter.
        headers.put("authorization", new SharedHelperModel(BreadCrumbs.this).getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("chapter_id", chapterId);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getChapterContent, params, headers);
    }

    // Saves one content offline (Database) and as a favourite on the server
    private void addFavourite(JSONObject content) {
        // Uses the snake_case keys that OfflineAdapter and the offline filter in onCreate read
        // back, tying the saved row to this chapter and subject.
        JSONObject favourite = new JSONObject();
        try {
            favourite.put("chapter_content_id", content.optString("chapter_content_id"));
            favourite.put("content_title", content.optString("content_title"));
            favourite.put("content", content.optString("content"));
            favourite.put("chapter_id", chapterId);
            favourite.put("chapter_name", chapterName);
            favourite.put("chapter_number", chapterNumber);
            favourite.put("subject_id", subjectId);
            favourite.put("subject_name", subjectName);
            favourite.put("subject_image_name", subjectImageName);
            favourite.put("subject_division_name", subjectDivisionName);
            favourite.put("subject_division_image_name", subjectDivisionImageName);
        } catch (JSONException e) {
            Log.e(TAG, "addFavourite: " + e.getMessage());
        }
        // The Database copy is written before the request and does not depend on it, so the
        // content is available offline even if the server call fails.
        Log.e(TAG, "addToDatabase: " + database.addToDatabase(favourite));

        final Dialog loaderDialog = LoaderDialog.showLoader(BreadCrumbs.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "addFavourite " + response);
                loaderDialog.dismiss();
                // The server's error_message is toasted for every JSON reply, whatever its error
                // flag.
                Toast.makeText(BreadCrumbs.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "addFavourite " + error);
                loaderDialog.dismiss();
                Toast.makeText(BreadCrumbs.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, BreadCrumbs.this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", new SharedHelperModel(BreadCrumbs.this).getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        // Only the content id goes to the server, unlike the full row kept locally.
        params.put("chapter_content_id", content.optString("chapter_content_id"));
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postAddFav, params, headers);
    }

    // One row per content: title, HTML content and its favourite button
    class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {

        private JSONArray contents;
        /**
         * Ids of contents saved locally, read once from the Database and extended on each tap, so
         * a row can show as saved without querying again.
         */
        private Set<String> savedIds = new HashSet<>();

        ContentAdapter(JSONArray contents) {
            this.contents = contents;
            JSONArray saved = database.selectFromDatabase();
            for (int i = 0; i < saved.length(); i++) {
                savedIds.add(saved.optJSONObject(i).optString("chapter_content_id"));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bread_crumbs_recyclerview, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            JSONObject content = contents.optJSONObject(position);
            holder.contentTitleText.setText(fromHtml(content.optString("content_title")));
            holder.contentText.setText(fromHtml(content.optString("content")));
            // Either signal counts; offline rows come from the Database themselves, so they show
            // as saved.
            if (content.optString("is_favourite").equals("1") || savedIds.contains(content.optString("chapter_content_id"))) {
                holder.favouriteButton.setText(getResources().getString(R.string.reading_favourite_saved));
            } else {
                holder.favouriteButton.setText(getResources().getString(R.string.reading_add_favourite));
            }
        }

        @Override
        public int getItemCount() {
            // Both callers pass a non-null array, so no null check is needed.
            return contents.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView contentTitleText, contentText;
            public Button favouriteButton;

            public ViewHolder(View itemView) {
                super(itemView);
                contentTitleText = itemView.findViewById(R.id.contentTitleText);
                contentText = itemView.findViewById(R.id.contentText);
                favouriteButton = itemView.findViewById(R.id.favouriteButton);
                favouriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the content at the holder's current position when tapped.
                        JSONObject content = contents.optJSONObject(getAdapterPosition());
                        addFavourite(content);
                        // Added locally so the rebind below shows the saved label at once, before
                        // the server replies.
                        savedIds.add(content.optString("chapter_content_id"));
                        // Rebinds only this row.
                        notifyItemChanged(getAdapterPosition());
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy font wrapping, applied before the layout is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
