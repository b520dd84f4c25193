// Small working replacement for the AWS SDK's TransferUtility: S3 can't be reached here, so upload copies the file,
// on a background thread, into a local folder that plays the bucket (<system property tenthapp.s3Dir, else
// filesDir/s3>/<bucket>/<key>) and reports IN_PROGRESS then COMPLETED, or onError, on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferUtility {
    private static int nextId = 1;
    private final Context context;

    /**
     * s3 is ignored, whereas the SDK's TransferUtility uploads through that client; the context is
     * kept only to locate the local folder.
     */
    public TransferUtility(AmazonS3Client s3, Context context) {
        this.context = context;
    }

    public TransferObserver upload(String bucket, String key, final File file) {
        final TransferObserver observer = new TransferObserver(nextId++);
        String dir = System.getProperty("tenthapp.s3Dir");
        final File target = new File(new File(dir != null ? new File(dir) : new File(context.getFilesDir(), "s3"), bucket), key);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.listener.onStateChanged(observer.getId(), TransferState.IN_PROGRESS);
                    }
                });
                try {
                    target.getParentFile().mkdirs();
                    try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.listener.onStateChanged(observer.getId(), TransferState.COMPLETED);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.listener.onError(observer.getId(), e);
                        }
                    });
                }
            }
        }).start();
        return observer;
    }
}
