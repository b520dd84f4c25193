/*
 * Shows the divisions of one subject, passed in as a JSON array string under the "subcategory"
 * extra, and opens ChapterList for the tapped division. The subject details also arrive as extras
 * and are forwarded unchanged, with the division's id, name and image name added from the tapped
 * row. The inner adapter reads the activity's parsed array directly, so it is attached only after
 * onCreate has parsed it.
 */
package com.privelio.tenthapp.modules.reading.sub_category_subject_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.reading.chapter_list.ChapterList;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the divisions of a subject ("subcategory"); a tap opens the chapter list of that division.
 */
public class SubCategorySubject extends AppCompatActivity {

    private static final String TAG = SubCategorySubject.class.getSimpleName();

    private RecyclerView subCategoryRecyclerView;
    private RelativeLayout backButton;
    private TextView titleText;
    private JSONArray subCategoryArray;
    /**
     * Initialised to "", but onCreate overwrites each one with getStringExtra, which gives null
     * for a missing key.
     */
    private String subjectId = "", subjectName = "", subjectCost = "", subjectPaymentId = "", subjectImageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_category_subject);
        // Views must be bound before the title, list and back button are set up below.
        initViews();

        Intent intent = getIntent();
        // Subject details are kept only to forward them to ChapterList; this screen itself shows
        // just the name.
        subjectId = intent.getStringExtra("subjectId");
        subjectName = intent.getStringExtra("subjectName");
        subjectCost = intent.getStringExtra("subjectCost");
        subjectPaymentId = intent.getStringExtra("subjectPaymentId");
        subjectImageName = intent.getStringExtra("subjectImageName");
        try {
            // A string that is not valid JSON falls back to an empty array, so the screen opens
            // with an empty list.
            subCategoryArray = new JSONArray(intent.getStringExtra("subcategory"));
        } catch (JSONException e) {
            Log.e(TAG, "onCreate: " + e.getMessage());
            subCategoryArray = new JSONArray();
        }

        titleText.setText(subjectName);
        subCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(SubCategorySubject.this, LinearLayoutManager.VERTICAL, false));
        // The adapter is created only after subCategoryArray is parsed, since every adapter method
        // reads that field.
        subCategoryRecyclerView.setAdapter(new SubCategoryAdapter());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        subCategoryRecyclerView = findViewById(R.id.subCategoryRecyclerView);
        backButton = findViewById(R.id.backButton);
        titleText = findViewById(R.id.titleText);
    }

    // One row per division; a tap opens ChapterList with the subject and division extras
    class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_category_recyclerview, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // optString gives "" for a missing name, so such a row shows blank.
            holder.subCategoryText.setText(subCategoryArray.optJSONObject(position).optString("subject_division_name"));
        }

        @Override
        public int getItemCount() {
            // The row count follows the parsed array; an empty or unparsable extra gives zero
            // rows.
            return subCategoryArray.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout subCategoryButton;
            public TextView subCategoryText;

            public ViewHolder(View itemView) {
                super(itemView);
                subCategoryButton = itemView.findViewById(R.id.subCategoryButton);
                subCategoryText = itemView.findViewById(R.id.subCategoryText);
                subCategoryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row data is looked up by the current adapter position at tap time.
                        Intent chapterList = new Intent(SubCategorySubject.this, ChapterList.class);
                        // These keys match the ones ChapterList reads: division fields come from
                        // the tapped row, subject fields from this screen's extras.
                        chapterList.putExtra("subjectDivisionId", subCategoryArray.optJSONObject(getAdapterPosition()).optString("subject_division_id"));
                        chapterList.putExtra("subjectDivisionName", subCategoryArray.optJSONObject(getAdapterPosition()).optString("subject_division_name"));
                        chapterList.putExtra("subjectDivisionImageName", subCategoryArray.optJSONObject(getAdapterPosition()).optString("subject_division_image_name"));
                        chapterList.putExtra("subjectId", subjectId);
                        chapterList.putExtra("subjectName", subjectName);
                        chapterList.putExtra("subjectCost", subjectCost);
                        chapterList.putExtra("subjectPaymentId", subjectPaymentId);
                        chapterList.putExtra("subjectImageName", subjectImageName);
                        startActivity(chapterList);
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
