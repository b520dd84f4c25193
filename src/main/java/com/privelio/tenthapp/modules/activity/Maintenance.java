/*
 * Shows the server's maintenance message, taken from the desc1 and desc2 extras, and offers a way
 * into the home screen only to users whose saved login status marks them as logged in. checkLogin
 * runs after initViews because it changes the button found there.
 */
package com.privelio.tenthapp.modules.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.activity.HomeActivity;
import com.privelio.tenthapp.utils.SharedHelperModel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Maintenance extends AppCompatActivity {
    private Button offlineDownloadsButton;
    TextView desc1Textview,desc2Textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance);
        initViews();
        setListener();
        checkLogin();
        Intent i = getIntent();
        String desc1=i.getStringExtra("desc1");
        String desc2=i.getStringExtra("desc2");
        desc1Textview.setText(desc1);
        desc2Textview.setText(desc2);

    }

    /**
     * A login status of "0" or empty means not logged in, so the offline downloads button is
     * hidden; any other value shows it.
     */
    private void checkLogin(){
        SharedHelperModel model=new SharedHelperModel(this);
        String status=model.getLoginStatus();
        Log.e("status", "run: "+model.getLoginStatus() );
        if (status.equals("0")||status.equals("")){
            offlineDownloadsButton.setVisibility(View.GONE);
        }
        else {
            offlineDownloadsButton.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {

        // Opens HomeActivity tagged with from "maintenance" and finishes this screen, so back does
        // not return to the notice.
        offlineDownloadsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(Maintenance.this, HomeActivity.class);
                i.putExtra("from","maintenance");
                startActivity(i);
                finish();
            }
        });

    }

    private void initViews() {
        desc1Textview=(TextView)findViewById(R.id.desc1);
        desc2Textview=(TextView)findViewById(R.id.desc2);
        offlineDownloadsButton=(Button)findViewById(R.id.offlineDownloadsButton);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
