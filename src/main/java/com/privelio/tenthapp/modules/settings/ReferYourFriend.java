/*
 * Reads the referral code from SharedHelperModel once in onCreate, shows it, and offers it through
 * a share sheet.
 */
package com.privelio.tenthapp.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.utils.SharedHelperModel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the user's referral code and shares an invite carrying it.
 */
public class ReferYourFriend extends AppCompatActivity {

    private RelativeLayout backButton;
    private TextView referralCodeText;
    private Button shareButton;
    /**
     * Cached so the share text uses the same code as the one on screen.
     */
    private String referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_your_friend);

        initViews();
        // Read only here, so a code saved elsewhere while this screen is open shows up only after
        // the screen is reopened.
        referralCode = new SharedHelperModel(this).getUserReferalCode();
        referralCodeText.setText(referralCode);
        setListeners();
    }

    private void initViews() {
        backButton = findViewById(R.id.backButton);
        referralCodeText = findViewById(R.id.referralCodeText);
        shareButton = findViewById(R.id.shareButton);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Plain text lets any app that accepts shared text receive the invite.
                sendIntent.setType("text/plain");
                // The invite text is a format resource with the code as its only argument.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.refer_invite_text, referralCode));
                // createChooser asks the user to pick an app every time rather than using a saved
                // default.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.refer_share_title)));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
