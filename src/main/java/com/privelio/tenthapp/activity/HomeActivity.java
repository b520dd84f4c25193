/*
 * Acts as the app's main screen: onCreate picks a starting bottom tab from the launching intent's
 * "from" and "pdf" extras, and after that each tab's click swaps the fragment shown in
 * R.id.homeFrame. Every tab change goes through showTab, which keeps one tab marked selected and
 * replaces the frame's fragment with a fresh instance. The options menu only starts other screens.
 * initViews must bind the views before setListeners or showTab run, since both use the tab fields.
 */
package com.privelio.tenthapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.fragment.FavouriteFragment;
import com.privelio.tenthapp.fragment.FilesFragment;
import com.privelio.tenthapp.fragment.HomeFragment;
import com.privelio.tenthapp.modules.activity.ChooseMedium;
import com.privelio.tenthapp.modules.doubts.doubt_lists.DoubtListPerSubject;
import com.privelio.tenthapp.modules.settings.Feedback;
import com.privelio.tenthapp.modules.settings.MyProfile;
import com.privelio.tenthapp.modules.settings.PaymentDetails;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main screen: hosts the home, files and favourites fragments behind a bottom bar, with an options
 * menu leading to the settings screens.
 */
public class HomeActivity extends AppCompatActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Public and static, so it can be reached without a HomeActivity reference; each initViews
     * call overwrites it with the newest instance's bottom bar.
     */
    public static LinearLayout bottomLayout;
    private TextView homeTab, filesTab, favouriteTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or its findViewById calls find nothing.
        setContentView(R.layout.home_activity);

        // Must run before setListeners, which attaches listeners to the fields bound here.
        initViews();
        setListeners();

        Intent intent = getIntent();
        // Maintenance starts this screen with no "pdf" extra, so a missing one counts as "0".
        String pdf = intent.getStringExtra("pdf");
        if (pdf == null) {
            pdf = "0";
        }
        String from = intent.getStringExtra("from");
        Log.e(TAG, "pdf: " + pdf + " from: " + from);

        // Only on a fresh start: after recreation the fragment manager restores the fragment that
        // was in the frame, and replacing it here would discard that state. Example: "from"
        // "maintenance" with pdf "1" opens favourites, because "from" is checked first; pdf "1"
        // with no "from" opens files.
        if (savedInstanceState == null) {
            if ("maintenance".equals(from)) {
                // Offline downloads are the locally stored favourites.
                showTab(favouriteTab, new FavouriteFragment());
            } else if (pdf.equals("1")) {
                showTab(filesTab, new FilesFragment());
            } else {
                showTab(homeTab, new HomeFragment());
            }
        }
    }

    private void initViews() {
        bottomLayout = findViewById(R.id.bottomLayout);
        homeTab = findViewById(R.id.homeTab);
        filesTab = findViewById(R.id.filesTab);
        favouriteTab = findViewById(R.id.favouriteTab);
    }

    private void setListeners() {
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(homeTab, new HomeFragment());
            }
        });
        filesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(filesTab, new FilesFragment());
            }
        });
        favouriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(favouriteTab, new FavouriteFragment());
            }
        });
    }

    /**
     * Marks the given tab as the selected one and puts the fragment in the frame.
     */
    private void showTab(TextView tab, Fragment fragment) {
        // Compares by reference, so exactly one of the three tabs ends up selected when one of
        // them is passed.
        homeTab.setSelected(tab == homeTab);
        filesTab.setSelected(tab == filesTab);
        favouriteTab.setSelected(tab == favouriteTab);
        // Nothing is added to the back stack, so Back leaves the activity instead of stepping
        // through earlier tabs; commit runs the swap asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.homeFrame, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item starts one screen and returns true to mark the selection handled.
        int id = item.getItemId();
        if (id == R.id.menuMyProfile) {
            startActivity(new Intent(this, MyProfile.class));
            return true;
        } else if (id == R.id.menuFeedback) {
            startActivity(new Intent(this, Feedback.class));
            return true;
        } else if (id == R.id.menuPaymentDetails) {
            startActivity(new Intent(this, PaymentDetails.class));
            return true;
        } else if (id == R.id.menuYourDoubts) {
            Intent intent = new Intent(this, DoubtListPerSubject.class);
            // DoubtListPerSubject needs a "from" extra; "yourDoubts" lists the user's own doubts.
            intent.putExtra("from", "yourDoubts");
            startActivity(intent);
            return true;
        } else if (id == R.id.menuChooseMedium) {
            startActivity(new Intent(this, ChooseMedium.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to views inflated
        // by this activity; it has to happen here, before any layout is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
