/*
 * Lists saved mobile numbers and lets the user either log in with one or delete it. Rows come from
 * a JSONArray of objects with "id" and "mobile" keys. Tapping a row sends that number to the OTP
 * endpoint and, on success, opens Enter_Otp. The delete button removes the row from the local
 * database and rebuilds the array from the rows that remain. When the last number is deleted, the
 * static dialog held by MobileNumberLogin is dismissed instead of the list being refreshed, so
 * that dialog must be showing while this adapter is in use.
 */
package com.privelio.tenthapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.login_register.Enter_Otp;
import com.privelio.tenthapp.modules.login_register.MobileNumberLogin;
import com.privelio.tenthapp.utils.DatabaseHelper;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberAdapter extends RecyclerView.Adapter<MobileNumberAdapter.ViewHolder> {

    public Context context;
    private static final String TAG = "MobileNumberAdapter";
    /**
     * Replaced as a whole after each delete. Every element is expected to be an object, since
     * position lookups call optJSONObject and then read from the result.
     */
    public JSONArray jsonArray;

    public MobileNumberAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mobile_number_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // optString yields an empty string when the "mobile" key is missing, so such a row shows
        // blank text.
        viewHolder.mobileNumberText.setText(jsonArray.optJSONObject(i).optString("mobile"));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mobileNumberText;
        public RelativeLayout deleteNumberButton, mobileNumberLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mobileNumberText = itemView.findViewById(R.id.mobileNumberText);
            deleteNumberButton = itemView.findViewById(R.id.deleteNumberButton);
            mobileNumberLayout = itemView.findViewById(R.id.mobileNumberLayout);

            mobileNumberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int listPosition = getAdapterPosition();
                    // getAdapterPosition is NO_POSITION while the holder is detached or a data
                    // change is waiting for layout, and the click is ignored then.
                    if (listPosition == RecyclerView.NO_POSITION) return;
                    volleyResponse(jsonArray.optJSONObject(listPosition).optString("mobile"));
                }
            });

            deleteNumberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int listPosition = getAdapterPosition();
                    if (listPosition == RecyclerView.NO_POSITION) return;
                    DatabaseHelper mDatabaseHelper = new DatabaseHelper(context);
                    // Deletes by the row's "id" value, then re-reads every remaining row instead
                    // of removing one element, so the list mirrors the table exactly.
                    int isDeleted = mDatabaseHelper.deleteData(jsonArray.optJSONObject(listPosition).optString("id"));
                    Log.e(TAG, "isDeleted: "+isDeleted);
                    Cursor data = mDatabaseHelper.getAllData();

                    if (data.getCount() == 0) {
                        MobileNumberLogin.mobileNumberDialog.dismiss();
                    } else {
                        // Rebuilds the array from the cursor's ID and MOBILE columns as string
                        // values, so two remaining rows give a two-element array in cursor order.
                        JSONArray jsonArray1 = new JSONArray();
                        while (data.moveToNext()) {
                            int idIndex = data.getColumnIndex("ID");
                            int mobileIndex = data.getColumnIndex("MOBILE");
                            String id = data.getString(idIndex);
                            String mobile = data.getString(mobileIndex);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("id", id);
                                jsonObject.put("mobile", mobile);
                                jsonArray1.put(jsonObject);
                            } catch (JSONException e) {
                            }
                        }
                        jsonArray = jsonArray1;
                        notifyDataSetChanged();
                    }
                    // The cursor and the helper are closed on both branches, after the dismiss or
                    // the refresh has used the data.
                    data.close();
                    mDatabaseHelper.close();
                }
            });
        }
    }

    /**
     * Sends the chosen number, the installed version name and resend "0" as a POST to
     * UrlHelper.getOtp, and shows a loader dialog until either callback fires.
     */
    private void volleyResponse(String mobile) {
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, version stays an empty string and is still sent.
            version = pInfo.versionName;
            Log.e(TAG, "getVersionCode: " + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The number is saved before the request, so it stays stored even when the request fails
        // or the server reports an error.
        new SharedHelperModel(context).setMobileNumber(mobile);
        Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult callback = new IResult() {
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                loaderDialog.dismiss();
                // Only the literal string "true" counts as an error; any other value, including a
                // missing key, takes the success path.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else {
                    SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
                    sharedHelperModel.setOtp(response.optString("otp"));
                    // On success the server's error_message value is stored as the new-user flag,
                    // and the response's OTP is stored with it, before Enter_Otp is opened with
                    // the number as the "mobileNumber" extra.
                    sharedHelperModel.setNewUser(response.optString("error_message"));
                    Intent intent = new Intent(context, Enter_Otp.class);
                    intent.putExtra("mobileNumber", mobile);
                    context.startActivity(intent);
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            // A network failure only closes the loader; the user sees no message.
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
            }
        };

        VolleyService mVolleyService = new VolleyService(callback, context);
        Map<String, String> mapData = new HashMap<>();
        mapData.put("mobile_no", mobile);
        mapData.put("version", version);
        mapData.put("resend", "0");

        Log.e(TAG, "volleyResponse: " + mapData);

        Map<String, String> headerData = new HashMap<>();
        headerData.put("authorization", "");
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getOtp, mapData, headerData);

    }

    private void getVersionCode() {
    }
}
