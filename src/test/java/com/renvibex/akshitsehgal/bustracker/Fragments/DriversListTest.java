/*
 * Robolectric tests that sign in as a school account, store two Driver records and open the
 * drivers screen from the navigation drawer. They check the list rows, the detail dialog that a
 * tapped row shows, and the dial intent that its call button starts. The static openDrivers helper
 * is shared by both tests: it fires the drawer item, runs pending work with idle, and forces a
 * measure and layout so the RecyclerView has child rows to read. The second test opens a detail
 * and expects restoreAfterProcessDeath, given DriverDetail and the key "driver", to return a
 * non-null result.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import static com.renvibex.akshitsehgal.bustracker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvibex.akshitsehgal.bustracker.MainActivity;
import com.renvibex.akshitsehgal.bustracker.Models.Driver;
import com.renvibex.akshitsehgal.bustracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the school's Drivers list, a driver's detail and dialing the driver. */
@RunWith(RobolectricTestRunner.class)
public class DriversListTest {

    /**
     * Reads the text of the TextView with the given id in a dialog; a missing id throws a
     * NullPointerException and a view of another type throws a ClassCastException, instead of
     * returning null.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens Drivers from the drawer; the list laid out as the screen would lay it out. */
    private static RecyclerView openDrivers(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.drivers_list, 0);
        // Runs the work queued by the drawer action before the RecyclerView is looked up.
        idle();
        RecyclerView list = activity.findViewById(R.id.drivers_list_recyclerview);
        // A RecyclerView creates its child rows only during layout, so getChildCount and
        // getChildAt would see nothing without this forced measure and layout at 800 by 1600.
        list.measure(800, 1600);
        list.layout(0, 0, 800, 1600);
        return list;
    }

    @Test
    public void schoolOpensDriversAndDialsThem() {
        grantLocation();
        signIn("North#School");
        write("North/Driver/d1", new Driver("d1", "Asha", "R7", "asha@example.com", "98765", "DL-1"));
        // This second driver has "none" as its phone, which the end of the test relies on.
        write("North/Driver/d2", new Driver("d2", "Bala", "none", "bala@example.com", "none", "none"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openDrivers(activity);
        // Both stored drivers appear, and child 0 is the d1 record.
        assertEquals(2, list.getChildCount());
        assertEquals("Asha", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals("98765", ((TextView) list.getChildAt(0).findViewById(R.id.item_mobileno)).getText().toString());

        list.getChildAt(0).performClick();
        idle();
        // The tapped row opens a dialog, and getLatestDialog returns it.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Asha", text(detail, R.id.name));
        assertEquals("asha@example.com", text(detail, R.id.email));
        assertEquals("R7", text(detail, R.id.route));
        assertEquals("DL-1", text(detail, R.id.license_no));
        // The call button must start a dial intent, not a direct call, with the driver's phone as
        // a tel: URI.
        detail.findViewById(R.id.call_driver_button).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:98765", dial.getDataString());

        // The second driver's phone is "none", and the dial intent then carries tel:000 instead.
        list.getChildAt(1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_driver_button).performClick();
        assertEquals("tel:000", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void openDriverDetailSurvivesTheProcessBeingKilled() throws Exception {
        grantLocation();
        signIn("North#School");
        write("North/Driver/d1", new Driver("d1", "Asha", "R7", "asha@example.com", "98765", "DL-1"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Only one driver is stored here, so child 0 is its row.
        openDrivers(controller.get()).getChildAt(0).performClick();
        idle();
        assertNotNull(restoreAfterProcessDeath(controller, DriverDetail.class, "driver"));
    }
}
