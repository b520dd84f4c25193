/*
 * Builds the intro screen with no login or server setup, checks that its pager holds three pages,
 * and checks that its button starts the mobile-number login screen.
 */
package com.privelio.tenthapp.modules.login_register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.privelio.tenthapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetStartedTest {

    @Test
    public void pagesLeadToMobileNumberLogin() {
        GetStarted screen = Robolectric.buildActivity(GetStarted.class).setup().get();
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.getStartedPager)).getAdapter().getCount());
        screen.findViewById(R.id.getStartedButton).performClick();
        assertEquals(MobileNumberLogin.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
