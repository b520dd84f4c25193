/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification, optionally with a
 * downloaded picture. onMessageReceived parses the data map into a JSONObject, fetches the picture
 * named by its "image" entry, and passes both to handleNow. It does this once for a non-empty data
 * map and again when a notification payload is present. handleNow picks what a tap opens from the
 * "key" entry, creates the channel on newer Android versions and posts with id 0. The fields
 * bitmap, jsonObject and nextIntent are instance state reused across messages.
 */
package com.privelio.tenthapp.utils.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.modules.activity.ExtraKeyActivity;
import com.privelio.tenthapp.modules.doubts.answer_lists.AnswersList;
import com.privelio.tenthapp.utils.SharedHelperModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Notification";
    Bitmap bitmap = null;

    Handler handler = new Handler();
    JSONObject jsonObject;

    /**
     * Flag shared between the key check and the builder step of handleNow; a value of 1 means the
     * notification is posted with no content intent.
     */
    int nextIntent = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From:" + remoteMessage.getFrom());

        // Check if message contains a data payload.


        Log.d(TAG, "Message_data_payload:" + remoteMessage.getData());
        if (remoteMessage.getData().size() > 0) {


            // If the key "image" is absent, getString throws and the catch clears bitmap, so no
            // picture from an earlier message is shown.
            jsonObject = new JSONObject(remoteMessage.getData());
            try {
                // Here "none" must match case-sensitively; a value of "None" would be treated as a
                // URL, fail to download and leave bitmap null.
                if (jsonObject.getString("image").equals("none")) {
                    bitmap = null;
                } else {

                    String image_url = remoteMessage.getData().get("image");
                    bitmap = getBitmapfromUrl(image_url);
                }
            } catch (JSONException e) {
                // no image in the payload
                bitmap = null;
            }
            handleNow(jsonObject, bitmap, remoteMessage);
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message notification payload: " + remoteMessage.getNotification().getBody());
            // The same data map is parsed again, so a message with both payloads posts twice, and
            // the second post replaces the first because both use notification id 0.
            jsonObject = new JSONObject(remoteMessage.getData());
            try {
                // Unlike the data branch, this check lowercases first, so any casing of none skips
                // the download.
                if (jsonObject.getString("image").toLowerCase().equals("none")) {
                    bitmap = null;
                } else {
                    bitmap = getBitmapfromUrl(jsonObject.getString("image"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "onMessageReceived: " + e.getMessage());
                bitmap = null;
            }
            handleNow(jsonObject, bitmap, remoteMessage);
        }

    }

    private void handleNow(JSONObject jsonObject, Bitmap bitmap, RemoteMessage remoteMessage) {
        PendingIntent pendingIntent = null;

        // optString returns an empty string for a missing key, so a message without "key" falls to
        // the final else and opens HomeActivity with pdf set to 0.
        if (jsonObject.optString("key").equals("general")) {
            // No PendingIntent is built here; pendingIntent stays null and is never attached,
            // because nextIntent is checked later.
            nextIntent = 1;
        } else if (jsonObject.optString("key").equals("pdf")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("pdf", "1");
            intent.putExtra("from", "fcm");
            // Every branch uses request code 0 with FLAG_UPDATE_CURRENT, so the extras from the
            // newest intent are the ones delivered.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (jsonObject.optString("key").equals("doubts")) {
            Intent intent = new Intent(this, AnswersList.class);
            // A missing question_id is passed on as an empty string.
            intent.putExtra("question_id", jsonObject.optString("question_id"));
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (jsonObject.optString("key").equals("referral")) {
            // The referral key count is saved before the notification is shown, so it is updated
            // even if the user never taps it.
            SharedHelperModel sp = new SharedHelperModel(this);
            sp.setKeysCount(jsonObject.optString("keys_no"));
            Intent intent = new Intent(this, ExtraKeyActivity.class);
            intent.putExtra("from", "fcm");
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("pdf", "0");
            intent.putExtra("from", "fcm");
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the id here must equal the one passed to the builder
        // below, or the notification is not shown on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel("com.privelio.tenthapp",
                    "Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.privelio.tenthapp");


        // The accent colour is applied only from Lollipop on; both branches use the same small
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.logo);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
        } else
            notificationBuilder.setSmallIcon(R.drawable.logo);

        // Title and text come from the data map, not from the notification payload; a missing key
        // gives null.
        notificationBuilder
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("message"));
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            notificationBuilder.setStyle(s);
        }
        notificationBuilder.setAutoCancel(true);
        // For general messages the content intent is skipped, and nextIntent is reset so the next
        // message starts from 0.
        if (nextIntent == 1) {
            nextIntent = 0;
            notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notificationBuilder.setContentIntent(pendingIntent);
        }
        notificationBuilder.setVibrate(new long[]{2});
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The fixed id 0 means each new notification replaces the one already shown.
        notificationManager.notify(0, notificationBuilder.build());
    }




    @Override
    public void handleIntent(Intent intent) {
        // The superclass dispatches the intent to the normal message handling, including
        // onMessageReceived.
        super.handleIntent(intent);
        new Intent(this, HomeActivity.class)
                .putExtra("pdf", "1");
    }

    private void runOnUiThread(Runnable runnable) {
        // handler was created together with the service on the main thread, so the runnable runs
        // there.
        handler.post(runnable);
    }


    /**
     * Returns null on any failure, including a malformed URL, a network error or data that cannot
     * be decoded. The stream is closed and the connection released after decoding.
     */
    public Bitmap getBitmapfromUrl(String image_url) {


        try {
            URL url = new URL(image_url);
            // A non-HTTP URL makes this cast throw; the catch below turns that into a null result.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream closes before the finally block disconnects, because try-with-resources
            // closes its resources before finally runs.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }
}
