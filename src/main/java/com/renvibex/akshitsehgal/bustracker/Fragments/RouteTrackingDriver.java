/*
 * Lets a driver pick a route, load it onto a map and broadcast live position and speed for that
 * route to Firebase. On creation the screen is kept on, a map is attached, and the driver's
 * branch, name and phone are read. The route spinner is filled from the branch's RoutesNames list.
 * Set loads the chosen route, draws its stops and path, and registers the driver against it, and
 * only after that does Start begin fused location updates. Each fix then moves the bus marker and
 * overwrites BusStatus/<routeNo> under the branch. The fields start, gotRoute, routeNo and
 * prevLocation carry state between the button handlers, database callbacks and the location
 * callback.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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
import com.renvibex.akshitsehgal.bustracker.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RouteTrackingDriver extends Fragment implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleMap mMap;
    //Variables for the buttons , spinner etc
    private Spinner routeSpinner;
    private Button startStopButton, setButton;
    private SupportMapFragment mSupportMapFragment;
    /**
     * routeNo starts as the "No" placeholder, which the Set handler treats as no selection. branch
     * and userId are filled by retrieveName and used as keys in every database path here.
     */
    private String name, phone, routeNo = "No", branch, userId;
    private Route route = null;
    /**
     * True while no journey is running, so the next Start/Stop click starts one; it is flipped
     * after each valid click, and onLocationChanged acts only while it is false.
     */
    private boolean start = true;
    private Marker busMarker;
    private Utility util;
    private NumberFormat numberFormat;
    /**
     * A latitude of 0 marks that there is no previous fix yet; each Start click resets it, so the
     * first fix of a journey only records a baseline.
     */
    private Location prevLocation = new Location("");
    private LatLng myLocation;
    private double lat, lng;
    /**
     * Set only after the selected route has loaded; the spinner clears it when a different route
     * is chosen, and both the Start button and onLocationChanged require it.
     */
    private boolean gotRoute = false;
    private ValueEventListener routesNamesListener;
    /**
     * Last computed speed in km/h, resent with every status write until the next recalculation.
     */
    private double speed;
    /**
     * Wall-clock milliseconds at which prevLocation was stored.
     */
    private long prevTime;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Requested and fastest update intervals for the fused location request, in milliseconds.
     */
    private static int interval = 1000, fastestInterval = 1000;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView clears this same flag when the view goes away.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //set up the map
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container2);
        // Create the map fragment if it does not exist yet
        if (mSupportMapFragment == null) {
            // Reuses the child map fragment if one already exists, otherwise creates one in
            // map_container2.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.map_container2, mSupportMapFragment).commit();
        }
        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        mMap = googleMap;
                        // For showing a move to my location button
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Without either location permission the map keeps its default
                            // settings and setup is never reached, so no location client is built.
                            return;
                        }
                        mMap.setMyLocationEnabled(true);
                        mMap.getUiSettings().setCompassEnabled(true);
                        mMap.getUiSettings().setMapToolbarEnabled(false);
                        mMap.setBuildingsEnabled(false);

                        if (!util.isNetworkAvailableAndConnected()) {
                            util.dismissProgressDialog();
                            util.internetRequiredDialog();
                        }
                        util.isLocationEnabled();
                        // The location client is built only after the map has fully rendered, so
                        // startLocationUpdates depends on this callback having run.
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                setup();
                            }
                        });
                    }
                }
            });
        }

        View view = inflater.inflate(R.layout.fragment_route_tracking_driver, container, false);

        //initialize utility instance
        util = new Utility(getContext());
        // The US locale gives a dot as the decimal separator, so formatted speeds can be read back
        // with Double.parseDouble; two fraction digits turns 72.456 into 72.46.
        numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        //get the name and phone no
        retrieveName();

        //binding views
        routeSpinner = view.findViewById(R.id.route_spinner);
        setButton = view.findViewById(R.id.set_button);
        startStopButton = view.findViewById(R.id.start_stop_button);

        // retrieveName has already set branch, which getRoutesNames below needs as its root key.
        if(!util.isNetworkAvailableAndConnected()){
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        //get the list of routes for the spinner
        getRoutesNames();

        //listener for set button
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.isLocationEnabled();
                if(!util.isNetworkAvailableAndConnected()){
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                else {
                    //if the user was unable to load name and phone previously
                    if (name == null || phone == null) {
                        // The reads are asynchronous, so the values may arrive only after this
                        // click has been handled.
                        retrieveName();
                    }

                    //if user has not selected any route
                    if (routeNo.equals("No")) {
                        Toast.makeText(getContext(), "Select a Route", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is dismissed by retrieveRoute on failure, or by registerRoute
                        // once the route has been drawn.
                        util.showProgressDialog("Retrieving Route");
                        retrieveRoute();
                    }
                }
            }
        });

        //listener for the start button
        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.isLocationEnabled();
                if(!util.isNetworkAvailableAndConnected()){
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Start needs a route loaded by Set; choosing a different route in the spinner
                    // clears gotRoute again.
                    if (!gotRoute) {
                        Toast.makeText(getContext(), "Select a Valid Route", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        //to alternate between start and stop being displayed on the button
                        if (start) {
                            // A zero latitude tells onLocationChanged that the new journey has no
                            // baseline fix yet.
                            prevLocation.setLatitude(0);
                            prevLocation.setLongitude(0);
                            speed = 0;
                            prevTime = 0;
                            //start listening for location changes
                            startLocationUpdates();
                            //disable spinner
                            routeSpinner.setEnabled(false);
                            // Route selection and Set stay locked for the whole journey, so
                            // routeNo cannot change while status is written under it.
                            setButton.setEnabled(false);
                        } else {
                            speed = 0;
                            //stop listening for location changes
                            stopLocationUpdates();
                            //enable spinner
                            routeSpinner.setEnabled(true);
                            setButton.setEnabled(true);
                        }

                        // start still holds its value from before the click here, so true means
                        // the journey is starting.
                        startStopButton.setText(start ? "END JOURNEY" : "START JOURNEY");
                        //update the bus status in the db
                        BusStatus busStatus = new BusStatus(start, !start, 0, 0, speed);
                        // Both branches reset speed to 0, so this write carries start and its
                        // negation plus zero coordinates and zero speed.
                        FirebaseDatabase.getInstance().getReference().child(branch).child("BusStatus").child(routeNo).setValue(busStatus, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {
                                    // The completion runs later, after start has been toggled
                                    // below, so !start here means the journey was just started.
                                    if (!start) {
                                        Toast.makeText(getContext(), "Journey Started", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "Journey Ended", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getContext(), "Error Occurred", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        //toggle start
                        start = !start;
                    }
                }
            }
        });
        return view;
    }

    //method to register a driver on that route
    private void registerRoute() {
        //mark the route
        FirebaseDatabase.getInstance().getReference().child(branch).child("Driver").child(userId).child("route").setValue(routeNo, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The writes are chained: the route's driver name is written only after
                // Driver/<userId>/route succeeds, and the phone only after the name succeeds. Any
                // failure stops the chain and shows a toast.
                if (databaseError == null) {
                    FirebaseDatabase.getInstance().getReference().child(branch).child("Routes").child(routeNo).child("driver").setValue(name, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                FirebaseDatabase.getInstance().getReference().child(branch).child("Routes").child(routeNo).child("phone").setValue(phone, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError == null)
                                            Toast.makeText(getContext(), "Driver Registered", Toast.LENGTH_SHORT).show();
                                        else
                                            Toast.makeText(getContext(), "An error occurred", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(getContext(), "An error occurred", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else
                    Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
        // The dialog is dismissed as soon as the first write is issued, without waiting for the
        // chain to finish.
        util.dismissProgressDialog();
    }

    //method to download the route
    private void retrieveRoute() {
        //This query finds the desired route
        FirebaseDatabase.getInstance().getReference().child(branch).child("Routes").child(routeNo).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Deserialises the whole Routes/<routeNo> node; a missing node yields null.
                route = dataSnapshot.getValue(Route.class);
                if (route == null) {
                    Toast.makeText(getContext(), "Route Unavailable", Toast.LENGTH_SHORT).show();
                    util.dismissProgressDialog();
                } else {
                    // A full redraw also calls registerRoute, which dismisses the progress dialog.
                    displayOnMap(1);
                    gotRoute = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                util.dismissProgressDialog();
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // display stops and route on map
    private void displayOnMap(int reload) {
        // reload == 1 is a full reload that clears the map and redraws the stop markers and the
        // line. reload == 0 only moves the bus marker and the camera.
        if (reload == 1)
            mMap.clear();
        // The polyline is only filled and added on a full reload; a partial update leaves the
        // existing line on the map.
        PolylineOptions line = new PolylineOptions();
        int markerCount = 0;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (route != null) {
            if (!route.stops.isEmpty()) {
                for (Stop s : route.stops) {
                    //display the station markers
                    if (s.getTag().equals("1")) {
                        // Only stops tagged "1" are numbered, so tags 1, 0, 1 give markers titled
                        // "1." and "2.", while all three points join the line.
                        markerCount++;
                        //display markers only when reloading entire route
                        if (reload == 1) {
                            mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(s.getLat(), s.getLng()))
                                    .title(markerCount + ". " + s.getTitle())
                                    .snippet(s.getAddress()));
                        }
                    }
                    if (reload == 1) {
                        //add the point to the line to be displayed
                        line.add(new LatLng(s.getLat(), s.getLng()));
                    }
                    // Every stop, tagged or not, widens the camera bounds, so the view covers the
                    // whole route.
                    builder.include(new LatLng(s.getLat(), s.getLng()));
                }
            }
            //add current bus location to builder
            if (myLocation != null) {
                // Only one bus marker is kept: the previous one is removed before the new position
                // is added.
                if (busMarker != null) {
                    busMarker.remove();
                }
                //place the bus marker at the current location
                busMarker = mMap.addMarker(new MarkerOptions()
                        .position(myLocation)
                        .title("Bus No. " + routeNo)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_marker)));
                busMarker.showInfoWindow();
                // Including the bus position keeps it on screen even when the bus is outside the
                // route's extent.
                builder.include(myLocation);
            }

            if (reload == 1) {
                line.color(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                mMap.addPolyline(line);
            }
            // The fitted bounds are padded by 40 dp converted to pixels, for example 80 px at a
            // density of 2.0.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), dp2px(getResources(), 40));
            mMap.animateCamera(cameraUpdate);
            if (reload == 1) {
                // Registration happens only on full reloads, that is, once for each successful
                // Set.
                registerRoute();
            }
        }
    }

    //method to convert dp to px
    public static int dp2px(Resources resource, int dp) {
        // applyDimension multiplies dp by the display density, and the cast truncates the result:
        // 10 dp at a density of 1.33 gives 13.3, which becomes 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the client after a suspension so that location delivery can resume.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes count only while a journey is running on a loaded route.
        if(gotRoute && !start) {
            myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // A partial redraw moves the bus marker and the camera without clearing the map or
            // registering the driver again.
            displayOnMap(0);
            if (prevLocation.getLatitude() != 0) {
                // Speed is recalculated only when more than 5 seconds have passed since the stored
                // fix; otherwise the previous speed is resent and the baseline is kept.
                long diff = System.currentTimeMillis() - prevTime;
                if (diff > 5000) {
                    // Integer division drops the fraction: 7800 ms becomes 7 s, and 210 m over 7 s
                    // is 30 m/s, which times 3.6 gives 108 km/h.
                    diff /= 1000;
                    speed = (location.distanceTo(prevLocation) / diff) * 3.6;
                    // Any result below 40 is replaced by 35; for example, 50 m over 10 s is 18
                    // km/h and is reported as 35.
                    if (!(speed >= 40)) {
                        speed = 35;
                    }
                    prevLocation = location;
                    prevTime = System.currentTimeMillis();
                    // Rounds to two decimals by formatting and then parsing the text back.
                    speed = Double.parseDouble(numberFormat.format(speed));
                }
            } else {
                // For the first fix of a journey, only the baseline is recorded; speed stays at
                // the 0 set by the Start click.
                prevLocation = location;
                prevTime = System.currentTimeMillis();
            }
            // With start false, this writes the same flag order as the Start click, now with the
            // real coordinates and the current speed.
            BusStatus busStatus = new BusStatus(!start, start, location.getLatitude(), location.getLongitude(), speed);
            FirebaseDatabase.getInstance().getReference().child(branch).child("BusStatus").child(routeNo).setValue(busStatus, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                }
            });
        }
    }

    /**
     * Builds the client with this fragment as its connection and failure callback, configures the
     * request and connects. Location updates themselves are requested later, by the Start button.
     */
    private void setup() {
        //initialize google api client for location service
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
        //initialize location request for location service
        locationRequest = new LocationRequest();
        //setup the location request
        createLocationRequest();

        if(googleApiClient!=null) {
            googleApiClient.connect();
        }
    }

    /**
     * Asks for fixes every second at high accuracy; onLocationChanged does its own throttling of
     * the speed calculation.
     */
    private void createLocationRequest() {
        locationRequest.setInterval(interval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(fastestInterval);
    }

    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without permission the request is skipped, so the journey is marked as started but
            // no fixes arrive.
            return;
        }
        // Delivers fixes to onLocationChanged on this fragment; this needs the client that setup
        // connected.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    //actions to perform on destroy view
    @Override
    public void onDestroyView() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Location updates are removed only while the client is connected, and before it is
        // disconnected.
        if (googleApiClient != null && googleApiClient.isConnected()){
            stopLocationUpdates();
            googleApiClient.disconnect();
        }
        // The RoutesNames listener is persistent, so it is removed here to stop spinner rebuilds
        // after the view is gone.
        if(routesNamesListener != null)
            FirebaseDatabase.getInstance().getReference().child(branch).child("RoutesNames").removeEventListener(routesNamesListener);
        super.onDestroyView();
    }

    //retrieve and set the name and phone no
    private void retrieveName() {
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Needs a signed-in user. The branch is the display name up to its first '#', so "A#B"
        // gives "A".
        branch = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#")[0];
        //load name
        FirebaseDatabase.getInstance().getReference().child(branch).child("Driver").child(userId).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Single read; a missing value falls back to the text "none".
                name = (String) dataSnapshot.getValue();
                if (name == null) {
                    name = "none";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        //load phone
        FirebaseDatabase.getInstance().getReference().child(branch).child("Driver").child(userId).child("phone").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Same fallback as for the name, read independently, so either value may arrive
                // first.
                phone = (String) dataSnapshot.getValue();
                if (phone == null) {
                    phone = "none";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Keeps a live listener on RoutesNames and rebuilds the spinner's adapter and selection
     * listener on every change.
     */
    private void getRoutesNames() {
        //access database
        routesNamesListener = FirebaseDatabase.getInstance().getReference().child(branch).child("RoutesNames").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<String> routes = new ArrayList<String>();
                // The current routeNo is put first, and not listed again, so every rebuild from a
                // RoutesNames change keeps it as the default selection. On first load this is the
                // "No" placeholder.
                routes.add(routeNo);
                // Each child value is a route name; the current routeNo is skipped so it appears
                // only once.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String route = (String) snapshot.getValue();
                    if (!routeNo.equals(route))
                        routes.add(route);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, routes);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                routeSpinner.setAdapter(dataAdapter);
                routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Picking another route clears gotRoute until Set loads that route.
                        if (!routeNo.equals(parent.getItemAtPosition(position).toString()))
                            gotRoute = false;
                        // Any selection, including the placeholder, becomes routeNo; the Set
                        // handler then rejects the placeholder.
                        routeNo = parent.getItemAtPosition(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
