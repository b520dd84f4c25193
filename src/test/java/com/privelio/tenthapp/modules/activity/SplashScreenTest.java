package com.privelio.tenthapp.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.modules.login_register.GetStarted;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void launcherOpensGetStartedWhenLoggedOut() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestApp.idleFor(4500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Reached: " + next.getComponent().getClassName());
        assertEquals(GetStarted.class.getName(), next.getComponent().getClassName());
    }
}
