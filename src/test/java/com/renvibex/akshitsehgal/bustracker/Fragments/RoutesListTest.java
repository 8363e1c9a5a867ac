/*
 * Robolectric tests of the routes screen for school and parent accounts. main signs in, stores
 * route R7 with three stops and the morning and evening timing strings in Specifications, builds
 * MainActivity, and keeps its controller for the process-death test. row forces a layout and
 * returns the first row. The school tests check the row, the timings text, the timings editor with
 * its time picker, and the route detail dialog whose edit button leads to NewRouteActivity. The
 * parent test subscribes to a stop and checks the stored subscription, the parent's route, the
 * service flag, the started service and the toast.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import static com.renvibex.akshitsehgal.bustracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.renvibex.akshitsehgal.bustracker.MainActivity;
import com.renvibex.akshitsehgal.bustracker.Models.*;
import com.renvibex.akshitsehgal.bustracker.NewRouteActivity;
import com.renvibex.akshitsehgal.bustracker.NotificationsService;
import com.renvibex.akshitsehgal.bustracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 5 and 6: the Routes screen with its timings, and the route detail of a tapped route. */
@RunWith(RobolectricTestRunner.class)
public class RoutesListTest {

    private ActivityController<MainActivity> controller;

    private MainActivity main(String user) {
        grantLocation();
        signIn(user);
        // The middle stop has type "0" and empty texts; the detail list later shows two stops,
        // while the editor's polyline has three points.
        write("North/Routes/R7", new Route("R7", "Ravi", Arrays.asList(
                new Stop("1", "Gate", "Main Rd", 28.6, 77.2), new Stop("0", "", "", 28.61, 77.21),
                new Stop("1", "Park", "Lake Rd", 28.62, 77.22)), "98765"));
        write("North/Specifications", new Specification("07:30 - 08:15 am", "02:30 - 03:15 pm"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The route row, laid out as the screen would lay it out. */
    private View row(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.routes_list_recyclerview);
        // A RecyclerView has no child rows until it has been laid out, so getChildAt(0) needs this
        // measure and layout.
        list.measure(800, 1600);
        list.layout(0, 0, 800, 1600);
        return list.getChildAt(0);
    }

    @Test
    public void schoolSeesRoutesAndTimingsAndSavesEditedTimings() {
        MainActivity activity = main("North#School");
        View row = row(activity);
        assertEquals("R7", ((TextView) row.findViewById(R.id.item_route_no)).getText().toString());
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.item_driverName)).getText().toString());
        // Each stored range is shown with a Morning or Evening label, on separate lines.
        assertEquals("(Morning) 07:30 - 08:15 am\n(Evening) 02:30 - 03:15 pm",
                ((TextView) activity.findViewById(R.id.timings_textView)).getText().toString());

        activity.findViewById(R.id.edit_timings_button).performClick();
        idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        // m2 shows the end of the morning range, split out of the stored string.
        assertEquals("08:15", ((TextView) editor.findViewById(R.id.m2)).getText().toString());
        // e2 is the end of the evening range; tapping it opens a TimePickerDialog.
        editor.findViewById(R.id.e2).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 16:05 in 24-hour time must be saved as 04:05, with the evening start and the pm suffix
        // unchanged.
        picker.updateTime(16, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ((AlertDialog) editor).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Specification saved = read("North/Specifications", Specification.class);
        assertEquals("07:30 - 08:15 am", saved.getMorning());
        assertEquals("02:30 - 04:05 pm", saved.getEvening());
    }

    @Test
    public void openTimingsEditorSurvivesTheProcessBeingKilled() throws Exception {
        main("North#School").findViewById(R.id.edit_timings_button).performClick();
        idle();
        // Only the open BusTimingsEditor, found under the key "specification", has to come back
        // non-null.
        assertNotNull(restoreAfterProcessDeath(controller, BusTimingsEditor.class, "specification"));
    }

    @Test
    public void schoolTapsRouteAndEditsItOnTheMap() {
        MainActivity activity = main("North#School");
        row(activity).performClick();
        idle();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("98765", ((TextView) detail.findViewById(R.id.phone_no)).getText().toString());
        ListView stops = detail.findViewById(R.id.stops_list);
        // Only two entries show for three stored stops, because the type "0" point is left out;
        // the entry at index 1 is numbered 2, with title and address on separate lines.
        assertEquals(2, stops.getCount());
        assertEquals("2. Park\nLake Rd", stops.getItemAtPosition(1));

        detail.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The intent carries Type 2. Robolectric only records a started activity, so the test
        // builds NewRouteActivity from that same intent.
        assertEquals(2, edit.getIntExtra("Type", 0));
        NewRouteActivity editor = Robolectric.buildActivity(NewRouteActivity.class, edit).setup().get();
        idle();
        GoogleMap map = map(editor, R.id.map);
        // Marker 1 is the last stop, numbered 2, while the polyline keeps all three points.
        Marker last = map.getMarkers().get(1);
        assertEquals("2. Park", last.getTitle());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void parentHasNoEditButtonAndSubscribesToSecondStop() {
        MainActivity activity = main("North#Parent");
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.routes_list, 0);
        idle();
        // The timings edit button is hidden for a parent.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_timings_button).getVisibility());
        row(activity).performClick();
        idle();
        ListView stops = ShadowDialog.getLatestDialog().findViewById(R.id.stops_list);
        // Item 1 is the second stop, Park. The click opens another list dialog, and picking its
        // item 2 leads to the stored distance of 1000.
        stops.performItemClick(null, 1, 1);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();

        // main discards the signed-in user, so the uid is read from FirebaseAuth.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Subscriptions sub = read("North/Subscriptions/" + uid, Subscriptions.class);
        assertEquals("Park", sub.getStop().getTitle());
        assertEquals("R7", sub.getId());
        assertEquals(1000, sub.getDistance());
        // A new subscription has all three flags false.
        assertFalse(sub.isStartND() || sub.isStopND() || sub.isCurrent());
        assertEquals("R7", read("North/Parent/" + uid + "/route", String.class));
        // Subscribing must set the service flag in Preferences and start NotificationsService.
        assertTrue(new Preferences(activity).getServiceStatus());
        assertEquals(NotificationsService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Subscribed Successfully"));
    }
}
