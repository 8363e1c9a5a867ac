/*
 * Robolectric tests of the driver's route screen. Before each test, openDriverScreen signs in a
 * driver, stores the driver record, route R9 with three stops and its RoutesNames entry, and
 * builds MainActivity. The tests pick R9 in route_spinner, press set_button and then
 * start_stop_button, and read North/BusStatus/R9 back after each step. They check the start and
 * stop flags, the latitude and longitude from simulated GPS fixes, and the speed worked out from
 * fixes one second apart. Start is refused until a route has been set, and a newly picked route
 * has to be set again before a journey can start.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.renvibex.akshitsehgal.bustracker.MainActivity;
import com.renvibex.akshitsehgal.bustracker.Models.BusStatus;
import com.renvibex.akshitsehgal.bustracker.Models.Driver;
import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;
import com.renvibex.akshitsehgal.bustracker.R;
import com.renvibex.akshitsehgal.bustracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Job 9: a Driver sets a route, starts and ends the journey, and every fix goes to BusStatus. */
@RunWith(RobolectricTestRunner.class)
public class RouteTrackingDriverTest {

    private MainActivity activity;
    private String uid;

    @Before
    public void openDriverScreen() {
        uid = TestSupport.signIn("North#Driver").getUid();
        TestSupport.grantLocation();
        TestSupport.write("North/Driver/" + uid, new Driver(uid, "Ravi", "none", "r@x.com", "98765", "none"));
        // The middle stop has type "0" and empty texts; the test below expects two map markers but
        // three polyline points for these three stops.
        TestSupport.write("North/Routes/R9", new Route("R9", "none", Arrays.asList(
                new Stop("1", "Gate", "A", 28.1, 77.1), new Stop("0", "", "", 28.2, 77.2),
                new Stop("1", "School", "B", 28.3, 77.3)), "none"));
        TestSupport.write("North/RoutesNames/R9", "R9");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    private BusStatus status() {
        // Returns null while nothing has been written to BusStatus/R9, which the refusal test
        // checks.
        return TestSupport.read("North/BusStatus/R9", BusStatus.class);
    }

    @Test
    public void setStartFixesAndEndWriteTheJourney() {
        ((Spinner) activity.findViewById(R.id.route_spinner)).setSelection(1);
        TestSupport.idle();
        click(R.id.set_button);
        GoogleMap map = TestSupport.map(activity, R.id.map_container2);
        assertEquals(2, map.getMarkers().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // Setting writes the route to the driver's record and the driver's name and phone to the
        // route.
        assertEquals("R9", TestSupport.read("North/Driver/" + uid + "/route", String.class));
        assertEquals("Ravi", TestSupport.read("North/Routes/R9/driver", String.class));
        assertEquals("98765", TestSupport.read("North/Routes/R9/phone", String.class));

        click(R.id.start_stop_button);
        // Starting writes a status with start true and latitude 0 before any fix arrives.
        assertTrue(status().isStart());
        assertEquals(0, status().getLat(), 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.15);
        fix.setLongitude(77.15);
        // The shadow LocationManager hands the fix to the registered listeners; idle then lets the
        // resulting write finish.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.idle();
        assertEquals(28.15, status().getLat(), 1e-9);
        assertEquals(77.15, status().getLng(), 1e-9);
        // A single fix gives speed 0.
        assertEquals(0, status().getSpeed(), 0);

        click(R.id.start_stop_button);
        // Ending turns start off and stop on, and writes the longitude back as 0.
        assertTrue(status().isStop());
        assertFalse(status().isStart());
        assertEquals(0, status().getLng(), 0);
    }

    @Test
    public void setWithNoRouteAndStartBeforeSetAreRefused() {
        // Start before any set is refused with one toast, and set with no route chosen is refused
        // with another; neither writes BusStatus.
        click(R.id.start_stop_button);
        assertEquals("Select a Valid Route", ShadowToast.getTextOfLatestToast());
        click(R.id.set_button);
        assertEquals("Select a Route", ShadowToast.getTextOfLatestToast());
        assertNull(status());
    }

    /** Sets R9, starts the journey and drives north for six seconds; the speed written. */
    private double drive(double metresPerSecond) {
        ((Spinner) activity.findViewById(R.id.route_spinner)).setSelection(1);
        TestSupport.idle();
        click(R.id.set_button);
        click(R.id.start_stop_button);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Seven fixes, for seconds 0 to 6, each metresPerSecond metres further north; dividing by
        // 110861.0 turns the metres into a latitude offset.
        for (int second = 0; second <= 6; second++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(28.15 + second * metresPerSecond / 110861.0);
            fix.setLongitude(77.15);
            // Each fix gets the current elapsed-realtime stamp, and idleFor below moves the
            // Robolectric clock on by one second, so consecutive fixes are one second apart.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Returns the speed written after the last fix.
        return status().getSpeed();
    }

    @Test
    @Config(instrumentedPackages = "com.renvibex.akshitsehgal.bustracker.Fragments")
    public void speedIsDistanceSinceLastReckoningOverItsSeconds() {
        // 15 m/s times 3.6 is 54 km/h, accepted within 1.
        assertEquals(54, drive(15), 1);
    }

    @Test
    @Config(qualifiers = "de-rDE", instrumentedPackages = "com.renvibex.akshitsehgal.bustracker.Fragments")
    public void speedWithAFractionIsWrittenUnderACommaLocale() {
        // 15.5 m/s is 55.8 km/h; under the de-DE qualifier a decimal is written with a comma, and
        // the stored speed must still read back as 55.8.
        assertEquals(55.8, drive(15.5), 0.1);
    }

    @Test
    public void anotherPickedRouteMustBeSetBeforeAJourney() {
        Spinner spinner = activity.findViewById(R.id.route_spinner);
        spinner.setSelection(1);
        TestSupport.idle();
        click(R.id.set_button);
        // After R9 is set, R8 joins the route names, and the test relies on position 1 now naming
        // R8.
        TestSupport.write("North/RoutesNames/R8", "R8");
        spinner.setSelection(1);
        TestSupport.idle();
        // Picking R8 without pressing set must block the start and write no BusStatus for R8.
        click(R.id.start_stop_button);
        assertEquals("Select a Valid Route", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.read("North/BusStatus/R8", BusStatus.class));
    }
}
