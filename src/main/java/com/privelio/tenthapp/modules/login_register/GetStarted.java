/*
 * Fills a ViewPager with three GetStartedPagerFragment pages, each built from a title string, a
 * description string and a drawable, links a ScrollingPagerIndicator to it, and moves on to
 * MobileNumberLogin when the button is tapped. onCreate binds the views first because setPager and
 * setListeners both use the bound fields.
 */
package com.privelio.tenthapp.modules.login_register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.adapter.PagerAdapter;
import com.privelio.tenthapp.fragment.GetStartedPagerFragment;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Onboarding: three swipeable intro pages, then the mobile number login.
 */
public class GetStarted extends AppCompatActivity {

    private ViewPager getStartedPager;
    private ScrollingPagerIndicator getStartedIndicator;
    private Button getStartedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_started);

        initViews();
        setPager();
        setListeners();
    }

    private void initViews() {
        getStartedPager = findViewById(R.id.getStartedPager);
        getStartedIndicator = findViewById(R.id.getStartedIndicator);
        getStartedButton = findViewById(R.id.getStartedButton);
    }

    private void setPager() {
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // Pages appear in the order they are added here.
        pagerAdapter.addFragment(GetStartedPagerFragment.newInstance(R.string.get_started_title_one, R.string.get_started_descri_one, R.drawable.logo_new));
        pagerAdapter.addFragment(GetStartedPagerFragment.newInstance(R.string.get_started_title_two, R.string.get_started_descri_two, R.drawable.discount));
        pagerAdapter.addFragment(GetStartedPagerFragment.newInstance(R.string.get_started_title_three, R.string.get_started_descri_three, R.drawable.placeholder));
        // Set only after all three pages are added, since PagerAdapter does not notify the pager
        // of additions.
        getStartedPager.setAdapter(pagerAdapter);
        // Linked after setAdapter so the pager already holds its pages when the indicator
        // attaches.
        getStartedIndicator.attachToPager(getStartedPager);
    }

    private void setListeners() {
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GetStarted.this, MobileNumberLogin.class));
                // Finishing removes onboarding from the back stack, so Back from the login screen
                // does not return here.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
