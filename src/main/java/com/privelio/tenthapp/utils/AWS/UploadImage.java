/*
 * Uploads a local file to an S3 bucket and reports the outcome through an UploadCallBack.
 * uploadFile gets a client from getClient, starts a TransferUtility upload keyed by the file's
 * name, and attaches a listener. The callback fires later from that listener: success passes a URL
 * built from the bucket and file name, and failure passes the exception message in place of the
 * URL.
 */
package com.privelio.tenthapp.utils.AWS;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.privelio.tenthapp.utils.Constants;

import java.io.File;

public class UploadImage {

    private final static String TAG = "UploadImage";

    public static void uploadFile(Context context, File file, final UploadCallBack uploadCallBack) {

        AmazonS3Client s3Client = getClient(context);
        TransferUtility transferUtility = new TransferUtility(s3Client, context);
        TransferObserver uploadObserver;

        Log.d(TAG, "uploadFile: " + file.getAbsolutePath());
        // The object key is only the file name, so two files with the same name map to the same
        // key in the bucket.
        uploadObserver = transferUtility.upload("example-user-bucket", file.getName(), file);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("image_state", state.toString());
                // Only COMPLETED reports success; other states such as IN_PROGRESS only log and
                // never call the callback.
                if (state.toString().equalsIgnoreCase("IN_PROGRESS")) {
                    Log.e(TAG, "onStateChanged: ");
                } else if (state.toString().equalsIgnoreCase("COMPLETED")) {
                    String path = "https://s3.ap-south-1.amazonaws.com/example-user-bucket/" + file.getName();
                    uploadCallBack.result(true, path);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                Log.e("image_state_percentage", String.valueOf((int) (bytesCurrent * 100 / bytesTotal)));
            }

            @Override
            public void onError(int id, Exception ex) {
                // On failure the second argument carries the exception message, which may be null,
                // instead of a URL.
                uploadCallBack.result(false, ex.getMessage());
                Log.e("image_state_error", String.valueOf(ex.getMessage()));
            }

        });
    }

    public static AmazonS3Client getClient(Context context) {

        // This sets a JVM-wide system property, so it affects every S3 client in the process, not
        // only the one built here.
        System.setProperty("com.amazonaws.services.s3.enforceV4", "true");

        //Access s3 bucket with credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Constants.REGION);
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setEndpoint("https://s3.amazonaws.com");
        return s3Client;
    }
}
