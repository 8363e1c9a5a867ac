/*
 * Lets a user draw a bus route on a Google map and save it to Firebase Realtime Database, either
 * from scratch or by editing the route in RouteDetail.route when the "Type" extra is 2. Two
 * parallel lists hold the route: markers keeps every point in the order it was added, and flags
 * marks each one "1" for a stop or "0" for a point the line only passes through. Map taps and long
 * presses reverse-geocode a point and append it, and the back button drops the last one.
 * displayOnMap redraws everything from the lists after each change. Saving validates the name,
 * turns each point into a Stop and writes the Route under the user's branch.
 */
package com.renvibex.akshitsehgal.bustracker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renvibex.akshitsehgal.bustracker.Fragments.RouteDetail;
import com.renvibex.akshitsehgal.bustracker.Fragments.RouteStopsList;
import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewRouteActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Helper for the network checks, the location check and the dialogs used on this screen.
     */
    private Utility util;

    // Toolbar
    private Toolbar toolbar;

    // Fields
    private ImageView searchButton,backButton;
    private EditText routeName;
    private Button listButton;
    private InputFilter filter;

    // Maps
    private GoogleMap mMap;
    /**
     * Every point of the route in the order it was added; once displayOnMap clears the map, these
     * objects serve only as stored position, title and snippet, not as visible pins.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Same length and index as markers: "1" marks a numbered stop, "0" a point the line passes
     * through. Every add and remove changes both lists together so the indexes stay paired.
     */
    private List<String> flags = new ArrayList<>();

    // Network
    public static List<Marker> finalStops = new ArrayList<>();
    private DatabaseReference mDatabase;
    /**
     * routeId is filled by validate and used as the database key; prevRouteId is set only when an
     * existing route is loaded for editing.
     */
    private String routeId, prevRouteId;
    /**
     * Read from the "Type" intent extra once the map is ready; 1 always saves with driver and
     * phone set to "none", and 2 loads an existing route for editing.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_route);

        util = new Utility(this);

        // Input Filter for EditText: the route name becomes a database key.
        filter = Utility.keyCharacterFilter();

        // Find Views ById
        toolbar = findViewById(R.id.toolbar);
        routeName = findViewById(R.id.route_name);
        searchButton = findViewById(R.id.place_search);
        backButton = findViewById(R.id.back_button);
        listButton = findViewById(R.id.list_button);
        routeName.setFilters(new InputFilter[]{filter});

        // Maps Fragment related work
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later and attaches all map listeners, so taps do nothing until the map
        // is ready and loaded.
        mapFragment.getMapAsync(this);

        // Toolbar Related Work
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("New Route");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(R.string.app_name);

        // Internet Connected ?
        if (!util.isNetworkAvailableAndConnected()) {
            // Any open progress dialog is closed before the dialog asking for an internet
            // connection is shown.
            util.dismissProgressDialog();
            util.internetRequiredDialog();
        }

        // Location Enabled ?
        util.isLocationEnabled();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // MODE_OVERLAY shows the search over this screen; build can throw when Google
                    // Play services is missing or out of date, and the catch reports that as a
                    // toast. Request code 1 is matched in onActivityResult.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(NewRouteActivity.this);
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    Toast.makeText(NewRouteActivity.this, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!markers.isEmpty()) {
                    // Both lists drop their last entry together so their indexes stay paired.
                    markers.remove(markers.size() - 1);
                    flags.remove(flags.size()-1);
                    // With no points left the map is cleared directly, since displayOnMap needs at
                    // least one point to build camera bounds.
                    if (!markers.isEmpty()) displayOnMap();
                    else mMap.clear();
                }
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finalStops is static and outlives this screen, so it is emptied first to drop
                // stops gathered by an earlier press.
                if(!finalStops.isEmpty()) finalStops.clear();
                if(routeName.getText().toString().equals("")){
                    Toast.makeText(NewRouteActivity.this, "Please enter a route no.", Toast.LENGTH_SHORT).show();
                }else if(!markers.isEmpty()){
                    for(int i=0; i<markers.size(); i++){
                        // Only stops are copied, in route order; for flags "1","0","1" the dialog
                        // gets the first and third points.
                        if(flags.get(i).equals("1"))finalStops.add(markers.get(i));
                    }
                    // The dialog title is the route name with "R: " in front.
                    DialogFragment newFragment = RouteStopsList.newInstance("R: "+routeName.getText().toString());
                    newFragment.show(getSupportFragmentManager(), "StopsListDialog");
                }else Toast.makeText(NewRouteActivity.this, "Please make a route", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // Without fine or coarse location permission none of the setup below runs, so the map
        // never gets click listeners and type stays 0.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            // Google Map Fragment Settings
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.setBuildingsEnabled(false);
            type = getIntent().getIntExtra("Type", 0);

            // Map Initialized
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                    // OnMapClickListener
                    mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // Both gestures need a connection because displayPin reverse-geocodes
                            // the point.
                            if (!util.isNetworkAvailableAndConnected()) {
                                Toast.makeText(NewRouteActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            } else {
                                // A short tap adds a pass-through point.
                                displayPin(latLng,"0");
                            }
                        }
                    });

                    // OnMapLongClickListener
                    mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(LatLng latLng) {
                            if (!util.isNetworkAvailableAndConnected()) {
                                Toast.makeText(NewRouteActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            } else {
                                // A long press adds a stop.
                                displayPin(latLng,"1");
                            }
                        }
                    });


                    // Edit mode rebuilds both lists from the stored stops, taking each flag from
                    // the stop tag. prevRouteId keeps the loaded name so a save under the same
                    // name keeps the driver and phone.
                    if(type == 2){
                        // The lists are emptied first so a repeated load does not append to an
                        // earlier one.
                        if(!markers.isEmpty()){
                            markers.clear();
                            flags.clear();
                        }
                        // Each stored stop is added to the map and the lists in saved order;
                        // displayOnMap then clears these raw markers and redraws them with
                        // numbers.
                        for(Stop s: RouteDetail.route.stops){
                            Marker tempMarker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(s.getLat(),s.getLng()))
                                    .title(s.getTitle())
                                    .snippet(s.getAddress()));
                            markers.add(tempMarker);
                            flags.add(s.getTag());
                        }
                        routeName.setText(RouteDetail.route.getId());
                        prevRouteId = RouteDetail.route.getId();
                        displayOnMap();
                    }
                }
            });
        }
    }

    /**
     * Search result preview: a green pin at zoom 16 that is not added to markers, so it is not
     * part of the route and the next displayOnMap clears it.
     */
    private void displayPin(Place place) {
        LatLng pos = place.getLatLng();
        String title = place.getName().toString();
        String snippet = place.getAddress().toString();

        mMap.addMarker(new MarkerOptions()
                .position(pos)
                .title(title)
                .snippet(snippet)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(pos)
                .zoom(16)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Appends one point to the route. Geocoder is called synchronously for one result; placeName
     * is the first address line and address joins all lines with ", ", e.g. lines "12 Main St" and
     * "Springfield" give "12 Main St, Springfield". If the lookup fails or finds nothing, the
     * point is still added with an empty title and snippet.
     */
    private void displayPin(LatLng pos,String flag) {

        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        String address = "";
        String placeName = "";
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(pos.latitude, pos.longitude, 1);
            if (null != addresses && addresses.size() > 0) {

                placeName = addresses.get(0).getAddressLine(0);
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                    if (i == addresses.get(0).getMaxAddressLineIndex())
                        address += addresses.get(0).getAddressLine(i);
                    else address += addresses.get(0).getAddressLine(i) + ", ";
                }
            }
        } catch (IOException ioException) {
            Toast.makeText(this, "Unable to retrieve", Toast.LENGTH_SHORT).show();
        }

        Marker tempMarker = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(pos.latitude, pos.longitude))
                .title(placeName)
                .snippet(address));

        // The first point is always a stop, whatever the gesture, so every route starts at a stop.
        if(markers.isEmpty()) flags.add("1");
        else flags.add(flag);

        markers.add(tempMarker);
        displayOnMap();
    }

    /**
     * Rebuilds the whole map from the lists: it clears the map, adds numbered markers only for
     * stops, and draws one polyline through every point in order. For flags "1","0","1" on points
     * A, B, C the pins read "1. A" and "2. C" while the line runs A, B, C. Callers pass at least
     * one point, since LatLngBounds.Builder.build throws when nothing was included.
     */
    private void displayOnMap() {
        mMap.clear();
        PolylineOptions polylineOptions = new PolylineOptions();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (!markers.isEmpty()) {
            int i = 0;
            int stopNumber = 0;
            for (Marker marker : markers) {
                if(flags.get(i).equals("1")){
                    stopNumber++;
                    mMap.addMarker(new MarkerOptions()
                            .position(marker.getPosition())
                            .title(stopNumber+". "+marker.getTitle())
                            .snippet(marker.getSnippet()));
                }
                polylineOptions.add(marker.getPosition());
                builder.include(marker.getPosition());
                i++;
            }
        }
        polylineOptions.color(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        mMap.addPolyline(polylineOptions);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), dp2px(getResources(), 40));
        // The camera moves only while the route has at most one point, framing it with 40 dp
        // padding; later points leave the user's current view in place.
        if (markers.size() <= 1) mMap.animateCamera(cu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file
        getMenuInflater().inflate(R.menu.maps_activity_menu, menu);
        // Return true so that the menu gets displayed
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // Reset the Map
            case R.id.reset:
                // Reset drops every point and everything drawn on the map; the route name is kept.
                if (!markers.isEmpty()) {
                    markers.clear();
                    flags.clear();
                    mMap.clear();
                }
                break;

            // Save the route
            case R.id.save:
                // validate fills routeId, so it must run before saveRoute.
                if (validate()) {
                    saveRoute();
                }
                break;

            // The toolbar up arrow closes the screen without saving.
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the place search started by searchButton; a cancelled search adds
        // nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                displayPin(place);
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels for this screen, truncated to int; e.g. 40 dp
     * is 80 px at density 2.0.
     */
    public int dp2px(Resources resource, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
    }

    /**
     * Requires a route name and at least one point. As a side effect it stores the name in the
     * routeId field, which saveRoute uses as the key.
     */
    private boolean validate() {
        boolean valid = false;
        routeId = routeName.getText().toString();

        if (TextUtils.isEmpty(routeId)) {
            routeName.setError("Required.");
            Toast.makeText(this, "Please enter a route name", Toast.LENGTH_SHORT).show();
        } else if(markers.isEmpty()){
            routeName.setError(null);
            Toast.makeText(this, "Please make a route on the map", Toast.LENGTH_SHORT).show();
        } else{
            routeName.setError(null);
            valid = true;
        }
        return valid;
    }

    /**
     * Writes in two steps: the full Route under branch/Routes/routeId, then, only after that
     * succeeds, the name under branch/RoutesNames/routeId. Saving under a new name writes a new
     * key and leaves the entry under prevRouteId untouched.
     */
    private void saveRoute() {

        util.showProgressDialog("Saving Route");

        List<Stop> stops = new ArrayList<>();

        // Each point becomes a Stop with its flag, title, snippet and coordinates in route order,
        // so pass-through points are saved along with stops.
        for(int i=0; i<markers.size(); i++){
            Stop stop = new Stop(flags.get(i),markers.get(i).getTitle(),
                    markers.get(i).getSnippet(),markers.get(i).getPosition().latitude,
                    markers.get(i).getPosition().longitude);
            stops.add(stop);
        }

        Route route;
        if(type == 1) {
            route = new Route(routeId,"none",stops, "none");
        } else if(prevRouteId != null && prevRouteId.equals(routeId)){
            route = new Route(routeId, RouteDetail.route.getDriver(),
                    stops,RouteDetail.route.getPhone());
        } else{
            route = new Route(routeId,"none",stops, "none");
        }
        // The branch is the part of the user's display name before the first "#", e.g.
        // "North#Admin" gives "North".
        final String branch = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#")[0];
        mDatabase = FirebaseDatabase.getInstance().getReference().child(branch).child("Routes").child(routeId);
        mDatabase.setValue(route, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The progress dialog closes when the first write ends, whether it succeeded or
                // not.
                util.dismissProgressDialog();
                if (databaseError == null) {
                    FirebaseDatabase.getInstance().getReference().child(branch).child("RoutesNames").child(routeId)
                            .setValue(routeId, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                Toast.makeText(NewRouteActivity.this, "Route Saved Successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(NewRouteActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(NewRouteActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The write is issued even when offline; this toast only informs the user, and the
        // callbacks run once the database reports the write complete.
        if (!util.isNetworkAvailableAndConnected())
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
    }
}
