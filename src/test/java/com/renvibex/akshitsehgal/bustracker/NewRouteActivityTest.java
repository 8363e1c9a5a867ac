/*
 * Drives NewRouteActivity under Robolectric as a signed-in School user, with map points fed
 * straight into the map's click and long-click listeners. Each test then checks the markers and
 * polyline on the map, the toast shown, the dialog opened, or what the save wrote to the database.
 * Every step is followed by running the main looper, so work the activity posts has finished
 * before anything is asserted. The @Before method builds a fresh activity and map for each test.
 */
package com.renvibex.akshitsehgal.bustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renvibex.akshitsehgal.bustracker.Models.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: a School draws a route on the map and saves it. */
@RunWith(RobolectricTestRunner.class)
public class NewRouteActivityTest {

    private NewRouteActivity activity;
    private GoogleMap map;

    @Before
    public void openScreen() {
        // The reads below expect the route under "North/", which is the part of this display name
        // before the '#'.
        TestSupport.signIn("North#School");
        TestSupport.grantLocation();
        activity = Robolectric.buildActivity(NewRouteActivity.class,
                new Intent(TestSupport.app(), NewRouteActivity.class).putExtra("Type", 1)).setup().get();
        // The map is fetched only after setup(), because the helper looks up the
        // SupportMapFragment and takes the map from getMapAsync.
        map = TestSupport.map(activity, R.id.map);
    }

    /**
     * The longitude is always 77, so only the latitude tells points apart. A long press goes
     * through the long-click listener, and any other tap goes through the click listener.
     */
    private void tap(double lat, boolean longPress) {
        LatLng p = new LatLng(lat, 77);
        if (longPress) map.getOnMapLongClickListener().onMapLongClick(p);
        else map.getOnMapClickListener().onMapClick(p);
        TestSupport.idle();
    }

    private void name(String s) {
        ((EditText) activity.findViewById(R.id.route_name)).setText(s);
    }

    @Test
    public void tapsLongPressesBackAndSaveWriteTheRoute() {
        // Four points go in: 28.1 tap, 28.2 long press, 28.3 tap, 28.4 tap. Back then drops 28.4,
        // which leaves the 3 polyline points asserted below. Only 28.1 and 28.2 get markers, which
        // makes 2.
        tap(28.1, false);
        tap(28.2, true);
        tap(28.3, false);
        tap(28.4, false);
        activity.findViewById(R.id.back_button).performClick();
        assertEquals(2, map.getMarkers().size());
        assertTrue(map.getMarkers().get(1).getTitle().startsWith("2. "));
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        name("R7");
        shadowOf(activity).clickMenuItem(R.id.save);
        TestSupport.idle();
        Route route = TestSupport.read("North/Routes/R7", Route.class);
        assertEquals(3, route.stops.size());
        // Saved stops carry tag "1" for the first point and for the long-pressed point, and tag
        // "0" for a plain later tap such as 28.3.
        assertEquals("1", route.stops.get(0).getTag());
        assertEquals("1", route.stops.get(1).getTag());
        assertEquals("0", route.stops.get(2).getTag());
        assertEquals(28.3, route.stops.get(2).getLat(), 1e-9);
        // Save writes twice: the full Route under Routes/<name>, and the bare name under
        // RoutesNames/<name>.
        assertEquals("R7", TestSupport.read("North/RoutesNames/R7", String.class));
    }

    @Test
    public void saveRefusesAnEmptyNameOrNoPointsAndResetClears() {
        tap(28.1, false);
        // One point exists but the name is empty, so the name check is the one that fails here.
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals("Please enter a route name", ShadowToast.getTextOfLatestToast());
        // Reset clears the points as well as the markers, so the next save fails on the route
        // check even though it now has a name.
        shadowOf(activity).clickMenuItem(R.id.reset);
        assertTrue(map.getMarkers().isEmpty());
        name("R7");
        shadowOf(activity).clickMenuItem(R.id.save);
        TestSupport.idle();
        assertEquals("Please make a route on the map", ShadowToast.getTextOfLatestToast());
        // Object.class gives null only when nothing at all was stored under Routes.
        assertNull(TestSupport.read("North/Routes", Object.class));
    }

    @Test
    public void placeSearchResultShowsAGreenPin() {
        activity.findViewById(R.id.place_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult hands these extras to the activity's result handling, where
        // PlaceAutocomplete.getPlace reads the name and position from them.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, "School").putExtra(PlaceAutocomplete.EXTRA_ADDRESS, "Main St")
                .putExtra(PlaceAutocomplete.EXTRA_LAT, 28.5).putExtra(PlaceAutocomplete.EXTRA_LNG, 77.1));
        Marker pin = map.getMarkers().get(0);
        assertEquals("School", pin.getTitle());
        // A delta of 0 needs the exact green hue, not merely one that is close.
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, pin.getIcon().getHue(), 0);
        assertEquals(28.5, pin.getPosition().latitude, 0);
    }

    @Test
    public void stopsListShowsLongPressedStopsOrAsksForAName() {
        tap(28.1, false);
        tap(28.2, false);
        // Two plain taps and one long press give 2 stops: the first point and the long-pressed
        // one.
        tap(28.3, true);
        activity.findViewById(R.id.list_button).performClick();
        // Without a route name, the list button only shows a toast and opens no dialog.
        assertEquals("Please enter a route no.", ShadowToast.getTextOfLatestToast());
        name("R7");
        activity.findViewById(R.id.list_button).performClick();
        TestSupport.idle();
        assertEquals("R: R7", TestSupport.dialogTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.stops_list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("2. "));
    }

    @Test
    public void nameDropsKeyCharactersFromAPastedChunk() {
        name("R.7/a");
        // '.' and '/' are removed because the name becomes a Firebase Realtime Database key, and
        // keys may not contain them.
        assertEquals("R7a", ((EditText) activity.findViewById(R.id.route_name)).getText().toString());
    }
}
