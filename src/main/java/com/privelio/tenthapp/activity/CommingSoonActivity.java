/*
 * Shows a static screen: the activity only inflates its layout when it is created and has no other
 * state or behaviour.
 */
package com.privelio.tenthapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privelio.tenthapp.R;

public class CommingSoonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comming_soon);
    }
}
