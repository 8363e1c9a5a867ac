/*
 * Robolectric tests of MapsTrackingActivity, the live bus map. A school opens it with an empty
 * intent, and a parent opens it with Type 1 plus a stop's route, position and distance. Before
 * each test, seed grants location, makes AsyncTask work run on the calling thread, and stores
 * route R1 with three stops and its RoutesNames entry. Each test then writes a BusStatus, opens
 * the screen through open, and usually picks and sets a route through pickAndSet. The checks cover
 * the bus marker, the speed and ETA texts, the dial intent, the circle around a parent's stop, and
 * that an earlier route or a destroyed screen no longer updates the view.
 */
package com.renvibex.akshitsehgal.bustracker;

import static com.renvibex.akshitsehgal.bustracker.TestSupport.idle;
import static com.renvibex.akshitsehgal.bustracker.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.renvibex.akshitsehgal.bustracker.Models.BusStatus;
import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: live tracking of a bus, picked by a School (Type 0) or a Parent's stop (Type 1). */
@RunWith(RobolectricTestRunner.class)
public class MapsTrackingActivityTest {

    private ActivityController<MapsTrackingActivity> controller;
    private MapsTrackingActivity activity;

    @Before
    public void seed() {
        TestSupport.grantLocation();
        // resetWhileTheEtaIsQueuedStillShowsIt later replaces this executor with one that holds
        // tasks in a list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // DistanceComputer runs at once
        write("North/RoutesNames/R1", "R1");
        // Stops 0.01 degree (about 1112 m) apart along a meridian.
        write("North/Routes/R1", new Route("R1", "Ram", Arrays.asList(
                new Stop("1", "Gate", "a", 28.60, 77.20), new Stop("0", "", "", 28.61, 77.20),
                new Stop("1", "School", "s", 28.62, 77.20)), "none"));
    }

    private GoogleMap open(Intent intent) {
        // The controller is kept so closedScreenNoLongerFollowsTheBus can drive the lifecycle to
        // destroy.
        controller = Robolectric.buildActivity(MapsTrackingActivity.class, intent).setup();
        activity = controller.get();
        return TestSupport.map(activity, R.id.map2);
    }

    private void pickAndSet() {
        // Position 1 names R1.
        pickAndSet(1);
    }

    private void pickAndSet(int position) {
        ((Spinner) activity.findViewById(R.id.route_spinner)).setSelection(position);
        idle();
        activity.findViewById(R.id.set_button).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void schoolSeesBusSpeedEtaAndCallsDriver() {
        TestSupport.signIn("North#School");
        write("North/BusStatus/R1", new BusStatus(true, false, 28.60, 77.20, 40));
        GoogleMap map = open(new Intent());
        // Set with no route picked only shows a toast.
        activity.findViewById(R.id.set_button).performClick();
        assertEquals("Please select a route", ShadowToast.getTextOfLatestToast());

        pickAndSet();
        // The bus marker is added after the stop markers, so it is the last one.
        Marker bus = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals("Bus No. R1", bus.getTitle());
        assertEquals("Speed:\n40.0 km/h", text(R.id.speedTV));
        // 2224 m at about 11.1 m/s takes about 200 s, or 3.3 minutes, which is shown as 3.
        assertEquals("ETA:\n3 mins", text(R.id.etaTV)); // 2224 m at 11.1 m/s

        // The call icon opens a confirmation dialog, and its positive button starts the dial
        // intent.
        activity.findViewById(R.id.callIV).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000", dial.getData().toString()); // route phone "none"
    }

    @Test
    public void busAtZeroZeroIsNotInTransit() {
        TestSupport.signIn("North#School");
        // A bus at latitude and longitude 0 gets no marker, and an "Unavailability" dialog is
        // shown instead.
        write("North/BusStatus/R1", new BusStatus(false, true, 0, 0, 0));
        GoogleMap map = open(new Intent());
        pickAndSet();
        assertEquals(0, map.getMarkers().size());
        assertEquals("Unavailability", TestSupport.dialogTitle());
    }

    @Test
    public void parentOpensOnSubscribedStopWithCircle() {
        TestSupport.signIn("North#Parent");
        write("North/BusStatus/R1", new BusStatus(true, false, 28.60, 77.20, 40));
        // A parent's extras give the route, the stop's position and the alert distance in metres.
        GoogleMap map = open(new Intent().putExtra("Type", 1).putExtra("RouteNo", "R1")
                .putExtra("lat", 28.62).putExtra("lng", 77.20).putExtra("distance", 500));
        Circle circle = map.getCircles().get(0);
        // The circle's radius is the distance extra, centred on the stop's latitude.
        assertEquals(500, circle.getRadius(), 0);
        assertEquals(28.62, circle.getCenter().latitude, 0);
        Marker stop = map.getMarkers().get(1);
        assertEquals("2. School", stop.getTitle());
        // Marker 1 is the subscribed stop, drawn with hue 120, the value the maps library calls
        // HUE_GREEN.
        assertEquals(120f, stop.getIcon().getHue(), 0);
    }

    @Test
    public void routePickedBeforeIsNoLongerFollowed() {
        TestSupport.signIn("North#School");
        write("North/RoutesNames/R2", "R2");
        write("North/BusStatus/R1", new BusStatus(true, false, 28.60, 77.20, 40));
        GoogleMap map = open(new Intent());
        // R2 is picked and set first, then R1, so a later write to R2 must not reach the screen.
        pickAndSet(2);
        pickAndSet(1);
        write("North/BusStatus/R2", new BusStatus(true, false, 28.50, 77.10, 50));
        assertEquals("Speed:\n40.0 km/h", text(R.id.speedTV));
        // The bus marker stays at R1's latitude.
        assertEquals(28.60, map.getMarkers().get(map.getMarkers().size() - 1).getPosition().latitude, 0);
    }

    @Test
    public void resetWhileTheEtaIsQueuedStillShowsIt() {
        TestSupport.signIn("North#School");
        write("North/BusStatus/R1", new BusStatus(true, false, 28.60, 77.20, 40));
        List<Runnable> queued = new ArrayList<>();
        // Holds the ETA task instead of running it, so the reset menu item is clicked while the
        // task is still pending.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        open(new Intent());
        pickAndSet();
        shadowOf(activity).clickMenuItem(R.id.reset);
        // Running the held task after the reset must still fill in the ETA text.
        queued.forEach(Runnable::run);
        idle();
        assertEquals("ETA:\n3 mins", text(R.id.etaTV));
    }

    @Test
    public void parentPickingARouteGetsTheEtaToTheLastStop() {
        TestSupport.signIn("North#Parent");
        write("North/BusStatus/R1", new BusStatus(true, false, 28.60, 77.20, 40));
        open(new Intent());
        pickAndSet();
        // A parent who picks a route gets the ETA to the last stop, with different wording.
        assertEquals("ESTIMATED ARRIVAL TIME:\n3 mins (stop/school)", text(R.id.etaTV));
    }

    @Test
    public void closedScreenNoLongerFollowsTheBus() {
        TestSupport.signIn("North#School");
        write("North/BusStatus/R1", new BusStatus(true, false, 28.60, 77.20, 40));
        open(new Intent());
        pickAndSet();
        // After the full teardown, a new BusStatus write must leave the speed text from before.
        controller.pause().stop().destroy();
        write("North/BusStatus/R1", new BusStatus(true, false, 28.61, 77.20, 50));
        assertEquals("Speed:\n40.0 km/h", text(R.id.speedTV));
    }
}
