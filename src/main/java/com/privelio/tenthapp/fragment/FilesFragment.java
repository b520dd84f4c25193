/*
 * Shows a list of PDF file entries in a RecyclerView, filled either from a JSON reply cached
 * through SharedHelperModel or from a GET request sent with VolleyService. onCreateView binds the
 * views first, because the refresh listener and the adapter setup use the fields that step sets. A
 * reply whose "error" is "false" builds a FilesAdapter from its "list_pdf" array, and the whole
 * reply is cached with the flag "1", so later creations read the cache instead of the network.
 * Pull-to-refresh and the retry dialog both call volleyResponse again, and the key-count label is
 * re-read on every resume.
 */
package com.privelio.tenthapp.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.pdf_files.FilesAdapter;
import com.privelio.tenthapp.utils.KeyDetailsDialog;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.Utils;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesFragment extends Fragment {

    private RecyclerView filesRecyclerView;
    private TextView keysText;
    private static final String TAG = "FilesFragment";
    /**
     * Each load replaces this with a new FilesAdapter rather than updating the old one.
     */
    private RecyclerView.Adapter filesAdapter;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.files_fragment, container, false);

        // Must run before swipeRefreshLayout and setFilesAdapter, which dereference the fields set
        // here.
        initViews(view);

        swipeRefreshLayout();

        keyDialogListener(view);

        LinearLayout keyDetails = view.findViewById(R.id.keyDetails);

        // The panel shows only when the flag is on and offer-applied equals "false", ignoring
        // case. Any other stored value leaves the visibility the layout defines.
        if(Utils.referral_concept_enabled){
            if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")){
                keyDetails.setVisibility(View.GONE);
            }else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")){
                keyDetails.setVisibility(View.VISIBLE);
            }
        }else {
            keyDetails.setVisibility(View.GONE);
        }

        // Use the cached file list if one was stored, otherwise fetch it
        if (new SharedHelperModel(getActivity()).getBooleanCheckFiles().equalsIgnoreCase("1")){
            // In this class the cache is written only by notifySuccess, and only after a reply
            // whose "error" was "false".
            String sharedResponse = new SharedHelperModel(getActivity()).getFilesContent();
            try {
                // If the cached text fails to parse, the JSONException is swallowed: the list
                // stays empty and no network fetch is made.
                JSONObject responseObject = new JSONObject(sharedResponse);

                if(responseObject.optString("error").equals("false")) {
                    JSONArray fileArray = responseObject.optJSONArray("list_pdf");

                    setFilesAdapter(fileArray);
                } else{
                    Toast.makeText(getActivity(), responseObject.optString("error_message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
            }
        }else {
            try {
                volleyResponse();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreateView: " + e.getMessage());
            }
        }



        return view;
    }

    private void swipeRefreshLayout() {
        // A pull always fetches from the network, whatever the cache flag says. This is the user's
        // way to replace a cached list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                try {
                    volleyResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onCreateView: " + e.getMessage());
                }

                // This hides the pull spinner as soon as volleyResponse returns, not when the
                // reply arrives. The loader dialog shown by volleyResponse covers the wait.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on each resume, so a count changed while another screen was on top shows here
        // when the user returns.
        keysText.setText(new SharedHelperModel(getActivity()).getKeysCount() + " Keys");
    }

    /**
     * Builds a dialog with no title, full width, wrap-content height, a transparent background and
     * centre gravity, and shows the server or network message in it. Retry dismisses the dialog
     * before calling volleyResponse, which opens its own loader. Any exception while building the
     * dialog is only printed.
     */
    public void retryDialog(String message) {
        try {
            final Dialog retryDialog = new Dialog(getActivity());
            retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            retryDialog.setContentView(R.layout.no_internetconnection_dialog);
            retryDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            retryDialog.getWindow().setGravity(Gravity.CENTER);
            Button retryButton;
            TextView retryDialogText;
            retryButton = (Button) retryDialog.findViewById(R.id.retryButton);
            retryDialogText = (TextView) retryDialog.findViewById(R.id.retryDialogText);
            retryDialogText.setText(message);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                    volleyResponse();
                }
            });

            retryDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a loader, then sends a GET to UrlHelper.getFiles with the stored access token as the
     * "authorization" header. The callback closes the loader on both the success and the error
     * path. notifySuccessString does nothing, so only JSON replies are handled.
     */
    private void volleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(getActivity());

        final SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());

        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject jsonObject) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + jsonObject);
                // The loader is dismissed before the activity check, so it is closed even when the
                // reply is dropped.
                loaderDialog.dismiss();
                // A fragment that has left its activity drops the reply; its next creation fetches again.
                if (getActivity() == null) return;

                if (jsonObject.optString("error").equals("false")) {
                    JSONArray fileArray = jsonObject.optJSONArray("list_pdf");

                    setFilesAdapter(fileArray);

                    // After these two writes, later onCreateView calls build the list from the
                    // cache, and only a pull-to-refresh or a retry fetches again.
                    sharedHelperModel.setBooleanCheckFiles("1");
                    sharedHelperModel.setFilesContent(jsonObject.toString());

                } else {
                    Toast.makeText(getActivity(), jsonObject.optString("error_message"), Toast.LENGTH_SHORT).show();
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
                // An error whose text equals this parse-error message, ignoring case, is only
                // logged. Any other error opens retryDialog with the error text as its message.
                if(!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, getActivity());
        HashMap<String, String> headers = new HashMap<String, String>();
        // The token is sent exactly as stored; no scheme prefix is added here.
        headers.put("authorization", sharedHelperModel.getAccessToken());
        mVolleyService.getDataVolley("GETCALL", UrlHelper.getFiles, headers);
    }

    private void keyDialogListener(View view) {
        LinearLayout keyDetails = view.findViewById(R.id.keyDetails);
        keyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyDetailsDialog.showDialog(getActivity());
            }
        });
    }

    /**
     * Each call creates a new adapter and a new vertical LinearLayoutManager. optJSONArray returns
     * null when "list_pdf" is missing, and that null is passed to FilesAdapter as it is.
     */
    private void setFilesAdapter(JSONArray fileArray) {
        filesAdapter = new FilesAdapter(getActivity(), fileArray);
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        filesRecyclerView.setNestedScrollingEnabled(true);
        filesRecyclerView.setAdapter(filesAdapter);
    }

    private void initViews(View view) {
        filesRecyclerView = view.findViewById(R.id.filesRecyclerView);
        keysText = view.findViewById(R.id.keysText);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
    }
}
