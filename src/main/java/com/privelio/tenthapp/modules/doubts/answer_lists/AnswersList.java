/*
 * Loads one question's answers: onCreate reads the question id, then getAnswersVolleyResponse
 * posts it with the stored access token through VolleyService while a loader dialog is shown. On a
 * JSON reply the question text is filled when present, and the screen shows either the server's
 * error message or an AnswersListAdapter over "answer_list"; on a request error the message is
 * toasted. Views and questionId must be set before the request, since its callbacks use them.
 */
package com.privelio.tenthapp.modules.doubts.answer_lists;

import android.app.Dialog;
import android.content.Context;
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
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one question (extra "question_id") and its answers from answer_user_v8.
 */
public class AnswersList extends AppCompatActivity {

    private static final String TAG = AnswersList.class.getSimpleName();
    private RelativeLayout backButton;
    private TextView questionText;
    private TextView noAnswersText;
    private RecyclerView answersRecyclerView;
    private String questionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answers_list);

        initViews();
        // Read before the request, which sends it as the question_id parameter; a missing extra
        // gives null.
        questionId = getIntent().getStringExtra("question_id");
        Log.e(TAG, "questionId: " + questionId);
        setListeners();
        getAnswersVolleyResponse();
    }

    private void initViews() {
        backButton = findViewById(R.id.backButton);
        questionText = findViewById(R.id.questionText);
        noAnswersText = findViewById(R.id.noAnswersText);
        answersRecyclerView = findViewById(R.id.answersRecyclerView);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getAnswersVolleyResponse() {
        // Shown before the request starts; notifySuccess and notifyError each dismiss it.
        final Dialog loaderDialog = LoaderDialog.showLoader(AnswersList.this);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The question may be missing from an error reply.
                JSONObject question = response.optJSONObject("question");
                if (question != null) {
                    questionText.setText(question.optString("question"));
                }
                // Uses optString, so a missing "error" key reads as "" and the reply is treated as
                // a success; a boolean true also reads as "true".
                if (response.optString("error").equals("true")) {
                    noAnswersText.setText(response.optString("error_message"));
                    noAnswersText.setVisibility(View.VISIBLE);
                } else {
                    noAnswersText.setVisibility(View.GONE);
                    // The layout manager and adapter are set only when answers arrive, so an error
                    // reply leaves the list empty.
                    answersRecyclerView.setLayoutManager(new LinearLayoutManager(AnswersList.this, LinearLayoutManager.VERTICAL, false));
                    answersRecyclerView.setAdapter(new AnswersListAdapter(response.optJSONArray("answer_list")));
                }
            }

            @Override
            public void notifySuccessString(String requestType, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                loaderDialog.dismiss();
                Toast.makeText(AnswersList.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, AnswersList.this);
        HashMap<String, String> headers = new HashMap<String, String>();
        // The access token saved in SharedHelperModel is sent as the authorization header.
        headers.put("authorization", new SharedHelperModel(AnswersList.this).getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", questionId);
        // The result is delivered asynchronously to mResultCallback; onCreate returns before it
        // arrives.
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getAnswersSubject, params, headers);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy font wrapping, applied before the layout is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
