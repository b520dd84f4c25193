/*
 * Shows a layout whose only wired behaviour is the back button, which finishes the activity and
 * returns to the screen that started it.
 */
package com.privelio.tenthapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.privelio.tenthapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Plain reading screen opened from ChapterMarkAdapter's rows (no extras): a title and a back
 * button.
 */
public class ReadingActivity extends AppCompatActivity {

    private RelativeLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_activity);

        // Bound after setContentView, which supplies the view tree being searched.
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped before any inflation so the Calligraphy fonts apply to this screen's layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
