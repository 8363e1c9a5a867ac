/*
 * Shows a bus's live position on a Google map for one route read from Firebase Realtime Database
 * under the user's branch, along with its stops, a line through them and an estimated arrival
 * time. Route names fill a spinner. Choosing a name and pressing set (type 0), or receiving a
 * route in the launching intent (type 1), leads to downloadRoute, which reads the route once and
 * attaches a listener to that bus's status. Each status update moves the bus marker through
 * displayOnMap and starts a DistanceComputer task that turns the remaining distance and the speed
 * field into minutes for the ETA box. The route, bus location, first flag and status listener are
 * shared state that reset, refresh, a stopped bus and onDestroy clear or detach.
 */
package com.renvibex.akshitsehgal.bustracker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.akshitsehgal.bustracker.Models.BusStatus;
import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs in two modes chosen by the "Type" extra. In type 0 the user picks a route and presses set.
 * In type 1 the route, the selected stop and a circle radius come in the intent extras, and the
 * picking controls are hidden.
 */
public class MapsTrackingActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Spinner routeSpinner;
    private View legendView;
    private Button setButton;
    private Button retryButton;
    private TextView ETABox;
    private Utility util;
    /**
     * The placeholder "No" means no route is chosen. It is also the first spinner entry when the
     * names first arrive, so the set button refuses while it is selected.
     */
    private String routeNo = "No";
    private Toolbar toolbar;
    private String branch;
    private String desig;
    /**
     * Null until a status with non-zero coordinates arrives; displayOnMap draws the bus marker
     * only when it is set.
     */
    private LatLng currentBusLocation;
    /**
     * Kept together with busStatusListener so removeListener can detach the current subscription.
     * Neither field is cleared after removal.
     */
    private DatabaseReference busStatusRef;
    private Route route;
    private ValueEventListener busStatusListener;
    /**
     * When true, the next status that finds the route loaded triggers a full redraw; every path
     * that clears the route resets it.
     */
    private boolean first = true;
    /**
     * Held so each update can remove the previous bus marker before adding the new one.
     */
    private Marker busMarker;
    /**
     * Radius in metres of the circle drawn around the selected stop, taken from the "distance"
     * extra and 0 when that extra is absent.
     */
    private int distance;
    /**
     * Set only in type 1 from the "lat" and "lng" extras. In type 0 it stays null, so the green
     * marker, the circle and the ETA's stop check are all skipped.
     */
    private LatLng stopLocation;
    /**
     * 0 or 1 from the "Type" extra; it decides which controls are shown and what reset does.
     */
    private int type;
    private ImageView callButton;
    private TextView speedBox;
    /**
     * Written on the main thread in km/h; DistanceComputer converts its own copy.
     */
    public double speed;
    /**
     * Returned by addValueEventListener and kept so onDestroy can detach the route names listener.
     */
    private ValueEventListener routesNamesListener;
    private View horiz1;
    private View horiz2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_tracking);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        type = getIntent().getIntExtra("Type", 0);
        // The display name holds the branch and the designation joined by '#'. branch selects the
        // database subtree, and desig (for example "Parent" or "School") changes the ETA text and
        // the missing-stop warning.
        branch = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#")[0];
        desig = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#")[1];

        // Keeps the branch's bus statuses synced to the local cache, so status listeners can be
        // served from the local copy.
        FirebaseDatabase.getInstance().getReference().child(branch).child("BusStatus").keepSynced(true);

        util = new Utility(MapsTrackingActivity.this);

        horiz1 = findViewById(R.id.horiz1);
        horiz2 = findViewById(R.id.horiz2);
        toolbar = findViewById(R.id.toolbar);
        setButton = findViewById(R.id.set_button);
        routeSpinner = findViewById(R.id.route_spinner);
        legendView = findViewById(R.id.legend_view);
        retryButton = findViewById(R.id.retry_button);
        callButton = findViewById(R.id.callIV);
        speedBox = findViewById(R.id.speedTV);
        ETABox = findViewById(R.id.etaTV);

        retryButton.setVisibility(View.GONE);
        legendView.setVisibility(View.GONE);

        // This listener can fire before onMapReady, so its route load in type 1 is guarded on mMap
        // being set.
        getRoutesNames();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map2);
        mapFragment.getMapAsync(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Maps Tracking");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setSubtitle(R.string.app_name);

        // When offline, any progress dialog is dismissed and a dialog asks for an internet
        // connection.
        if (!util.isNetworkAvailableAndConnected()) {
            util.dismissProgressDialog();
            util.internetRequiredDialog();
        }

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (route == null) {
                    Toast.makeText(MapsTrackingActivity.this, "Please select a valid route", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapsTrackingActivity.this);
                    builder.setMessage("Would you like to place a call to the driver?\n\n" + route.getDriver() + "\n" + route.getPhone())
                            .setTitle("Call Driver")
                            .setIcon(R.drawable.ic_action_call);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // A phone of "none" still opens the dialer, with 000 filled in.
                            // ACTION_DIAL only opens the dialer and places no call.
                            if (route.getPhone().equals("none")) {
                                callIntent.setData(Uri.fromParts("tel", "000", null));
                            } else {
                                callIntent.setData(Uri.fromParts("tel", route.getPhone(), null));
                            }
                            startActivity(callIntent);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // routeNo is still the placeholder, so no route has been picked.
                if (routeNo.equals("No")) {
                    Toast.makeText(MapsTrackingActivity.this, "Please select a route", Toast.LENGTH_SHORT).show();
                } else if (!util.isNetworkAvailableAndConnected()) {
                    Toast.makeText(MapsTrackingActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    // Speed is reset to 0 before the new route loads; the first status for that
                    // route sets it again.
                    speed = 0;
                    // The old status listener is detached first, because downloadRoute overwrites
                    // busStatusListener.
                    removeListener();
                    downloadRoute();
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map settings and the whole type 1 setup run only when a location permission has been
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.setBuildingsEnabled(false);

            if (type == 1) {

                speedBox.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                setButton.setVisibility(View.GONE);
                horiz1.setVisibility(View.GONE);
                horiz2.setVisibility(View.GONE);

                // Shows infinity until the first DistanceComputer result replaces it.
                ETABox.setText("ESTIMATED ARRIVAL TIME:\n\u221e mins");
                routeSpinner.setEnabled(false);
                legendView.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                distance = getIntent().getIntExtra("distance", 0);
                // Missing extras give 0 for each coordinate and for the radius.
                stopLocation = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
            }
        }
        // Route names that came before the map have set routeNo but left the loading to here.
        if (type == 1 && !routeNo.equals("No") && util.isNetworkAvailableAndConnected())
            downloadRoute();
    }

    /**
     * The dialog cannot be dismissed by touching outside it; only the Dismiss button closes it.
     */
    private void showUnavailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsTrackingActivity.this);
        builder.setMessage("The requested Bus No." + routeNo +
                " is currently not in transit or the journey ended.\n\nPlease try again later.")
                .setTitle("Unavailability");
        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void downloadRoute() {
        // Two independent reads start here: a one-time read of the route and a lasting listener on
        // the bus status. Statuses can therefore arrive before route is set, and the first flag
        // and the null checks on route handle that order.
        FirebaseDatabase.getInstance().getReference().child(branch).child("Routes").child(routeNo).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    route = dataSnapshot.getValue(Route.class);
                } else {
                    // A missing route node leaves route unchanged, so no stops are drawn.
                    mMap.clear();
                    Toast.makeText(MapsTrackingActivity.this, "No data available for the selected route", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        busStatusRef = FirebaseDatabase.getInstance().getReference().child(branch).child("BusStatus").child(routeNo);
        busStatusListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    BusStatus busStatus = dataSnapshot.getValue(BusStatus.class);
                    // Coordinates of exactly 0,0 mean the bus is not in transit. The state is
                    // cleared as in a reset, the user is told, and the listener detaches itself.
                    if (busStatus.getLat() == 0.0 && busStatus.getLng() == 0.0) {
                        mMap.clear();
                        currentBusLocation = null;
                        route = null;
                        first = true;
                        // Only type 0 gets the set button back; in type 1 it stays hidden.
                        if (type == 0)
                            setButton.setEnabled(true);
                        routeSpinner.setEnabled(true);
                        // No dialog is shown while the activity is finishing, since it would need
                        // a live window.
                        if (!isFinishing())
                            showUnavailableDialog();
                        removeListener();
                    } else {
                        currentBusLocation = new LatLng(busStatus.getLat(), busStatus.getLng());
                        setButton.setEnabled(false);
                        routeSpinner.setEnabled(false);
                        speed = busStatus.getSpeed();
                        // At 35 km/h or below the value is shown as an upper bound; for example, a
                        // speed of 20 shows as "< 20" and a speed of 50 as "50".
                        if (speed <= 35) {
                            speedBox.setText("Speed:\n< " + busStatus.getSpeed() + " km/h");
                        } else {
                            speedBox.setText("Speed:\n" + busStatus.getSpeed() + " km/h");
                        }
                        // Lat and lng come from the arguments, while doInBackground reads speed
                        // from the field set just above. The ETA waits for the route.
                        if (route != null)
                            new DistanceComputer().execute(busStatus.getLat(), busStatus.getLng(), busStatus.getSpeed());
                        // The first status with the route loaded redraws stops, polyline and
                        // camera; later updates only move the bus marker.
                        if (first && route != null) {
                            first = false;
                            displayOnMap(1);
                        } else {
                            displayOnMap(0);
                        }
                    }
                } else {
                    // No status node exists for this bus, so the map is cleared and the listener
                    // stays attached, waiting for one.
                    mMap.clear();
                    Toast.makeText(MapsTrackingActivity.this, "No status available for bus no." + routeNo, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        busStatusRef.addValueEventListener(busStatusListener);
    }

    /**
     * reload == 1 clears and redraws everything; any other value only replaces the bus marker
     * and refits the camera.
     */
    private void displayOnMap(int reload) {
        if (reload == 1) {
            mMap.clear();
        }
        PolylineOptions options = new PolylineOptions();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // With no route loaded nothing is drawn, not even the bus marker; the next status after
        // the route arrives does the full redraw.
        if (route != null) {
            int stopFound = 0;
            if (!route.stops.isEmpty()) {
                int i = 0;
                for (Stop s : route.stops) {
                    // Only stops tagged "1" get markers, and they are numbered among tagged stops
                    // only. Every stop goes into the line and the camera bounds. For stops A, B, C
                    // tagged 1, 0, 1, the markers read "1. A" and "2. C" while the line runs
                    // through A, B and C.
                    if (s.getTag().equals("1")) {
                        i++;
                        if (reload == 1) {
                            // The selected stop gets a green marker and a circle of radius
                            // distance metres; stopFound records that it was found.
                            if (stopLocation != null && stopLocation.latitude == s.getLat() && stopLocation.longitude == s.getLng()) {
                                mMap.addMarker(new MarkerOptions().position(new LatLng(s.getLat(), s.getLng())).title(i + ". " + s.getTitle()).snippet(s.getAddress()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                                CircleOptions circleOptions = new CircleOptions().center(stopLocation).radius(distance).strokeWidth(dp2px(getResources(), 1)).strokeColor(Color.BLUE);
                                mMap.addCircle(circleOptions);
                                stopFound = 1;
                            } else {
                                mMap.addMarker(new MarkerOptions().position(new LatLng(s.getLat(), s.getLng())).title(i + ". " + s.getTitle()).snippet(s.getAddress()));
                            }
                        }
                    }
                    if (reload == 1) {
                        options.add(new LatLng(s.getLat(), s.getLng()));
                    }
                    builder.include(new LatLng(s.getLat(), s.getLng()));
                }
            }
            if (currentBusLocation != null) {

                // Removes the previous marker so only one bus icon is on the map.
                if (busMarker != null) {
                    busMarker.remove();
                }

                busMarker = mMap.addMarker(new MarkerOptions().position(currentBusLocation).title("Bus No. " + routeNo)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_marker)));

                // Opens the marker's info window so the bus number shows without a tap.
                busMarker.showInfoWindow();

                // The bus is added to the bounds so the camera keeps it in view together with the
                // stops.
                builder.include(currentBusLocation);
            }

            if (reload == 1) {
                options.color(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                mMap.addPolyline(options);

                // stopFound stays 0 when the selected stop is not on the route, and only Parents
                // are warned.
                if (stopFound == 0) {
                    if (desig.equals("Parent")) {
                        Toast.makeText(MapsTrackingActivity.this, "The stop selected by you is no longer a part of the route!\nPlease select a new stop", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Fits all stops and the bus with 50 dp of padding. Because this also runs with reload
            // 0 on every status, the camera follows the bus.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), dp2px(getResources(), 50));
            mMap.animateCamera(cu);
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen; at a density of 2.0, 50
     * dp gives 100 px, and fractions are cut off.
     */
    public int dp2px(Resources resource, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.maps_tracking_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.reset:
                // In type 0 a reset clears the map and state and re-enables picking; in type 1 it
                // reloads the same route through refresh.
                if (type == 0) {
                    mMap.clear();
                    currentBusLocation = null;
                    route = null;
                    first = true;
                    setButton.setEnabled(true);
                    routeSpinner.setEnabled(true);
                    removeListener();
                } else if (type == 1) {
                    refresh();
                }
                return true;
            case android.R.id.home:
                // The up arrow closes the activity, and onDestroy then detaches the listeners.
                MapsTrackingActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The listener is detached before downloadRoute() replaces busStatusListener; otherwise the
     * old one would stay attached with no reference left to remove it.
     */
    private void refresh() {
        // Clears the same state a stopped bus clears but keeps routeNo, so the same route is
        // loaded again.
        mMap.clear();
        currentBusLocation = null;
        route = null;
        first = true;
        removeListener();
        downloadRoute();
    }

    private void removeListener() {
        // Does nothing before the first downloadRoute. Because the fields are not cleared, later
        // calls try to remove the same listener again.
        if (busStatusRef != null && busStatusListener != null) {
            busStatusRef.removeEventListener(busStatusListener);
        }
    }

    private void getRoutesNames() {
        routesNamesListener = FirebaseDatabase.getInstance().getReference().child(branch).child("RoutesNames").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list starts with the current routeNo. That is "No" on the first update and
                // the chosen route on later ones, so the chosen route can then appear twice.
                List<String> list = new ArrayList<>();
                list.add(routeNo);
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    list.add((String) snapshot.getValue());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MapsTrackingActivity.this, android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                routeSpinner.setAdapter(adapter);

                // A selection only sets routeNo; in type 0 nothing loads until the set button is
                // pressed.
                routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        routeNo = parent.getItemAtPosition(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Type 1 takes the route from the "RouteNo" extra and starts loading whenever the
                // route names arrive once the map is ready; names that come first leave it to
                // onMapReady.
                if (type == 1) {
                    routeNo = getIntent().getStringExtra("RouteNo");
                    // getPosition looks up the route from the extra in the new list so the spinner
                    // shows it.
                    routeSpinner.setSelection(adapter.getPosition(routeNo));
                    if (!util.isNetworkAvailableAndConnected()) {
                        Toast.makeText(MapsTrackingActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    } else if (mMap != null) {
                        removeListener();
                        downloadRoute();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Lets the screen turn off again once tracking ends.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The RoutesNames listener and the bus status listener are detached here.
        if (routesNamesListener != null) {
            FirebaseDatabase.getInstance().getReference().child(branch).child("RoutesNames").removeEventListener(routesNamesListener);
        }
        removeListener();
        super.onDestroy();
    }

    /**
     * Estimates, off the main thread, the minutes from the bus to the selected stop or to the end
     * of the route, then writes the result to the ETA box on the main thread.
     */
    private class DistanceComputer extends AsyncTask<Double, Void, Integer> {

        /** The route when the status came: a reset or a stopped bus clears the activity's route. */
        private final Route route = MapsTrackingActivity.this.route;

        @Override
        protected Integer doInBackground(Double... locations) {
            double dist = 0;
            double lat = locations[0];
            double lng = locations[1];

            Location busLocation = new Location("");
            Location minLoc = new Location("");
            busLocation.setLatitude(lat);
            busLocation.setLongitude(lng);
            int counter = 0;
            int index = 0;
            // The search starts from the first stop, so the route needs at least one stop.
            minLoc.setLatitude(route.stops.get(0).getLat());
            minLoc.setLongitude(route.stops.get(0).getLng());
            double minDistance = busLocation.distanceTo(minLoc);
            // find the stop nearest to the bus
            for (Stop st : route.stops) {
                Location location = new Location("");
                location.setLatitude(st.getLat());
                location.setLongitude(st.getLng());
                // Using <= lets a later stop at the same distance win, so ties go to the stop
                // further along the list.
                if (busLocation.distanceTo(location) <= minDistance) {
                    minDistance = busLocation.distanceTo(location);
                    index = counter;
                }
                counter++;
            }

            Location nearestStopLoc = new Location("");
            nearestStopLoc.setLatitude(route.stops.get(index).getLat());
            nearestStopLoc.setLongitude(route.stops.get(index).getLng());
            // The straight-line distance from the bus to its nearest stop is always counted first,
            // then the legs between stops.
            dist += busLocation.distanceTo(nearestStopLoc);

            Location origin = new Location("");
            Location dest = new Location("");
            // Non-School users sum legs only up to the selected stop, stopping when a leg starts
            // there; without a match, or with no stop selected (type 0), the sum runs to the last
            // stop. School users always sum to the last stop.
            if (!desig.equals("School")) {
                // Example with stops A, B, C, D, nearest stop B and selected stop C: the sum is
                // bus to B plus B to C, and at C the loop breaks. With D selected, the loop runs
                // out at the last leg instead. With A selected, no leg starts at A, so the sum
                // runs to D.
                for (; index < route.stops.size() - 1; index++) {
                    origin.setLatitude(route.stops.get(index).getLat());
                    origin.setLongitude(route.stops.get(index).getLng());
                    dest.setLatitude(route.stops.get(index + 1).getLat());
                    dest.setLongitude(route.stops.get(index + 1).getLng());

                    if (stopLocation != null && origin.getLatitude() == stopLocation.latitude && origin.getLongitude() == stopLocation.longitude)
                        break;

                    dist += origin.distanceTo(dest);
                }
            } else {
                for (; index < route.stops.size() - 1; index++) {
                    origin.setLatitude(route.stops.get(index).getLat());
                    origin.setLongitude(route.stops.get(index).getLng());
                    dest.setLatitude(route.stops.get(index + 1).getLat());
                    dest.setLongitude(route.stops.get(index + 1).getLng());
                    dist += origin.distanceTo(dest);
                }
            }
            // km/h to m/s, in a copy: the field stays as the main thread wrote it.
            double speed = MapsTrackingActivity.this.speed * (5 / 18.0);

            // For example, 36 km/h becomes 10 m/s, and 3590 m takes 359 s, which divided by 60 in
            // integer arithmetic gives 5 minutes. Results round down, and anything under 60 s
            // gives 0.
            if (speed != 0) {
                return (int) (dist / speed) / 60;
            } else {
                // A zero speed would divide by zero, so 0 is returned instead.
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer minutes) {
            String s;
            // School users see "< 1 min" for 0 minutes, including the 0 returned when the speed is
            // 0.
            if (desig.equals("School")) {
                if (minutes == 0) {
                    s = "ETA:\n< 1 min";
                } else {
                    s = "ETA:\n" + minutes + " mins";
                }
            } else {
                // This speed is the activity's field at display time, not the task's local copy.
                // When it is 0, non-School users see infinity instead of a time.
                if (speed == 0) {
                    s = "ESTIMATED ARRIVAL TIME:\n\u221e mins (stop/school)";
                } else {
                    if (minutes == 0) {
                        s = "ESTIMATED ARRIVAL TIME:\n< 1 min (stop/school)";
                    } else {
                        s = "ESTIMATED ARRIVAL TIME:\n" + minutes + " mins (stop/school)";
                    }
                }
            }
            // Runs on the main thread after doInBackground, so the view can be updated here.
            ETABox.setText(s);
        }
    }
}
