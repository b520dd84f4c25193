/*
 * Shows the chapters of one subject division, fetched from the server and handed to
 * ChapterListAdapter along with the subject and division details received as intent extras.
 * onCreate reads the extras, sets the title and button handlers, clears the
 * return-from-BreadCrumbs flag and loads the list. onResume refreshes the key count and reloads
 * only when that shared flag was set. Each load shows a loader dialog, posts the division id with
 * the stored access token, and on success replaces the adapter.
 */
package com.privelio.tenthapp.modules.reading.chapter_list;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.activity.SearchActivity;
import com.privelio.tenthapp.modules.doubts.doubt_lists.DoubtListPerSubject;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the chapters of one subject division (chapter_v9) through ChapterListAdapter, with the
 * keys count, search and doubts buttons. Reloads when coming back from BreadCrumbs.
 */
public class ChapterList extends AppCompatActivity {

    private static final String TAG = ChapterList.class.getSimpleName();

    /**
     * Public and static, so it points at the key-count view of the most recently created
     * ChapterList.
     */
    public static TextView keysText;
    private TextView titleText;
    private RecyclerView chapterListRecyclerView;
    private RecyclerView.Adapter chapterListAdapter;
    private RelativeLayout backButton, searchButton, doubtsButton;
    /**
     * Default to empty strings; extra() keeps them non-null even when the intent lacks a key.
     */
    private String subjectDivisionId = "", subjectId = "", subjectName = "", subjectCost = "", subjectPaymentId = "",
            subjectImageName = "", subjectDivisionName = "", subjectDivisionImageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_list);
        // Views are bound first because the title and listeners below use them.
        initViews();

        Intent intent = getIntent();
        subjectDivisionId = extra(intent, "subjectDivisionId");
        subjectId = extra(intent, "subjectId");
        subjectName = extra(intent, "subjectName");
        subjectCost = extra(intent, "subjectCost");
        subjectPaymentId = extra(intent, "subjectPaymentId");
        subjectImageName = extra(intent, "subjectImageName");
        subjectDivisionName = extra(intent, "subjectDivisionName");
        subjectDivisionImageName = extra(intent, "subjectDivisionImageName");

        // For example "Science" with division "Physics" gives "Science - Physics"; an empty
        // division name leaves just "Science".
        titleText.setText(subjectDivisionName.isEmpty() ? subjectName : subjectName + " - " + subjectDivisionName);
        setListeners();
        // This first load already shows the current state; a flag left from earlier must not reload it again
        new SharedHelperModel(ChapterList.this).setChapterListFromBreadCrumbs("false");
        volleyResponse();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well as on every return, so the count is re-read from
        // SharedHelperModel each time this screen comes back.
        keysText.setText(new SharedHelperModel(ChapterList.this).getKeysCount() + " keys");
        // A chapter was opened (and maybe unlocked) from this list: reload so its state shows
        if (new SharedHelperModel(ChapterList.this).getChapterListFromBreadCrumbs().equals("true")) {
            // Cleared before reloading so one return triggers exactly one reload.
            new SharedHelperModel(ChapterList.this).setChapterListFromBreadCrumbs("false");
            volleyResponse();
        }
    }

    private String extra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        // Maps a missing extra to "" so later string operations, such as isEmpty in the title,
        // never see null.
        return value == null ? "" : value;
    }

    private void initViews() {
        keysText = findViewById(R.id.keysText);
        titleText = findViewById(R.id.titleText);
        chapterListRecyclerView = findViewById(R.id.chapterListRecyclerView);
        backButton = findViewById(R.id.backButton);
        searchButton = findViewById(R.id.searchButton);
        doubtsButton = findViewById(R.id.doubtsButton);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(ChapterList.this, SearchActivity.class);
                // Search is scoped to this subject, not to the division.
                search.putExtra("subjectId", subjectId);
                startActivity(search);
            }
        });
        doubtsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent doubts = new Intent(ChapterList.this, DoubtListPerSubject.class);
                // DoubtListPerSubject gets the snake_case key "subject_id" plus a "from" marker,
                // unlike the camelCase keys used elsewhere in this screen.
                doubts.putExtra("subject_id", subjectId);
                doubts.putExtra("from", "subject");
                startActivity(doubts);
            }
        });
    }

    private void volleyResponse() {
        // Shown for each request and dismissed in both callbacks, success or error.
        final Dialog loaderDialog = LoaderDialog.showLoader(ChapterList.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The server signals failure with the string "true" in "error", so a success
                // callback can still end in a toast.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(ChapterList.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh adapter is built from the whole response on every load, so a reload
                    // after BreadCrumbs replaces the previous rows.
                    chapterListAdapter = new ChapterListAdapter(ChapterList.this, response, subjectDivisionId, subjectCost,
                            subjectPaymentId, subjectId, subjectName, subjectDivisionName, subjectDivisionImageName, subjectImageName);
                    chapterListRecyclerView.setLayoutManager(new LinearLayoutManager(ChapterList.this, LinearLayoutManager.VERTICAL, false));
                    chapterListRecyclerView.setAdapter(chapterListAdapter);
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
                Toast.makeText(ChapterList.this, error, Toast.LENGTH_SHORT).show();
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, ChapterList.this);
        HashMap<String, String> headers = new HashMap<>();
        // The stored access token goes in the authorization header; the division id is the only
        // body parameter.
        headers.put("authorization", new SharedHelperModel(ChapterList.this).getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("subject_division_id", subjectDivisionId);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getChapterList, params, headers);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
