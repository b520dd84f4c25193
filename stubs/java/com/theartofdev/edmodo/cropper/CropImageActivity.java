// Small working replacement for the edmodo cropper's CropImageActivity (no UI): crops the given image centred to the
// asked aspect ratio, writes it as JPEG to the cache dir and finishes with RESULT_OK and the file's Uri
// (or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra("uri"))) {
                source = BitmapFactory.decodeStream(in);
            }
            int w = source.getWidth(), h = source.getHeight();
            int x = getIntent().getIntExtra("aspectX", 0), y = getIntent().getIntExtra("aspectY", 0);
            if (x > 0 && y > 0) {
                if (w * y > h * x) w = h * x / y;
                else h = w * y / x;
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, result.setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra("error", e));
        }
        finish();
    }
}
