/*
 * Robolectric tests of MainActivity by account type. open signs in with a display name, builds the
 * activity and keeps it in the activity field, which shown and drawer read. A school lands on
 * RoutesList with its drawer items, a driver on RouteTrackingDriver and a parent on
 * ActiveSubscription. A parent's services start only once a subscription exists. With location
 * permission denied, the screen and the drawer stay empty, and the drawer's link items start
 * activities whose intents tap returns.
 */
package com.renvibex.akshitsehgal.bustracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;

import com.renvibex.akshitsehgal.bustracker.Fragments.ActiveSubscription;
import com.renvibex.akshitsehgal.bustracker.Fragments.ProfileFragment;
import com.renvibex.akshitsehgal.bustracker.Fragments.RegisterWithUs;
import com.renvibex.akshitsehgal.bustracker.Fragments.RouteTrackingDriver;
import com.renvibex.akshitsehgal.bustracker.Fragments.RoutesList;
import com.renvibex.akshitsehgal.bustracker.Models.Preferences;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;
import com.renvibex.akshitsehgal.bustracker.Models.Subscriptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 3 and 4: the main screen by account type, its menus and the drawer links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    private MainActivity open(String displayName) {
        TestSupport.signIn(displayName);
        // Overwrites the field, so shown and drawer always refer to the latest activity opened.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
    }

    @Test
    public void schoolSeesRoutesAndAccount() {
        TestSupport.grantLocation();
        open("North#School");
        assertTrue(shown() instanceof RoutesList);
        // Each of these four drawer items must be present for a school.
        for (int id : new int[]{R.id.routes_list, R.id.drivers_list, R.id.new_route, R.id.map_view_school})
            assertNotNull(drawer().findItem(id));
        // Settings chosen from the options menu must swap in ProfileFragment.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        TestSupport.idle();
        assertTrue(shown() instanceof ProfileFragment);
    }

    @Test
    public void driverSeesDriverMap() {
        TestSupport.grantLocation();
        open("North#Driver");
        assertTrue(shown() instanceof RouteTrackingDriver);
    }

    @Test
    public void parentStartsServicesOnlyWithSubscription() {
        TestSupport.grantLocation();
        open("North#Parent");
        assertTrue(shown() instanceof ActiveSubscription);
        // With no subscription stored, no service starts and the service flag stays false.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        assertFalse(new Preferences(activity).getServiceStatus());

        // signIn is called again only to get the uid.
        String uid = TestSupport.signIn("North#Parent").getUid();
        TestSupport.write("North/Subscriptions/" + uid, new Subscriptions(false, false, false, "R1",
                new Stop("1", "Gate", "Main St", 1, 2), 500));
        // A fresh activity built after the subscription is stored must start NotificationsService
        // and then InternetConnectionService, in that order, as getNextStartedService returns
        // them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(NotificationsService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(InternetConnectionService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(new Preferences(activity).getServiceStatus());
    }

    @Test
    public void deniedLocationLeavesScreenEmpty() {
        open("North#School");
        // grantLocation was not called; request code 2 comes back with both permissions denied.
        activity.onRequestPermissionsResult(2, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestSupport.idle();
        assertNull(shown());
        // The drawer menu is left with no items at all.
        assertEquals(0, drawer().size());
    }

    @Test
    public void drawerLinks() {
        TestSupport.grantLocation();
        open("North#School");
        // Each link item starts an activity, and tap returns the intent it used.
        assertEquals("https://sites.google.com/view/st-bus-tracker-policy", tap(R.id.privacy_policy).getDataString());
        // The pattern accepts either the app scheme or a web address.
        assertTrue(tap(R.id.tutorial).getDataString().matches("vnd\\.youtube:.+|.*youtube\\.com/.+"));
        Intent share = tap(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Rating may open through the market scheme or the store's web address.
        assertTrue(tap(R.id.rate_review).getDataString().matches("(market://|https://play\\.google\\.com/).*"));
        drawer().performIdentifierAction(R.id.about, 0);
        TestSupport.idle();
        // The about item shows a RegisterWithUs dialog under the tag "Register With Us".
        RegisterWithUs about = (RegisterWithUs) activity.getSupportFragmentManager().findFragmentByTag("Register With Us");
        assertTrue(about.getDialog().isShowing());
    }

    private Intent tap(int id) {
        drawer().performIdentifierAction(id, 0);
        TestSupport.idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
