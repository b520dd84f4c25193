/*
 * Builds the home screen: a vertical subject list, a horizontal "continue studying" strip, a
 * carousel of announcement and ad pages, and a keys count. On creation, if SharedHelperModel holds
 * the home-check flag "1", everything is rebuilt from the responses cached there. Otherwise the
 * version name is read and the home-content and ads requests go out through VolleyService, and
 * each success caches its response for later creations. Pull-to-refresh always sends those
 * requests again. onResume re-reads the keys count and the continue-studying array so both reflect
 * changes made on other screens.
 */
package com.privelio.tenthapp.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.adapter.PagerAdapter;
import com.privelio.tenthapp.modules.reading.continue_reading.ContinueReadingAdapter;
import com.privelio.tenthapp.modules.reading.subject_list_home.SubjectsHomeAdapter;
import com.privelio.tenthapp.utils.AutoScrollViewPager;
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

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * All view fields are filled by initViews, which must run before any other method touches them.
 */
public class HomeFragment extends Fragment {

    /**
     * Each adapter is rebuilt, not updated, whenever new JSON arrives.
     */
    private RecyclerView.Adapter subjectsAdapter, continueStudyAdapter;
    private RecyclerView subjectsRecyclerView, continueStudyRecyclerView;
    /**
     * Replaced by a fresh instance on every ads load, so a later load never appends to the earlier
     * pages.
     */
    private PagerAdapter pagerAdapter;
    private LinearLayout continueStudyLayout, keyDetails;
    private NestedScrollView nestedScrollView;
    private ScrollingPagerIndicator indicator;
    private TextView keysText;
    private RelativeLayout offerButton;
    private AutoScrollViewPager viewPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Version name from getVersionCode. It is sent in the home-content body, so getVersionCode
     * must run before getVolleyResponse. It stays null if the lookup failed.
     */
    private String version;
    private static final String TAG = "Home";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);
        initViews(view);
        keyDialogListener(view);
        swipeRefresh();
        // The flag only becomes "1" after a successful home-content response has been stored, so
        // "1" means a cached copy exists to render from.
        if(new SharedHelperModel(getActivity()).getBooleanCheckHome().equalsIgnoreCase("1")){
            String subject = new SharedHelperModel(getActivity()).getHomeStudyContent();
            // If the cached text does not parse, the catch leaves both lists as inflated and goes
            // on to the ads cache.
            try {
                JSONObject jsonObject = new JSONObject(subject);
                setSubjectsAdapter(jsonObject);
                // The continue-studying list is kept as JSON array text. An empty array, e.g.
                // "[]", hides the whole strip instead of showing an empty row.
                JSONArray lastArray = new JSONArray(new SharedHelperModel(getActivity()).getContinueStudyArray());
                if(lastArray.length() == 0){
                    continueStudyLayout.setVisibility(View.GONE);
                }else {
                    continueStudyLayout.setVisibility(View.VISIBLE);
                    setContinueStudyAdapter(lastArray);
                }
            } catch (JSONException e) {
            }

            String home_ads = new SharedHelperModel(getActivity()).getHomeAds();
            try {
                JSONObject jsonObject1 = new JSONObject(home_ads);
                // getChildFragmentManager needs the fragment attached to its activity, so the
                // carousel is only built while isAdded() holds.
                if(isAdded()){
                    pagerAdapter = new PagerAdapter(getChildFragmentManager());
                    try {
                        // "1" puts the announcement first in the carousel, and "0" adds no
                        // announcement. Any other value leaves both the stored offer flag and the
                        // key panel untouched.
                        if (jsonObject1.optJSONObject("announcement").optString("offer").equalsIgnoreCase("1")) {
                            pagerAdapter.addFragment(AnnouncementFragment.newInstance(jsonObject1.optJSONObject("announcement").optString("short_description"),
                                    jsonObject1.optJSONObject("announcement").optString("long_description"), jsonObject1.optJSONObject("announcement").optString("url"), jsonObject1.optJSONObject("announcement").optString("type")));
                            // The flag is written as "true" just before it is read back below. So
                            // in this branch, with referral enabled, the check at the next step
                            // matches "true" and the key panel is hidden.
                            new SharedHelperModel(getActivity()).setIsOfferApplied("true");
                            // Boolean.parseBoolean yields true only for "true" in any case. A
                            // missing key gives "" and so false, which hides the key panel.
                            Utils.referral_concept_enabled = Boolean.parseBoolean(jsonObject1.optString("is_referral_concept_enabled"));
                            if (Utils.referral_concept_enabled) {
                                if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                                    keyDetails.setVisibility(View.GONE);
                                } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                                    keyDetails.setVisibility(View.VISIBLE);
                                }
                            } else {
                                keyDetails.setVisibility(View.GONE);
                            }
                        } else if (jsonObject1.optJSONObject("announcement").optString("offer").equalsIgnoreCase("0")) {
                            new SharedHelperModel(getActivity()).setIsOfferApplied("false");
                            Utils.referral_concept_enabled = Boolean.parseBoolean(jsonObject1.optString("is_referral_concept_enabled"));
                            if (Utils.referral_concept_enabled) {
                                if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                                    keyDetails.setVisibility(View.GONE);
                                } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                                    keyDetails.setVisibility(View.VISIBLE);
                                }
                            } else {
                                keyDetails.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each list_ads entry becomes one PagerFragment page after the optional
                    // announcement, in array order. Missing fields reach the page as "".
                    for (int i = 0; i < jsonObject1.optJSONArray("list_ads").length(); i++) {
                        String title = jsonObject1.optJSONArray("list_ads").optJSONObject(i).optString("title");
                        String text = jsonObject1.optJSONArray("list_ads").optJSONObject(i).optString("text");
                        String image = jsonObject1.optJSONArray("list_ads").optJSONObject(i).optString("image");
                        String link = jsonObject1.optJSONArray("list_ads").optJSONObject(i).optString("link");
                        pagerAdapter.addFragment(PagerFragment.newInstance(title, text, image, link));
                    }

                    // The pager is configured before setAdapter, and the indicator is attached
                    // only after the adapter is set. The network path keeps the same order.
                    viewPager.startAutoScroll();
                    viewPager.setInterval(10000); // set interval as 10000  = 10 seconds
                    viewPager.setCycle(true); // cycle of viewPager
                    viewPager.setStopScrollWhenTouch(true); //stop scrolling when touching
                    viewPager.setAdapter(pagerAdapter);


                    indicator.attachToPager(viewPager);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // No cache yet: the version is read first because getVolleyResponse puts it in the
            // request body.
            try{
                Log.e(TAG, "HomeFragment: working" );
                getVersionCode();
                getVolleyResponse();
                getAdsVolleyResponse();
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "onCreateView: "+e.getMessage() );
            }


        }

        return view;
    }

    /**
     * Pull-to-refresh sends the same three calls as an uncached first load. setRefreshing(false)
     * runs as soon as the requests are queued, not when they answer, so the swipe spinner stops at
     * once. The loader dialog from getVolleyResponse covers the wait.
     */
    private void swipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    Log.e(TAG, "HomeFragment: working" );
                    getVersionCode();
                    getVolleyResponse();
                    getAdsVolleyResponse();
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "onCreateView: "+e.getMessage() );
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Toggles HomeActivity's static bottomLayout from scroll direction. When scrollY grows it is
     * hidden; when scrollY shrinks, or the page is back at the top, it is shown again.
     */
    private void setRecyclerViewAnimation(){

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                if (scrollY > oldScrollY) {
                    Log.e(TAG, "Scroll DOWN");
                    HomeActivity.bottomLayout.setVisibility(View.GONE);


                }
                if (scrollY < oldScrollY) {
                    Log.e(TAG, "Scroll UP");
                    HomeActivity.bottomLayout.setVisibility(View.VISIBLE);
                }

                if (scrollY == 0) {
                    Log.e(TAG, "TOP SCROLL");
                    HomeActivity.bottomLayout.setVisibility(View.VISIBLE);
                }

                // Bottom is reached when scrollY equals the content height minus the viewport
                // height, e.g. 2400 - 1800 = 600.
                if (scrollY == ( v.getChildAt( 0 ).getMeasuredHeight() - v.getMeasuredHeight() )) {
                    // bottom of scroll view
                    Log.e(TAG, "BOTTOM SCROLL");
                }
            }
        });
    }

    /**
     * Makes the view visible, then slides it up from one own-height below its place to its resting
     * spot over 500 ms. A 120 px view starts 120 px lower. setFillAfter keeps the end position
     * once the animation finishes.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Slides the view down by its own height over 500 ms without changing its visibility. Because
     * of setFillAfter it stays drawn at the lowered position until another animation runs.
     */
    public void slideDown(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Stores the installed versionName, not the numeric version code, into the version field. If
     * the package lookup fails, the field keeps its previous value.
     */
    private void getVersionCode() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
            Log.e(TAG, "getVersionCode: "+version );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the carousel and the offer/referral flags with a GET carrying the access token. No
     * loader is shown, and failures are only logged, so a failed call leaves the carousel as it
     * was.
     */
    private void getAdsVolleyResponse() {
        final SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());

        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                try {
                    // optString turns a JSON boolean false into "false", so both the string and
                    // boolean forms pass. A missing key gives "" and falls to the toast.
                    if (response.optString("error").equals("false")) {
                        // The response is cached before the isAdded check, so a reply arriving
                        // after the fragment detached still feeds the next creation's cached path.
                        sharedHelperModel.setHomeAds(response.toString());
                        if (isAdded()) {
                            // From here on the steps repeat the cached-path carousel build in
                            // onCreateView. A change to one should be made in both.
                            pagerAdapter = new PagerAdapter(getChildFragmentManager());
                            try {
                                if (response.optJSONObject("announcement").optString("offer").equalsIgnoreCase("1")){
                                    pagerAdapter.addFragment(AnnouncementFragment.newInstance(response.optJSONObject("announcement").optString("short_description"),
                                            response.optJSONObject("announcement").optString("long_description"),response.optJSONObject("announcement").optString("url"),response.optJSONObject("announcement").optString("type")));
                                    new SharedHelperModel(getActivity()).setIsOfferApplied("true");
                                    Utils.referral_concept_enabled = Boolean.parseBoolean(response.optString("is_referral_concept_enabled"));
                                    if (Utils.referral_concept_enabled) {
                                        if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                                            keyDetails.setVisibility(View.GONE);
                                        } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")){
                                            keyDetails.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        keyDetails.setVisibility(View.GONE);
                                    }
                                }else if (response.optJSONObject("announcement").optString("offer").equalsIgnoreCase("0")){
                                    new SharedHelperModel(getActivity()).setIsOfferApplied("false");
                                    Utils.referral_concept_enabled = Boolean.parseBoolean(response.optString("is_referral_concept_enabled"));
                                    if (Utils.referral_concept_enabled) {
                                        if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {
                                            keyDetails.setVisibility(View.GONE);
                                        } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")){
                                            keyDetails.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        keyDetails.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // optJSONArray returns null when "list_ads" is absent, and the outer
                            // catch then logs the failure instead of crashing.
                            for (int i = 0; i < response.optJSONArray("list_ads").length(); i++) {
                                String title = response.optJSONArray("list_ads").optJSONObject(i).optString("title");
                                String text = response.optJSONArray("list_ads").optJSONObject(i).optString("text");
                                String image = response.optJSONArray("list_ads").optJSONObject(i).optString("image");
                                String link = response.optJSONArray("list_ads").optJSONObject(i).optString("link");
                                pagerAdapter.addFragment(PagerFragment.newInstance(title, text, image, link));
                            }
                            viewPager.startAutoScroll();
                            viewPager.setInterval(10000); // set interval as 10000  = 10 seconds
                            viewPager.setCycle(true); // cycle of viewPager
                            viewPager.setStopScrollWhenTouch(true); //stop scrolling when touching
                            viewPager.setAdapter(pagerAdapter);

                            indicator.attachToPager(viewPager);
                        }
                    } else {
                        // The server's error_message is shown as is. Nothing is cached in this
                        // case.
                        Toast.makeText(getActivity(), response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "notifySuccess: "+e.getMessage() );
                }
            }

            @Override
            public void notifySuccessString(String requestType, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {

                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");

            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, getActivity());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        mVolleyService.getDataVolley("GETCALL", UrlHelper.getAds, headers);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so a count changed elsewhere shows on return, e.g. a stored
        // count of 5 reads "5 Keys".
        keysText.setText(new SharedHelperModel(getActivity()).getKeysCount() + " Keys");
        try {
            Log.e(TAG, "onResume: "+new SharedHelperModel(getActivity()).getContinueStudyArray() );
            // The continue-studying array is re-read here because it may have changed while
            // another screen was in front. This rebuilds the strip even on the first resume after
            // onCreateView already did.
            JSONArray lastArray = new JSONArray(new SharedHelperModel(getActivity()).getContinueStudyArray());
            if(lastArray.length() == 0){
                continueStudyLayout.setVisibility(View.GONE);
            }else {
                continueStudyLayout.setVisibility(View.VISIBLE);
                setContinueStudyAdapter(lastArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the failure text with a retry button. Retry dismisses the dialog and re-sends only the
     * home-content request, not the ads request. Any exception while building the dialog is caught
     * and logged, so no dialog appears.
     */
    public void retryDialog(String body) {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.no_internetconnection_dialog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            Button retryButton = dialog.findViewById(R.id.retryButton);
            TextView retryDialogText = dialog.findViewById(R.id.retryDialogText);
            retryDialogText.setText(body);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    getVolleyResponse();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVolleyResponse() {

        // The loader is shown before the request and dismissed in both callbacks, so every outcome
        // closes it.
        final Dialog loaderDialog = LoaderDialog.showLoader(getActivity());

        final SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());

        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // A fragment that has left its activity drops the reply; its next creation fetches again.
                if (getActivity() == null) return;
                if (response.optString("error").equals("false")) {
                    // The flag and cached body are stored for every successful reply, including
                    // one asking for an update. A later creation will therefore take the cached
                    // path.
                    sharedHelperModel.setBooleanCheckHome("1");
                    sharedHelperModel.setHomeStudyContent(response.toString());
                    // Only "1" diverts to the blocking update dialog and leaves the lists
                    // unrendered. "0" and every other value, missing included, render subjects and
                    // the continue strip the same way.
                    if (response.optString("update").equalsIgnoreCase("0")) {
                        setSubjectsAdapter(response);
                        try {
                            JSONArray lastArray = new JSONArray(new SharedHelperModel(getActivity()).getContinueStudyArray());
                            if(lastArray.length() == 0){
                                continueStudyLayout.setVisibility(View.GONE);
                            }else {
                                continueStudyLayout.setVisibility(View.VISIBLE);
                                setContinueStudyAdapter(lastArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (response.optString("update").equalsIgnoreCase("1")) {
                        showAppUpdateDialog();
                    } else{
                        setSubjectsAdapter(response);
                        try {
                            JSONArray lastArray = new JSONArray(new SharedHelperModel(getActivity()).getContinueStudyArray());
                            if(lastArray.length() == 0){
                                continueStudyLayout.setVisibility(View.GONE);
                            }else {
                                continueStudyLayout.setVisibility(View.VISIBLE);
                                setContinueStudyAdapter(lastArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A server-side failure only toasts. It neither caches nor offers a retry.
                    Toast.makeText(getActivity(), response.optString("error_message"), Toast.LENGTH_SHORT).show();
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
                // Errors reported with exactly this parse message end silently. Every other error,
                // such as a timeout, offers the retry dialog.
                if(!error.equalsIgnoreCase("Parse Error.. Please Try Again..")){
                    retryDialog(error);
                }

            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, getActivity());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> body = new HashMap<>();
        // The version may be null here if getVersionCode could not read the package.
        body.put("version", version);
        // Sent alongside the version in the body, while the access token goes in the headers.
        body.put("device_id", sharedHelperModel.getDeviceToken());
        Log.e(TAG, "HomeBody: "+body );
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getHomeChapter, body, headers);
    }

    /**
     * The dialog cannot be cancelled by touch or back, and the button never dismisses it. It stays
     * over the screen even after the store page is opened and the user returns.
     */
    private void showAppUpdateDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_app_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button updateButton = dialog.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    // The market: URI needs an installed store app. If none handles it,
                    // ActivityNotFoundException sends the user to the store's web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        dialog.show();
    }

    private void keyDialogListener(View view) {
        // This local lookup finds the same view that initViews stored in the keyDetails field, so
        // the listener and the visibility changes act on one panel.
        LinearLayout keyDetails = view.findViewById(R.id.keyDetails);
        keyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyDetailsDialog.showDialog(getActivity());
            }
        });
    }

    /**
     * A new SubjectsHomeAdapter is built from the whole home JSON and also receives the recycler
     * view itself. With nested scrolling off, the surrounding NestedScrollView scrolls the list
     * together with the rest of the page.
     */
    private void setSubjectsAdapter(JSONObject jsonObject) {
        subjectsAdapter = new SubjectsHomeAdapter(getActivity(), jsonObject, subjectsRecyclerView);
        subjectsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        subjectsRecyclerView.setNestedScrollingEnabled(false);
        subjectsRecyclerView.setHasFixedSize(true);
        subjectsRecyclerView.setFocusable(false);
        subjectsRecyclerView.setAdapter(subjectsAdapter);
    }

    /**
     * Continue-studying items are laid out horizontally, one row, in the order of the stored
     * array.
     */
    private void setContinueStudyAdapter(JSONArray jsonArray) {
        continueStudyAdapter = new ContinueReadingAdapter(getActivity(), jsonArray);
        continueStudyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        continueStudyRecyclerView.setAdapter(continueStudyAdapter);
    }

    private void initViews(View view) {
        continueStudyRecyclerView = view.findViewById(R.id.continueStudyRecyclerView);
        subjectsRecyclerView = view.findViewById(R.id.subjectsRecyclerView);
        // The carousel pager lives under the id "container".
        viewPager = view.findViewById(R.id.container);
        continueStudyLayout = view.findViewById(R.id.continueStudyLayout);
        keysText = view.findViewById(R.id.keysText);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        indicator = view.findViewById(R.id.indicator);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        keyDetails = view.findViewById(R.id.keyDetails);
    }

}
