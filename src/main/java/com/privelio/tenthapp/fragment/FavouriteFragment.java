/*
 * Shows the user's favourite chapters, loaded from the local Database when the view is created and
 * displayed through an OfflineAdapter. onCreateView must call initViews first, because getFromDb
 * and the later callbacks use the fields it sets. volleyResponse fetches the same list from the
 * server and is reached from the retry dialog's button; its results go through the same adapter
 * path with the offline flag set to false. The keys counter is refreshed on every resume, and the
 * key details row is shown or hidden according to the referral setting and the stored offer state.
 */
package com.privelio.tenthapp.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.offline.OfflineAdapter;
import com.privelio.tenthapp.utils.Database;
import com.privelio.tenthapp.utils.KeyDetailsDialog;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.Utils;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment {

    /**
     * Replaced with a new OfflineAdapter each time a list is shown, never updated in place.
     */
    private RecyclerView.Adapter favouriteAdapter;
    private RecyclerView favouriteRecyclerView;
    private RelativeLayout noFavFoundLayout;
    private TextView noFavText, keysText;
    private static final String TAG = "FavouriteFragment";
    private Database mHelper;

    public FavouriteFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.favourite_fragment, container, false);

        // Any exception during setup is logged and swallowed, so the view is still returned even
        // if the list or the key row failed to set up.
        try {
            initViews(view);
            getFromDb();
            keyDialogListener(view);

            LinearLayout keyDetails = view.findViewById(R.id.keyDetails);
            // With the referral concept enabled, the row is hidden when an offer was applied and
            // shown when not. Any stored value other than "true" or "false" leaves the visibility
            // set by the layout.
            if (Utils.referral_concept_enabled) {
                if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                    keyDetails.setVisibility(View.GONE);
                } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                    keyDetails.setVisibility(View.VISIBLE);
                }
            } else {
                keyDetails.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "onCreateView: "+e.getMessage());
        }
        return view;



    }

    private void getFromDb() {
        // Rows from the local database are passed with the offline flag set to true.
        Boolean offline = true;
        JSONArray jsonArray = mHelper.selectFromDatabase();
        // An empty result leaves the list without an adapter and shows the no-favourites message.
        if (jsonArray.length() != 0) {
            setFavouriteAdapter(jsonArray, offline);
            noFavFoundLayout.setVisibility(View.GONE);
        } else {
            noFavFoundLayout.setVisibility(View.VISIBLE);
            noFavText.setText(getActivity().getResources().getString(R.string.noFav));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume rather than once, so the label follows the stored count; for
        // example, a stored 5 shows "5 Keys".
        keysText.setText(new SharedHelperModel(getActivity()).getKeysCount() + " Keys");
    }

    /**
     * Shows a centred, full-width dialog with the error text. Its retry button dismisses it and
     * calls volleyResponse again, so a failure can repeat the cycle.
     */
    public void retryDialog(String error) {
        try {
            final Dialog retryDialog = new Dialog(getActivity());
            retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            retryDialog.setContentView(R.layout.no_internetconnection_dialog);
            retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            retryDialog.getWindow().setGravity(Gravity.CENTER);

            final Button retryButton = retryDialog.findViewById(R.id.retryButton);
            TextView dialogErrorText = retryDialog.findViewById(R.id.retryDialogText);
            dialogErrorText.setText(error);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryDialog.dismiss();
                    volleyResponse();
                }
            });
            retryDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void volleyResponse() {

        Dialog loaderDialog = LoaderDialog.showLoader(getActivity());

        IResult callback = new IResult() {
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // Success needs error "false" and error_message "success". Error "false" with any
                // other message is treated as an empty list, and any other error value shows a
                // toast and the try-again text.
                if (response.optString("error").equals("false")) {
                    if (response.optString("error_message").equals("success")) {
                        // Server items go to the adapter with the offline flag set to false.
                        JSONArray list_chapter_content = response.optJSONArray("list_chapter_content");
                        Boolean offline = false;
                        setFavouriteAdapter(list_chapter_content, offline);
                        noFavFoundLayout.setVisibility(View.GONE);
                    } else {
                        noFavFoundLayout.setVisibility(View.VISIBLE);
                        noFavText.setText(getActivity().getResources().getString(R.string.noFav));
                    }
                } else {
                    Toast.makeText(getActivity(), response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    noFavFoundLayout.setVisibility(View.VISIBLE);
                    noFavText.setText(getActivity().getResources().getString(R.string.tryAgain));
                }
            }

            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                // A failure reported as this exact parse-error message closes the loader without
                // offering a retry; every other error opens the retry dialog.
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }

            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }
        };

        VolleyService mVolleyService = new VolleyService(callback, getActivity());
        SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());

        Map<String, String> headerData = new HashMap<String, String>();
        // The stored access token authenticates the GET, and the response arrives in the callback
        // above.
        headerData.put("authorization", sharedHelperModel.getAccessToken());

        mVolleyService.getDataVolley("GETCALL", UrlHelper.getFavourite, headerData);
    }

    /**
     * The whole key details row is the click target and opens the shared key details dialog.
     */
    private void keyDialogListener(View view) {
        LinearLayout keysButton = view.findViewById(R.id.keyDetails);
        keysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyDetailsDialog.showDialog(getActivity());
            }
        });
    }

    /**
     * A new vertical LinearLayoutManager is set along with each new adapter.
     */
    private void setFavouriteAdapter(JSONArray list_chapter_content, Boolean offline) {
        favouriteAdapter = new OfflineAdapter(getActivity(), list_chapter_content, offline);
        favouriteRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        favouriteRecyclerView.setAdapter(favouriteAdapter);
    }

    private void initViews(View view) {
        favouriteRecyclerView = view.findViewById(R.id.favouriteRecyclerView);
        noFavFoundLayout = view.findViewById(R.id.noFavFoundLayout);
        noFavText = view.findViewById(R.id.noFavText);
        keysText = view.findViewById(R.id.keysText);
        // The Database helper is created with the activity as its context, and getFromDb reads
        // through it.
        mHelper = new Database(getActivity());
    }
}
