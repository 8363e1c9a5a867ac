/*
 * Checks with Robolectric where a tap on the splash layout leads. tap builds BaseActivity, clicks
 * its root view and returns the next started Intent. With nobody signed in, that Intent names
 * RegisterActivity. After TestSupport signs in a North School, it names MainActivity, and starting
 * MainActivity with that Intent shows RoutesList and a drawer item with id new_route.
 */
package com.renvibex.akshitsehgal.bustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.renvibex.akshitsehgal.bustracker.Fragments.RoutesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash screen sends a tap to registration or to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private Intent tap() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // performClick simulates the user's tap, and getNextStartedActivity returns the Intent the
        // click started.
        activity.findViewById(R.id.activity_base).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapWithNobodySignedInOpensRegistration() {
        assertEquals(RegisterActivity.class.getName(), tap().getComponent().getClassName());
    }

    @Test
    public void tapAsSignedInSchoolOpensRoutes() {
        TestSupport.grantLocation();
        TestSupport.signIn("North#School");
        Intent next = tap();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RoutesList);
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        assertNotNull(drawer.findItem(R.id.new_route));
    }
}
