/*
 * Drives HomeActivity under Robolectric and checks which fragment class sits in R.id.homeFrame.
 * Each test builds the activity through the shared open helper and reads the frame through shown.
 * open can add one string extra, and extras such as "pdf" or "from" choose the first tab. Between
 * each click and its assertion the tests wait with TestApp.idleFor. The menu test fills a Menu
 * through onCreateOptionsMenu, selects each item and checks the screen it starts.
 */
package com.privelio.tenthapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.TestApp;
import com.privelio.tenthapp.fragment.FavouriteFragment;
import com.privelio.tenthapp.fragment.FilesFragment;
import com.privelio.tenthapp.fragment.HomeFragment;
import com.privelio.tenthapp.modules.activity.ChooseMedium;
import com.privelio.tenthapp.modules.doubts.doubt_lists.DoubtListPerSubject;
import com.privelio.tenthapp.modules.settings.Feedback;
import com.privelio.tenthapp.modules.settings.MyProfile;
import com.privelio.tenthapp.modules.settings.PaymentDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    private static HomeActivity open(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // A null key leaves the Intent without extras, which is the plain launch; value is only
        // read when key is set.
        if (key != null) intent.putExtra(key, value);
        // setup() takes the activity through create, start and resume, so its first fragment is
        // attached by the time get() returns.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestApp.idleFor(100);
        return activity;
    }

    private static Class<?> shown(HomeActivity activity) {
        // Returns the class of whatever fragment currently occupies homeFrame; if nothing is
        // attached, getClass() throws a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentById(R.id.homeFrame).getClass();
    }

    @Test
    public void bottomBarSwitchesHomeFilesAndFavourites() {
        HomeActivity activity = open(null, null);
        assertEquals(HomeFragment.class, shown(activity));
        assertTrue(activity.findViewById(R.id.homeTab).isSelected());

        activity.findViewById(R.id.filesTab).performClick();
        TestApp.idleFor(100);
        assertEquals(FilesFragment.class, shown(activity));
        assertTrue(activity.findViewById(R.id.filesTab).isSelected());

        // The favourite tab is clicked through the static HomeActivity.bottomLayout, not
        // activity.findViewById, so this step also proves that the field points at this activity's
        // bar.
        HomeActivity.bottomLayout.findViewById(R.id.favouriteTab).performClick();
        TestApp.idleFor(100);
        assertEquals(FavouriteFragment.class, shown(activity));

        activity.findViewById(R.id.homeTab).performClick();
        TestApp.idleFor(100);
        assertEquals(HomeFragment.class, shown(activity));
    }

    @Test
    public void extrasChooseTheFirstTab() {
        // Extra pdf=1 opens the files tab, and from=maintenance opens favourites with that tab
        // selected.
        assertEquals(FilesFragment.class, shown(open("pdf", "1")));
        HomeActivity offline = open("from", "maintenance");
        assertEquals(FavouriteFragment.class, shown(offline));
        assertTrue(offline.findViewById(R.id.favouriteTab).isSelected());
    }

    @Test
    public void optionsMenuOpensSettingsScreens() {
        HomeActivity activity = open(null, null);
        // PopupMenu is used only to obtain an empty Menu object, so onCreateOptionsMenu can be
        // called directly without an action bar.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.homeTab)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        int[] items = {R.id.menuMyProfile, R.id.menuFeedback, R.id.menuPaymentDetails, R.id.menuYourDoubts,
                R.id.menuChooseMedium};
        Class<?>[] screens = {MyProfile.class, Feedback.class, PaymentDetails.class, DoubtListPerSubject.class,
                ChooseMedium.class};
        // items and screens are parallel arrays: the item at index i must start the class at index
        // i. getNextStartedActivity removes one started Intent per pass, so each pass sees only
        // its own launch.
        for (int i = 0; i < items.length; i++) {
            assertTrue(activity.onOptionsItemSelected(menu.findItem(items[i])));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the doubts item also has its from extra checked, which must be yourDoubts.
            if (items[i] == R.id.menuYourDoubts) assertEquals("yourDoubts", next.getStringExtra("from"));
        }
    }
}
