/*
 * Displays the key count stored in SharedHelperModel and, when Continue is tapped, restarts the
 * task at HomeActivity, passing on the "from" extra it was started with.
 */
package com.privelio.tenthapp.modules.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.utils.SharedHelperModel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shown after a referral notification: tells the user how many keys they now have, then goes on
 * to the home screen.
 */
public class ExtraKeyActivity extends AppCompatActivity {

    private TextView keysCountText;
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_key);

        initViews();
        // The starter has already stored the new count (keys_no) before opening this screen.
        keysCountText.setText(new SharedHelperModel(this).getKeysCount() + " Keys");
        setListeners();
    }

    private void initViews() {
        keysCountText = findViewById(R.id.keysCountText);
        continueButton = findViewById(R.id.continueButton);
    }

    private void setListeners() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExtraKeyActivity.this, HomeActivity.class);
                // With pdf "0" HomeActivity opens the home tab, unless the forwarded "from" is
                // "maintenance", which opens favourites instead.
                intent.putExtra("pdf", "0");
                // Forwarded as received; when absent it is null, which HomeActivity treats as no
                // special origin.
                intent.putExtra("from", getIntent().getStringExtra("from"));
                // Clears the existing task so HomeActivity becomes its root, and Back cannot
                // return to this screen or anything before it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
