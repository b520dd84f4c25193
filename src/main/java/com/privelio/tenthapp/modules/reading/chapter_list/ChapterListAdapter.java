/*
 * Shows the chapters of one subject division from the "list_chapter" array of a server JSON
 * object, and runs the unlock and purchase flows started from a row. Tapping an unlocked row opens
 * BreadCrumbs. Tapping a locked row asks the server to spend a key through postVolleyResponse.
 * When no keys remain, the user moves through buySubjectDialog, then showOfferDialog, then either
 * a direct app or subject purchase or showSelectChapterDialog, and then generateCheckSum,
 * verifyCheckSum and payTmPayment. The adapter is its own Paytm callback, so the result comes back
 * to onTransactionResponse or a cancel method, which acknowledges through volleyAcknowledgement
 * and reloads through volleyResponse. The fields orderId, randomNumCusId, type and
 * chapterListArray are written at the start of a purchase and read again by each later step, so
 * one purchase has to finish before the next begins.
 */
package com.privelio.tenthapp.modules.reading.chapter_list;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.tenthapp.modules.settings.ReferYourFriend;
import com.privelio.tenthapp.utils.Constants;
import com.privelio.tenthapp.utils.DatabasePayment;
import com.privelio.tenthapp.utils.LoaderDialog;
import com.privelio.tenthapp.utils.SharedHelperModel;
import com.privelio.tenthapp.utils.UrlHelper;
import com.privelio.tenthapp.utils.Utils;
import com.privelio.tenthapp.utils.volley.IResult;
import com.privelio.tenthapp.utils.volley.VolleyService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaytmPaymentTransactionCallback so that payTmPayment can pass this adapter to
 * startPaymentTransaction, which routes the payment outcome back to the callback methods below.
 */
public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ViewHolder> implements PaytmPaymentTransactionCallback {

    /**
     * Used as the log tag for every Log.e call in the adapter and its anonymous callbacks.
     */
    private static final String TAG = "ChapterListAdapter";
    public Context context;
    /**
     * Server response whose "list_chapter" array is read again on every bind and click, not
     * copied. volleyResponse replaces it after a payment is acknowledged. The select-chapter
     * dialog writes an "isSelected" key into its chapter objects.
     */
    public JSONObject jsonObject;
    public int i = 1;
    /**
     * Sent as the key when the list is reloaded, and placed inside every generated order id.
     */
    public String subjectDivisionId = "";
    public String subjectCost = "";
    public String subjectPaymentId = "";
    public String chapterId = "";
    public String subjectId = "";
    /**
     * Rebuilt each time showSelectChapterDialog runs, over the same chapter array this adapter
     * reads.
     */
    RecyclerView.Adapter chapterListPaymentAdapter;
    RecyclerView recyclerViewChaptersList;
    /**
     * Static, and pointed at the total view of the select-chapter dialog each time that dialog
     * opens. This class writes ChapterLIstPaymentAdapter.cost into it as text.
     */
    public static TextView totalAmount;
    /**
     * Created in every ViewHolder constructor, so each new holder overwrites these shared fields.
     * The dialogs of the most recently created holder are the ones every row and callback shows.
     */
    private Dialog unlockChapterDialog, buySubjectDialog, showSelectChapter, offerImageDialog;
    /**
     * Built in generateCheckSum. verifyCheckSum, payTmPayment and volleyAcknowledgement read it
     * again, so one purchase sends the same id to all its requests.
     */
    private String orderId = "";
    /**
     * randomNum is four digits (1000 to 9999) and goes into the order id. randomNumCusId is six
     * digits (100000 to 999999) and goes into the customer id.
     */
    private int randomNum = 0, randomNumCusId = 0;
    /**
     * Holds the price response of showOfferDialog so the app and subject buttons can read the
     * offer amounts when clicked.
     */
    JSONObject responseAmount;
    /**
     * Built by the buy button of the select-chapter dialog as a list of {"chapter_id": id}
     * objects. Its JSON text is sent with every request of a "chapter" purchase.
     */
    private JSONArray chapterListArray = null;
    /**
     * Stores a row for each payment acknowledgement before it is sent. The row is deleted once the
     * server confirms it.
     */
    private DatabasePayment dbHelper;
    private String subjectName, subjectImageName, subjectDivisionName, subjectDivisionImageName;
    /**
     * Set to "app", "subject" or "chapter" just before generateCheckSum. verifyCheckSum and
     * volleyAcknowledgement read the field itself, not a parameter.
     */
    private String type = "";

    /**
     * Only stores its arguments and makes no request. Callers have to keep the parameter order,
     * where subjectDivisionName comes before subjectDivisionImageName and subjectImageName comes
     * last.
     */
    public ChapterListAdapter(Context context, JSONObject jsonObject, String subjectDivisionId,
                              String subjectCost, String subjectPaymentId, String subjectId, String subjectName, String subjectDivisionName,
                              String subjectDivisionImageName, String subjectImageName) {
        super();
        this.context = context;
        this.jsonObject = jsonObject;
        this.subjectDivisionId = subjectDivisionId;
        this.subjectCost = subjectCost;
        this.subjectPaymentId = subjectPaymentId;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.subjectImageName = subjectImageName;
        this.subjectDivisionImageName = subjectDivisionImageName;
        this.subjectDivisionName = subjectDivisionName;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_list_recyclerview, parent, false);


        return new ViewHolder(view);
    }

    // Holds the views of one ChapterList element and sets up its dialogs
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * readingMode is the tappable area of the row. The lock icon is shown or hidden in
         * onBindViewHolder.
         */
        public RelativeLayout readingMode;
        public TextView chapterNumberText, chapterTitleText, countStudyText;
        public ImageView lockIcon;

        /**
         * Also creates the shared database helper and the four dialogs. Each dialog gets its
         * content layout here, so later findViewById calls on it can find its buttons and text
         * views.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            //Database Instance
            dbHelper = new DatabasePayment(context);
            // Store our UI elements
            readingMode = (RelativeLayout) itemView.findViewById(R.id.readingMode);
            // These lookups run once per holder. onBindViewHolder reuses the stored references for
            // whichever row the holder shows.
            chapterNumberText = (TextView) itemView.findViewById(R.id.chapterNumberText);
            chapterTitleText = (TextView) itemView.findViewById(R.id.chapterTitleText);
            countStudyText = (TextView) itemView.findViewById(R.id.countStudyText);
            lockIcon = (ImageView) itemView.findViewById(R.id.lockIcon);
            // FEATURE_NO_TITLE has to be requested before setContentView, so each dialog is built
            // in this order.
            unlockChapterDialog = new Dialog(context);
            unlockChapterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            unlockChapterDialog.setContentView(R.layout.unlock_this_chapter_dialog);
            buySubjectDialog = new Dialog(context);
            buySubjectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            buySubjectDialog.setContentView(R.layout.unlock_chapter_payment_dialog);
            showSelectChapter = new Dialog(context);
            showSelectChapter.requestWindowFeature(Window.FEATURE_NO_TITLE);
            showSelectChapter.setContentView(R.layout.select_chapter_dialog);
            offerImageDialog = new Dialog(context);
            offerImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            offerImageDialog.setContentView(R.layout.offer_image_listener_dialog);

            //  Reading Mode On Clicked
            readingMode.setOnClickListener(new View.OnClickListener() {
                // Reads the row at getAdapterPosition when the tap happens, not the position from
                // bind time, so the tap matches the row currently on screen. Only the exact string
                // "lock" counts as locked.
                @Override
                public void onClick(View v) {
                    if (jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_status").equals("lock")) {
                        unlockChapterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        unlockChapterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        unlockChapterDialog.getWindow().setGravity(Gravity.CENTER);

                        //Buttons in Dialog
                        Button confirmButton = (Button) unlockChapterDialog.findViewById(R.id.confirmButton);
                        // The dialog is shared, so calling setOnClickListener again on each tap
                        // replaces the earlier listener. Confirm therefore unlocks the row that
                        // was tapped last.
                        Button cancelButton = (Button) unlockChapterDialog.findViewById(R.id.cancelButton);

                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Method to unlock Chapter from Server
                                unlockChapterDialog.dismiss();
                                // The dialog is closed before the request. The position is passed
                                // along so the success path can read the chapter name and number
                                // for BreadCrumbs.
                                postVolleyResponse(jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_id"), getAdapterPosition());

                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unlockChapterDialog.dismiss();
                            }
                        });
                        unlockChapterDialog.show();
                    } else {

                        // Stores a "true" flag through SharedHelperModel before BreadCrumbs opens.
                        // All extras are strings, and "isOffline" is the string "false".
                        new SharedHelperModel(context).setChapterListFromBreadCrumbs("true");
                        Intent breadCrumbs = new Intent(context, BreadCrumbs.class);
                        breadCrumbs.putExtra("isOffline", "false");
                        breadCrumbs.putExtra("chapterId", jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_id"));
                        breadCrumbs.putExtra("chapterName", jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_name"));
                        breadCrumbs.putExtra("chapterNumber", jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_number"));
                        breadCrumbs.putExtra("subjectId", subjectId);
                        breadCrumbs.putExtra("subjectName", subjectName);
                        breadCrumbs.putExtra("subjectImageName", subjectImageName);
                        breadCrumbs.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                        breadCrumbs.putExtra("subjectDivisionName", subjectDivisionName);
                        context.startActivity(breadCrumbs);
                    }
                }
            });
        }

    }

    // Sets up UI elements with text from the ChapterList
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Html.fromHtml(String, int) exists only from API 24 (N), so older devices use the
        // one-argument form. Either way, HTML markup in a chapter name is shown as styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.chapterTitleText.setText(Html.fromHtml(jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("chapter_name"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.chapterTitleText.setText(Html.fromHtml(jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("chapter_name")));
        }
        holder.chapterNumberText.setText(jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("chapter_number"));
        // The count is joined to a suffix, so "12" is shown as "12 Study". A missing count gives
        // an empty string from optString, which shows " Study".
        holder.countStudyText.setText(jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("count") + " Study");
        // Only "lock" shows the icon. Any other value, or a missing status, is treated as unlocked
        // and hides the icon with GONE.
        if (jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("chapter_status").equals("lock")) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
        i++;
    }

    // Returns the total number of chapters in the jsonObject
    @Override
    public int getItemCount() {
        // Requires "list_chapter" to be present. optJSONArray returns null for a missing key, and
        // length would then be called on null.
        return jsonObject.optJSONArray("list_chapter").length();
    }

    /**
     * Finds RESPCODE in the asset CSV, where each row holds a code and a message. A matching "01"
     * is acknowledged as "success". Any other matching code is acknowledged as "cancelled", with
     * the row's message as the reason. If no row matches, no acknowledgement is sent. For example,
     * a RESPCODE of "01" with a row "01,Txn Success" sends "success" with "Txn Success".
     */
    @Override
    public void onTransactionResponse(Bundle inResponse) {
        Log.e(TAG, "onTransactionResponse: " + inResponse.toString());

        // String.valueOf of a missing key gives the text "null", which is then compared like any
        // other code.
        String code = String.valueOf(inResponse.get("RESPCODE"));
        Log.e(TAG, "onTransactionResponse: " + code);

        // The CSV is read again from the assets on every response, with no caching.
        InputStreamReader csvReader = null;
        try {
            csvReader = new InputStreamReader(context.getAssets().open("paytmResponseCodes.csv"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(csvReader);

        // Skip the header row
        String Line = "";
        try {
            Line = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            while ((Line = br.readLine()) != null) {
                // Splitting on commas means the message is only the text up to the next comma.
                // Column 0 is trimmed and compared without case.
                String RowData[] = Line.split(",");
                Log.e(TAG, "CSVfiles: Coulmn 0= " + RowData[0] + " , Column 1=" + RowData[1]);

                if (RowData[0].trim().equalsIgnoreCase(code)) {

                    if (code.equalsIgnoreCase("01")) {
                        volleyAcknowledgement("success", RowData[1]);
                    } else {

                        volleyAcknowledgement("cancelled", RowData[1]);

                    }
                    // Stops at the first matching row, so a duplicated code uses its first
                    // message.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the next three callbacks only log and show a toast. They send no acknowledgement
     * and leave orderId and type as they are.
     */
    @Override
    public void networkNotAvailable() {
        Log.e(TAG, "networkNotAvailable: Network");
        Toast.makeText(context, "Network Not Available.. Please Try Again Later..", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Log.e(TAG, "clientAuthenticationFailed: " + inErrorMessage);
        Toast.makeText(context, "Client Authentication Failed.. Please Try Again Later..", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.e(TAG, "someUIErrorOccurred: " + inErrorMessage);
        Toast.makeText(context, "Client Authentication Failed.. Please Try Again Later..", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Log.e(TAG, "onErrorLoadingWebPage: " + inErrorMessage + inFailingUrl + iniErrorCode);
        Toast.makeText(context, "Error Loading Paytm.. Please Try Again Later..", Toast.LENGTH_SHORT).show();

    }

    /**
     * A back-press cancel is acknowledged as "cancelled". If the server accepts it, the pending
     * database row is removed and the list is reloaded.
     */
    @Override
    public void onBackPressedCancelTransaction() {
        Log.e(TAG, "onBackPressedCancelTransaction: ");
        Toast.makeText(context, "Transaction Cancelled..", Toast.LENGTH_SHORT).show();
        volleyAcknowledgement("cancelled", "Cancelled Back Pressed");

    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        Log.e(TAG, "onTransactionCancel: " + inErrorMessage);
        Toast.makeText(context, "Transaction Cancelled..", Toast.LENGTH_SHORT).show();
        volleyAcknowledgement("cancelled", "On Transaction Cancelled");

    }

    /**
     * Asks the server to spend a key on a chapter. If error is "false" and the message,
     * lowercased, is "no keys to buy chapter", the purchase dialog opens. If error is "false" with
     * any other message, the chapter is treated as unlocked: the key count is updated and
     * BreadCrumbs opens. Any other error value only shows the server message.
     */
    private void postVolleyResponse(String id, int pos) {
        // The loader appears before the request and is closed in both notifySuccess and
        // notifyError.
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "postVolleyResponse " + requestType);
                Log.e(TAG, "postVolleyResponse" + response);
                loaderDialog.dismiss();

                // error is compared as a string, so only the exact text "false" counts as success.
                if (response.optString("error").equals("false")) {
                    if (response.optString("error_message").toLowerCase().equals("no keys to buy chapter")) {
                        unlockChapterDialog.dismiss();
                        buySubjectDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buySubjectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        buySubjectDialog.getWindow().setGravity(Gravity.CENTER);

                        // Both buttons come from the shared buySubjectDialog. Their listeners are
                        // set again each time this path runs.
                        Button buySubjectButton = (Button) buySubjectDialog.findViewById(R.id.buySubject),
                                referFriendButton = (Button) buySubjectDialog.findViewById(R.id.referFriendButton);
                        buySubjectButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buySubjectDialog.dismiss();
                                showOfferDialog();
                            }
                        });

                        // The refer button shows only while the global flag
                        // Utils.referral_concept_enabled is true. Its click listener is attached
                        // either way.
                        if (Utils.referral_concept_enabled) {
                            referFriendButton.setVisibility(View.VISIBLE);
                        } else {
                            referFriendButton.setVisibility(View.GONE);
                        }
                        referFriendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent refer = new Intent(context, ReferYourFriend.class);
                                context.startActivity(refer);
                            }
                        });
                        buySubjectDialog.show();
                    } else {

                        Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                        // Updates the static key counter on the ChapterList screen and the stored
                        // count with the server's keys_no. For example, "3" becomes "3 keys".
                        ChapterList.keysText.setText(response.optString("keys_no") + " keys");
                        new SharedHelperModel(context).setKeysCount(response.optString("keys_no"));
                        new SharedHelperModel(context).setChapterListFromBreadCrumbs("true");
                        Intent breadCrumbs = new Intent(context, BreadCrumbs.class);
                        breadCrumbs.putExtra("isOffline", "false");
                        // Uses the position captured when confirm was pressed, so these extras
                        // describe the chapter that was just unlocked.
                        breadCrumbs.putExtra("chapterId", jsonObject.optJSONArray("list_chapter").optJSONObject(pos).optString("chapter_id"));
                        breadCrumbs.putExtra("chapterName", jsonObject.optJSONArray("list_chapter").optJSONObject(pos).optString("chapter_name"));
                        breadCrumbs.putExtra("chapterNumber", jsonObject.optJSONArray("list_chapter").optJSONObject(pos).optString("chapter_number"));
                        breadCrumbs.putExtra("subjectId", subjectId);
                        breadCrumbs.putExtra("subjectName", subjectName);
                        breadCrumbs.putExtra("subjectImageName", subjectImageName);
                        breadCrumbs.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                        breadCrumbs.putExtra("subjectDivisionName", subjectDivisionName);
                        context.startActivity(breadCrumbs);
                        unlockChapterDialog.dismiss();
                    }
                } else {
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    unlockChapterDialog.dismiss();
                }


            }

            // Every request in this class expects a JSON reply, so each string callback does
            // nothing.
            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            // On a network or server failure, only the loader is closed. The unlock dialog was
            // already closed before the request.
            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "postVolleyResponse " + error);
                Log.e(TAG, "postVolleyResponseThat didn't work!");
                loaderDialog.dismiss();
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, context);
        SharedHelperModel mSharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        // Every request in this class sends the stored access token as the authorization header.
        headers.put("authorization", mSharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("chapter_id", id);
        // Asks the server to set the chapter to "unlock" by id. The reply decides which path
        // notifySuccess takes.
        params.put("chapter_status", "unlock");
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postUnlockChapter, params, headers);

    }

    /**
     * Opens the offer dialog at once with its progress layout showing, then fetches prices for
     * subjectId. Because the dialog cannot be cancelled, it closes only through the close button
     * or one of the purchase buttons.
     */
    private void showOfferDialog() {
        offerImageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        offerImageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        offerImageDialog.getWindow().setGravity(Gravity.CENTER);
        offerImageDialog.setCanceledOnTouchOutside(false);
        offerImageDialog.setCancelable(false);

        //Views in Dialog
        TextView subjectOfferText = (TextView) offerImageDialog.findViewById(R.id.subjectOfferText);
        // The views are looked up on each call, so the listeners below bind to this dialog's
        // current views.
        TextView appOfferText = (TextView) offerImageDialog.findViewById(R.id.appOfferText);
        TextView unlockGroupText = (TextView) offerImageDialog.findViewById(R.id.unlockGroupText);
        TextView originalAmountText = (TextView) offerImageDialog.findViewById(R.id.originalAmountText);
        TextView originalAmountSubjectText = (TextView) offerImageDialog.findViewById(R.id.originalAmountSubjectText);
        final LinearLayout appUnlockButton = (LinearLayout) offerImageDialog.findViewById(R.id.appUnlockButton);
        final LinearLayout subjectUnlockButton = (LinearLayout) offerImageDialog.findViewById(R.id.subjectUnlockButton);
        final LinearLayout buyChapterButton = (LinearLayout) offerImageDialog.findViewById(R.id.buyChapter);
        final LinearLayout offerLayout = (LinearLayout) offerImageDialog.findViewById(R.id.offerLayout);
        final LinearLayout progressLayout = (LinearLayout) offerImageDialog.findViewById(R.id.progressLayout);
        RelativeLayout closeButton = (RelativeLayout) offerImageDialog.findViewById(R.id.closeButton);

        // The offer layout stays hidden until the price reply arrives, so no prices are shown
        // before they are known.
        offerLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        offerImageDialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerImageDialog.dismiss();
            }
        });

        // On success the reply is stored in responseAmount and the prices appear. An error flag
        // shows the message and closes the dialog. notifyError only logs, which leaves the
        // progress layout showing until the user presses close.
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "postVolleyResponse " + requestType);
                Log.e(TAG, "postVolleyResponse" + response);

                if (response.optString("error").equals("false")) {
                    responseAmount = response;
                    offerLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    // originalAmountText gets the subject's actual price and
                    // originalAmountSubjectText gets the app's. The strike-through flag is ORed
                    // in, so the view's other paint flags stay set.
                    unlockGroupText.setText("Unlock Full App");
                    originalAmountText.setText("Rs. " + response.optString("subject_actual_amount") + "/- ");
                    originalAmountText.setPaintFlags(originalAmountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // For example, subject_percentage "20" and subject_offer_amount "399" give
                    // "20% Offer Amount = Rs.399/-".
                    subjectOfferText.setText(response.optString("subject_percentage") + "% Offer Amount = Rs." + response.optString("subject_offer_amount") + "/-");
                    originalAmountSubjectText.setText("Rs. " + response.optString("app_actual_amount") + "/-");
                    originalAmountSubjectText.setPaintFlags(originalAmountSubjectText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    appOfferText.setText(response.optString("app_percentage") + "% Offer Amount = Rs." + response.optString("app_offer_amount") + "/-");

                } else {
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    offerImageDialog.dismiss();
                }
            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "postVolleyResponse " + error);
                Log.e(TAG, "postVolleyResponseThat didn't work!");

            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, context);
        SharedHelperModel mSharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", mSharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("subject_id", subjectId);
        Log.e(TAG, "showOfferDialog: " + params);
        // Sent before the buttons get their listeners. The listeners read responseAmount only when
        // clicked, not while they are being attached.
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postSubjectAmount, params, headers);


        // The offer amount goes through Integer.parseInt, so it has to be a whole number. A value
        // such as "399.00" throws NumberFormatException. type is stored first because later steps
        // read the field.
        appUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerImageDialog.dismiss();
                type = "app";
                generateCheckSum(Integer.parseInt(responseAmount.optString("app_offer_amount")), "app");
            }
        });
        subjectUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerImageDialog.dismiss();
                type = "subject";
                generateCheckSum(Integer.parseInt(responseAmount.optString("subject_offer_amount")), "subject");
            }
        });
        // Closes the offer dialog and opens the per-chapter selection dialog.
        buyChapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerImageDialog.dismiss();
                showSelectChapterDialog();
            }
        });


    }

    /**
     * Shows a list in which each chapter can be marked for purchase. The marks are stored as
     * "isSelected" strings on the shared chapter objects, and the running total is kept in the
     * static ChapterLIstPaymentAdapter.cost. Closing the dialog or buying from it clears every
     * mark and sets the total back to 0.
     */
    private void showSelectChapterDialog() {

        showSelectChapter.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showSelectChapter.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        showSelectChapter.getWindow().setGravity(Gravity.CENTER);
        showSelectChapter.setCanceledOnTouchOutside(false);
        showSelectChapter.setCancelable(false);

        //Buttons in Dialog
        Button buySubjectButton = (Button) showSelectChapter.findViewById(R.id.buySubject);
        // The static totalAmount field is pointed at this dialog's total view each time the dialog
        // opens.
        RelativeLayout closeButton = (RelativeLayout) showSelectChapter.findViewById(R.id.closeButton);
        totalAmount = (TextView) showSelectChapter.findViewById(R.id.totalAmount);
        final LinearLayout selectAllLayout = (LinearLayout) showSelectChapter.findViewById(R.id.selectAllLayout);
        final ImageView selectAllTick = (ImageView) showSelectChapter.findViewById(R.id.selectAllTick);
        final TextView selectAllText = (TextView) showSelectChapter.findViewById(R.id.selectAllText);
        recyclerViewChaptersList = (RecyclerView) showSelectChapter.findViewById(R.id.recyclerViewChaptersList);
        // Passes the same JSONArray this adapter reads, so marks written here are visible to both
        // adapters.
        chapterListPaymentAdapter = new ChapterLIstPaymentAdapter(context, jsonObject.optJSONArray("list_chapter"));
        recyclerViewChaptersList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerViewChaptersList.setAdapter(chapterListPaymentAdapter);

        // The state of the toggle is read from the visibility of the tick image.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllTick.getVisibility() == View.GONE) {
                    selectAllTick.setVisibility(View.VISIBLE);
                    selectAllText.setText("Unselect All");
                    int paySum = 0;
                    // Marks every chapter but adds only the cost of locked ones. For example,
                    // locked chapters costing 10 and 20 plus an unlocked one costing 15 give a
                    // total of 30. Only JSONException is caught, so a cost that is not a whole
                    // number throws from parseInt.
                    for (int i = 0; i < jsonObject.optJSONArray("list_chapter").length(); i++) {
                        try {
                            jsonObject.optJSONArray("list_chapter").optJSONObject(i).put("isSelected", "true");
                            if(jsonObject.optJSONArray("list_chapter").optJSONObject(i).optString("chapter_status").equalsIgnoreCase("lock")){
                                paySum += Integer.parseInt(jsonObject.optJSONArray("list_chapter").optJSONObject(i).optString("cost"));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    ChapterLIstPaymentAdapter.jsonArray = jsonObject.optJSONArray("list_chapter");
                    ChapterLIstPaymentAdapter.cost = 0;
                    ChapterLIstPaymentAdapter.cost = paySum;
                    totalAmount.setText(String.valueOf(ChapterLIstPaymentAdapter.cost));
                    chapterListPaymentAdapter.notifyDataSetChanged();

                } else if (selectAllTick.getVisibility() == View.VISIBLE) {
                    selectAllTick.setVisibility(View.GONE);
                    selectAllText.setText("Select All");
                    for (int i = 0; i < jsonObject.optJSONArray("list_chapter").length(); i++) {
                        try {
                            jsonObject.optJSONArray("list_chapter").optJSONObject(i).put("isSelected", "false");
                        } catch (JSONException e) {
                        }
                    }
                    ChapterLIstPaymentAdapter.jsonArray = jsonObject.optJSONArray("list_chapter");
                    ChapterLIstPaymentAdapter.cost = 0;
                    totalAmount.setText(String.valueOf(ChapterLIstPaymentAdapter.cost));
                    chapterListPaymentAdapter.notifyDataSetChanged();
                }

            }
        });

        buySubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A total of 0 means no locked chapter is selected, so no purchase starts.
                if (ChapterLIstPaymentAdapter.cost == 0) {
                    Toast.makeText(context, "Please Select Chapters", Toast.LENGTH_SHORT).show();
                } else {
                    showSelectChapter.dismiss();
                    // Built fresh from rows that are both locked and marked. For example, it can
                    // become [{"chapter_id":"7"},{"chapter_id":"9"}].
                    // ChapterLIstPaymentAdapter.jsonArray and list_chapter are read at the same
                    // index, so both have to keep the same chapter order.
                    chapterListArray = new JSONArray();
                    for (int i = 0; i < ChapterLIstPaymentAdapter.jsonArray.length(); i++) {
                        JSONObject jsonObj = new JSONObject();
                        if(jsonObject.optJSONArray("list_chapter").optJSONObject(i).optString("chapter_status").equalsIgnoreCase("lock")) {
                            if (ChapterLIstPaymentAdapter.jsonArray.optJSONObject(i).optString("isSelected").equalsIgnoreCase("true")) {
                                Log.e(TAG, "CheckList: " + ChapterLIstPaymentAdapter.jsonArray.optJSONObject(i).optString("chapter_id"));
                                try {
                                    jsonObj.put("chapter_id", ChapterLIstPaymentAdapter.jsonArray.optJSONObject(i).optString("chapter_id"));
                                    chapterListArray.put(jsonObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onClick: " + e.getMessage());
                                }
                            }
                        }
                    }
                    Log.e(TAG, "onClick: "+String.valueOf(chapterListArray));
                    // generateCheckSum receives the total as an int value. Resetting cost to 0
                    // below therefore does not change the amount already used for the order.
                    type = "chapter";
                    generateCheckSum(ChapterLIstPaymentAdapter.cost, "chapter");
                    for (int i = 0; i < jsonObject.optJSONArray("list_chapter").length(); i++) {
                        try {
                            jsonObject.optJSONArray("list_chapter").optJSONObject(i).put("isSelected", "false");
                        } catch (JSONException e) {
                        }
                    }
                    ChapterLIstPaymentAdapter.jsonArray = jsonObject.optJSONArray("list_chapter");
                    ChapterLIstPaymentAdapter.cost = 0;
                    totalAmount.setText(String.valueOf(ChapterLIstPaymentAdapter.cost));
                    chapterListPaymentAdapter.notifyDataSetChanged();
                }
            }
        });

        // Clears the marks and the total so the next opening starts with nothing selected.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < jsonObject.optJSONArray("list_chapter").length(); i++) {
                    try {
                        jsonObject.optJSONArray("list_chapter").optJSONObject(i).put("isSelected", "false");
                    } catch (JSONException e) {
                    }
                }
                ChapterLIstPaymentAdapter.jsonArray = jsonObject.optJSONArray("list_chapter");
                ChapterLIstPaymentAdapter.cost = 0;
                totalAmount.setText(String.valueOf(ChapterLIstPaymentAdapter.cost));
                chapterListPaymentAdapter.notifyDataSetChanged();
                showSelectChapter.dismiss();
            }
        });

        showSelectChapter.show();
    }

    /**
     * Builds a new order id and customer id, then asks the server to create a checksum for the
     * purchase. If error is "false", the whole reply and the same amount go to verifyCheckSum.
     * With subjectDivisionId "12" and randomNum 4821, orderId becomes "NOVA124821". Every call
     * draws new random numbers, so a retry gets a new order id.
     */
    private void generateCheckSum(int cost, String type) {
        // Math.random is in [0, 1), so times 9000 and truncated gives 0 to 8999, plus 1000 gives
        // 1000 to 9999. The same steps give 100000 to 999999 for the customer number.
        randomNum = (int) (Math.random() * 9000.0) + 1000;
        randomNumCusId = (int) (Math.random() * 900000.0) + 100000;
        orderId = "NOVA" + subjectDivisionId + String.valueOf(randomNum);

        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        // The amount is captured by this callback and passed on unchanged to verification.
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "checkSum " + requestType);
                Log.e(TAG, "checkSum" + response);
                loaderDialog.dismiss();
                if (response.optString("error").equals("false")) {
                    verifyCheckSum(response, cost);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "checkSum " + error);
                Log.e(TAG, "checkSumThat didn't work!");
                loaderDialog.dismiss();
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, context);
        SharedHelperModel mSharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", mSharedHelperModel.getAccessToken());

        // These order fields are sent again with the same values in verifyCheckSum and
        // payTmPayment. The customer id is the stored mobile number, a fixed prefix and
        // randomNumCusId.
        HashMap<String, String> params = new HashMap<>();
        params.put("MID", "YOUR_PAYTM_MID");
        params.put("ORDER_ID", orderId);
        params.put("CUST_ID", new SharedHelperModel(context).getMobileNumber() + "NOVA" + randomNumCusId);
        params.put("INDUSTRY_TYPE_ID", "Retail109");
        params.put("CHANNEL_ID", "WAP");
        params.put("TXN_AMOUNT", String.valueOf(cost));
        params.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
        params.put("standard", "10");
        params.put("action", "generatechecksum");
        params.put("type", type);
        // A "chapter" purchase sends the JSON text of chapterListArray. A "subject" purchase sends
        // subjectId. An "app" purchase sends neither.
        if(type.equalsIgnoreCase("chapter")) {
            params.put("chapter_id", chapterListArray.toString());
        }
        if(type.equalsIgnoreCase("subject")) {
            params.put("subject_id", subjectId);
        }
        params.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);
        Log.e(TAG, "generateCheckSum: " + params);
        // Verification uses the same endpoint, and the "action" value tells the two requests
        // apart.
        mVolleyService.postDataVolley("POSTCALL", Constants.DATA_URL_CHECKSUMGEN, params, headers);

    }

    /**
     * Sends the order fields again, together with the hash from the generate reply and the
     * "verifychecksum" action. The Paytm screen opens only when the verification passes, and any
     * other result shows the try-again text.
     */
    private void verifyCheckSum(JSONObject responseGenerate, int cost) {

        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "VolleyVerifyChecksum " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The result is read from error_message, lowercased, so "true" or "TRUE" both let
                // payment continue.
                if (response.optString("error_message").toLowerCase().equals("true")) {
                    Log.e(TAG, "VerifyChecksum: " + response.optString("error_message"));
                    payTmPayment(responseGenerate, cost);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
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
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, context);
        SharedHelperModel mSharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", mSharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("MID", "YOUR_PAYTM_MID");
        params.put("ORDER_ID", orderId);
        params.put("CUST_ID", new SharedHelperModel(context).getMobileNumber() + "NOVA" + randomNumCusId);
        params.put("INDUSTRY_TYPE_ID", "Retail109");
        params.put("CHANNEL_ID", "WAP");
        params.put("TXN_AMOUNT", String.valueOf(cost));
        params.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
        // The hash is read under the key the generate reply uses, and the same key is read again
        // in payTmPayment.
        params.put("CHECKSUMHASH", responseGenerate.optString("chacksomehash"));
        params.put("action", "verifychecksum");
        params.put("standard", "10");
        params.put("type", type);
        if(type.equalsIgnoreCase("chapter")) {
            params.put("chapter_id", chapterListArray.toString());
        }
        if(type.equalsIgnoreCase("subject")) {
            params.put("subject_id", subjectId);
        }
        params.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);
        Log.e(TAG, "verifyCheckSum: " + params);
        mVolleyService.postDataVolley("POSTCALL", Constants.DATA_URL_CHECKSUMGEN, params, headers);
    }

    /**
     * Starts the Paytm production transaction with the same order id, customer id, amount and hash
     * that were verified, and registers this adapter as the callback. For example, a cost of 399
     * is sent as TXN_AMOUNT "399".
     */
    private void payTmPayment(JSONObject responseGenerate, int cost) {
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", "YOUR_PAYTM_MID");
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("CUST_ID", new SharedHelperModel(context).getMobileNumber() + "NOVA" + randomNumCusId);
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("TXN_AMOUNT", String.valueOf(cost));
        paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
        paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);
        paramMap.put("CHECKSUMHASH", responseGenerate.optString("chacksomehash"));
        Log.e(TAG, "payTmPayment: " + paramMap);
        PaytmOrder Order = new PaytmOrder(paramMap);

        Service.initialize(Order, null);
        Service.startPaymentTransaction(context, true, true, this);

    }

    /**
     * Tells the server the payment outcome for orderId, with the given reason, type and chapter or
     * subject ids. If error is "false", the pending database row is deleted, the message is shown
     * and the list is reloaded. Any other reply, or a failed request, leaves the row in the
     * database.
     */
    private void volleyAcknowledgement(String status, String message) {
        // message is captured by the callback and shown as the toast once the server accepts the
        // acknowledgement.
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Acknowledgement " + requestType);
                Log.e(TAG, "Acknowledgement " + response);
                loaderDialog.dismiss();
                // requestType comes back holding the pending row's id, so deleteRow removes the
                // entry that was added just before this request.
                if (response.optString("error").equalsIgnoreCase("false")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "paymentDbResposne: " + dbHelper.deleteRow(requestType));
                    volleyResponse();
                } else {
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Acknowledgement " + error);
                Log.e(TAG, "Acknowledgement That didn't work!");
                loaderDialog.dismiss();
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, context);
        SharedHelperModel mSharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", mSharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        // trans_id is the orderId built in generateCheckSum. The ids follow the same rules by type
        // as the checksum requests.
        params.put("action", "acknowledgement");
        params.put("payment_status", status);
        params.put("trans_id", orderId);
        params.put("reason", message);
        params.put("type", type);
        if(type.equalsIgnoreCase("chapter")) {
            params.put("chapter_id", chapterListArray.toString());
        }
        if(type.equalsIgnoreCase("subject")) {
            params.put("subject_id", subjectId);
        }
        // The pending row id is used as the request type so the row can be deleted once acknowledged
        mVolleyService.postDataVolley(String.valueOf(dbHelper.addToDatabase("pending",
                params.toString())), UrlHelper.postPaymentAck, params, headers);

    }

    /**
     * Fetches the chapter list for subjectDivisionId again and replaces jsonObject with the reply,
     * so chapters just bought show their new status. notifyDataSetChanged then binds every row
     * again from the new object.
     */
    private void volleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                loaderDialog.dismiss();
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                i = 1;

                // Replacing the reference drops the old chapter objects, including any
                // "isSelected" marks written into them.
                jsonObject = response;
                notifyDataSetChanged();

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, context);
        SharedHelperModel mSharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", mSharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("subject_division_id", subjectDivisionId);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.getChapterList, params, headers);

    }

}
