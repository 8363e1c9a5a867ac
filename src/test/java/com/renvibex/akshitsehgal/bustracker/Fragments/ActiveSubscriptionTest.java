/*
 * Seeds the database for a signed-in North Parent with route R1 of two stops, its driver and the
 * branch timings. Each test then opens MainActivity and checks the subscription screen against
 * that data. The tests cover the details, map, launch extras and unsubscribe; the dialogs for no
 * subscription and for a stop no longer on the route; a route id that was never written; a restore
 * without location permission; and a route edit made after the user has moved to settings.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import static com.renvibex.akshitsehgal.bustracker.TestSupport.idle;
import static com.renvibex.akshitsehgal.bustracker.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.renvibex.akshitsehgal.bustracker.MainActivity;
import com.renvibex.akshitsehgal.bustracker.MapsTrackingActivity;
import com.renvibex.akshitsehgal.bustracker.Models.Driver;
import com.renvibex.akshitsehgal.bustracker.Models.Preferences;
import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.Models.Specification;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;
import com.renvibex.akshitsehgal.bustracker.Models.Subscriptions;
import com.renvibex.akshitsehgal.bustracker.NotificationsService;
import com.renvibex.akshitsehgal.bustracker.R;
import com.renvibex.akshitsehgal.bustracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 11: a Parent's subscription screen, its map, unsubscribe, launch and its two dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ActiveSubscriptionTest {

    /**
     * gate is the first stop of R1 and the stop most subscriptions here use, so the screen can
     * find it on the route.
     */
    private final Stop gate = new Stop("1", "Gate", "Main Rd", 28.60, 77.20);
    private String sub;
    private MainActivity activity;

    @Before
    public void seed() {
        TestSupport.grantLocation();
        // sub is this user's subscription path, the same <branch>/Subscriptions/<uid> key that
        // RouteDetail writes.
        sub = "North/Subscriptions/" + TestSupport.signIn("North#Parent").getUid();
        write("North/Routes/R1", new Route("R1", "Ram", Arrays.asList(gate,
                new Stop("1", "School", "s", 28.62, 77.20)), "98765"));
        write("North/Driver/d1", new Driver("d1", "Ram", "R1", "r@x.com", "98765", "DL"));
        write("North/Specifications", new Specification("07:30 - 08:30 am", "02:00 - 03:00 pm"));
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSubscriptionLaunchesTrackingAndUnsubscribes() {
        // Route R1, stop gate, distance 1000; the launch assertions below expect that same stop
        // and distance.
        write(sub, new Subscriptions(false, false, false, "R1", gate, 1000));
        open();
        // The timings line joins the seeded morning and evening ranges with a line break, each
        // labelled.
        assertEquals("Gate|Main Rd|R1|Ram|98765|07:30 - 08:30 am (Morning)\n02:00 - 03:00 pm (Evening)",
                text(R.id.title) + "|" + text(R.id.address) + "|" + text(R.id.route_no) + "|"
                        + text(R.id.driver_name) + "|" + text(R.id.phone_no) + "|" + text(R.id.bus_timings));
        GoogleMap map = TestSupport.map(activity, R.id.map_container3);
        // Two points, one for each stop of R1.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        // 120 is the green hue of BitmapDescriptorFactory.
        assertEquals(120f, map.getMarkers().get(0).getIcon().getHue(), 0);

        activity.findViewById(R.id.launch_button).performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsTrackingActivity.class.getName(), launch.getComponent().getClassName());
        // Type 1, together with the route id, the stop's coordinates and the alert distance.
        assertEquals(1, launch.getIntExtra("Type", 0));
        assertEquals("R1", launch.getStringExtra("RouteNo"));
        assertEquals(28.60, launch.getDoubleExtra("lat", 0), 0);
        assertEquals(77.20, launch.getDoubleExtra("lng", 0), 0);
        assertEquals(1000, launch.getIntExtra("distance", 0));

        activity.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog's negative button is clicked, then the loop runs main-looper tasks
        // one at a time until that dialog is no longer the latest.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        while (ShadowDialog.getLatestDialog() == confirm) // up to the Yes listener
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // until the delete is done
        idle();
        // After the delete, the subscription is gone, the parent's route is back to "none", the
        // service flag is off and NotificationsService was stopped.
        assertEquals("No Subscription", TestSupport.dialogTitle());
        assertNull(TestSupport.read(sub, Subscriptions.class));
        assertEquals("none", TestSupport.read(sub.replace("Subscriptions", "Parent") + "/route", String.class));
        assertFalse(new Preferences(activity).getServiceStatus());
        assertEquals(NotificationsService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void warnsWithoutSubscriptionAndWhenStopLeftTheRoute() {
        open();
        assertEquals("No Subscription", TestSupport.dialogTitle());
        // Written while the screen is open, so this checks the reaction to a live change: stop Old
        // is not on R1.
        write(sub, new Subscriptions(false, false, false, "R1", new Stop("1", "Old", "x", 1, 1), 500));
        assertEquals("Subscription Error", TestSupport.dialogTitle());
    }

    @Test
    public void callWithTheRouteMissingAsksForASubscription() {
        // R5 was never written, so looking up the route finds nothing.
        write(sub, new Subscriptions(false, false, false, "R5", gate, 500));
        open();
        activity.findViewById(R.id.call_driver_button).performClick();
        assertEquals("No Subscription", TestSupport.dialogTitle());
    }

    @Test
    public void restoredWithoutLocationPermissionStillLoads() throws Exception {
        write(sub, new Subscriptions(false, false, false, "R1", gate, 500));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Permissions are denied only after the first launch, so only the restore runs without
        // them.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = TestSupport.restoreAfterProcessDeath(controller, null, null);
        assertEquals("Gate|R1", text(R.id.title) + "|" + text(R.id.route_no));
    }

    @Test
    public void routeEditAfterLeavingTheScreenIsIgnored() {
        write(sub, new Subscriptions(false, false, false, "R1", gate, 500));
        open();
        // Moving to settings replaces the subscription screen before the route is edited.
        shadowOf(activity).clickMenuItem(R.id.settings);
        idle();
        write("North/Routes/R1", new Route("R1", "Ram", Arrays.asList(
                new Stop("1", "School", "s", 28.62, 77.20)), "98765"));
        // The edit removes gate from R1, and the test expects the service flag still to be on
        // afterwards.
        assertTrue(new Preferences(activity).getServiceStatus());
    }
}
