/*
 * Shows the signed-in user's single bus subscription: the stop, route number, driver name and
 * phone, and branch bus timings, with the route drawn on a map. onCreateView adds a child map
 * fragment and waits for the map to be ready and loaded. It then calls setup, which reads the
 * branch and user id and attaches a subscription listener. Each subscription update attaches a
 * route listener, and each route update checks the stop, redraws the map and attaches a driver
 * listener; a separate listener supplies the timings. The listener fields, subscription and route
 * are shared so that the remove methods can rebuild the same references, and removeListeners runs
 * on view destruction and before an unsubscribe.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.akshitsehgal.bustracker.InternetConnectionService;
import com.renvibex.akshitsehgal.bustracker.MapsTrackingActivity;
import com.renvibex.akshitsehgal.bustracker.Models.Driver;
import com.renvibex.akshitsehgal.bustracker.Models.Preferences;
import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.Models.Specification;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;
import com.renvibex.akshitsehgal.bustracker.Models.Subscriptions;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;
import com.renvibex.akshitsehgal.bustracker.NotificationsService;
import com.renvibex.akshitsehgal.bustracker.R;

public class ActiveSubscription extends Fragment {

    private Context context;
    private NavigationView navView;
    private SupportMapFragment mSupportMapFragment;
    private GoogleMap mMap;
    private Utility util;
    private AlertDialog dialog;
    /**
     * noSubscriptionShown and stopErrorShown make sure the "No Subscription" and "Subscription
     * Error" dialogs are each shown only once. Setting a flag back to false allows its dialog to
     * appear again.
     */
    private boolean noSubscriptionShown, stopErrorShown;
    /**
     * Each of these starts as "none", and clearDefaults resets all but the timings to "none".
     */
    private TextView addressTV, driverTV, phoneNoTV, busTimingTV, routeNoTV, titleTV;
    private TextView callButton;
    private ImageView listButton, deleteButton;
    private Button launchButton;
    private String branch, userId;
    /**
     * These hold the latest values from the database listeners. They are null until loaded and
     * after a successful unsubscribe, and the buttons check them to decide between acting and
     * prompting.
     */
    private Subscriptions subscription;
    private Route route;
    private Driver driver;
    /**
     * The listeners are kept so each can be detached from the same reference; routeListener and
     * driverListener are replaced whenever their parent data changes.
     */
    private ValueEventListener subscriptionListener, routeListener, driverListener, timingsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        util = new Utility(context);
        // The progress dialog stays up until the first driver response, a missing route, a missing
        // subscription, or a missing network at map-ready time dismisses it.
        util.showProgressDialog("Loading");
        noSubscriptionShown = false;
        stopErrorShown = false;

        // An existing child map fragment is reused if the child fragment manager already holds
        // one, and a new one is created only otherwise.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container3);
        if (mSupportMapFragment == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.map_container3, mSupportMapFragment).commit();
        }

        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The network check only warns. setup is still deferred to the map-loaded
                    // callback, so listeners are attached even without a connection.
                    if (googleMap != null) {
                        mMap = googleMap;
                        if (!util.isNetworkAvailableAndConnected()) {
                            util.dismissProgressDialog();
                            internetRequiredDialog();
                        }
                        mMap.setMyLocationEnabled(false);
                        mMap.getUiSettings().setMapToolbarEnabled(false);
                        mMap.setBuildingsEnabled(false);
                        // setup waits for the map to finish loading so that displayOnMap's
                        // bounds-based camera move runs on a map that already has a size.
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

        View view = inflater.inflate(R.layout.fragment_active_subscription, container, false);

        titleTV = view.findViewById(R.id.title);
        addressTV = view.findViewById(R.id.address);
        routeNoTV = view.findViewById(R.id.route_no);
        driverTV = view.findViewById(R.id.driver_name);
        phoneNoTV = view.findViewById(R.id.phone_no);
        busTimingTV = view.findViewById(R.id.bus_timings);
        deleteButton = view.findViewById(R.id.delete_button);
        listButton = view.findViewById(R.id.list_button);
        launchButton = view.findViewById(R.id.launch_button);
        callButton = view.findViewById(R.id.call_driver_button);
        // The navigation view belongs to the hosting activity and is used to mark the Routes item
        // as checked when a dialog switches to the route list.
        navView = getActivity().findViewById(R.id.navigationView);

        titleTV.setText("none");
        addressTV.setText("none");
        routeNoTV.setText("none");
        driverTV.setText("none");
        phoneNoTV.setText("none");
        busTimingTV.setText("none");
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing needs route for the phone number. The flag is reset so an explicit tap
                // always shows the prompt, even if it was shown once already.
                if (subscription == null || route == null) {
                    noSubscriptionShown = false;
                    noSubscriptionDialog();
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // When the route's phone is the literal "none", a fixed number is passed so
                    // the dialer still opens.
                    if (route.getPhone().equals("none"))
                        intent.setData(Uri.fromParts("tel", "000", null));
                    else
                        intent.setData(Uri.fromParts("tel", route.getPhone(), null));
                    startActivity(intent);
                }
            }
        });
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscription == null || route == null) {
                    noSubscriptionShown = false;
                    noSubscriptionDialog();
                } else {
                    // The route detail dialog receives the currently loaded route object.
                    RouteDetail.newInstance(route).show(getFragmentManager(), "RouteDetail");
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only subscription is checked here because the delete path removes data by branch
                // and userId, not by route.
                if (subscription == null) {
                    noSubscriptionShown = false;
                    noSubscriptionDialog();
                } else {
                    deleteDialog();
                }
            }
        });
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking activity gets type 1, the subscribed route id, the stop coordinates
                // and the stored distance, taken straight from subscription.
                if (subscription != null) {
                    Intent intent = new Intent(getActivity(), MapsTrackingActivity.class);
                    intent.putExtra("Type", 1);
                    intent.putExtra("RouteNo", subscription.getId());
                    intent.putExtra("lat", subscription.stop.getLat());
                    intent.putExtra("lng", subscription.stop.getLng());
                    intent.putExtra("distance", subscription.getDistance());
                    startActivity(intent);
                } else {
                    noSubscriptionShown = false;
                    noSubscriptionDialog();
                }

            }
        });

        return view;
    }

    private void setup() {

        // branch is the display name up to the first '#'. For example, a display name of
        // "north#12" gives "north", and a name without '#' is used whole. This needs a signed-in
        // user with a display name.
        branch = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#")[0];
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // This listener fires once with the current value and again on every change, and each call
        // rebuilds the route and driver chain below it.
        subscriptionListener = FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A null value means there is no subscription. clearDefaults then resets the
                // fields and prompts once, because noSubscriptionShown is not reset on this path.
                // The previous subscription's route listener is removed before it is replaced.
                removeRouteListener();
                subscription = dataSnapshot.getValue(Subscriptions.class);
                if (subscription != null) {
                    titleTV.setText(subscription.stop.getTitle());
                    addressTV.setText(subscription.stop.getAddress());
                    // The route is looked up under Routes using the subscription's route id.
                    routeListener = FirebaseDatabase.getInstance().getReference().child(branch).child("Routes").child(subscription.getId()).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot routeSnapshot) {
                            // The old driver listener must be removed before route is overwritten,
                            // because removeDriverListener rebuilds its query from route's driver
                            // name.
                            removeDriverListener();
                            route = routeSnapshot.getValue(Route.class);
                            if (route != null) {
                                routeNoTV.setText(route.getId());
                                // The stop check runs before the driver lookup, and the driver
                                // query is attached whether or not the stop is still on the route.
                                checkValidStop();
                                // The driver is looked up by name, with at most one match. This
                                // query must be rebuilt identically in removeDriverListener to remove
                                // the listener.
                                driverListener = FirebaseDatabase.getInstance().getReference().child(branch).child("Driver").orderByChild("name").equalTo(route.getDriver()).limitToFirst(1).addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot driverSnapshot) {
                                        // The progress dialog is dismissed on the first driver
                                        // response, whether or not a driver was found.
                                        util.dismissProgressDialog();
                                        if (driverSnapshot.exists()) {
                                            // With limitToFirst(1) the loop runs at most once, so
                                            // driver becomes the single matching record.
                                            for (DataSnapshot ds : driverSnapshot.getChildren())
                                                driver = ds.getValue(Driver.class);
                                            driverTV.setText(driver.getName());
                                            phoneNoTV.setText(driver.getPhone());
                                        } else {
                                            Toast.makeText(context, "Unable to retrieve driver info", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });
                            } else {
                                // With no route data the progress dialog is closed and the
                                // subscription's stop text stays on screen, but no map or driver
                                // info is shown.
                                util.dismissProgressDialog();
                                Toast.makeText(getContext(), "Unable to retrieve route info.\nPlease subscribe to a different route.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });

                } else {
                    clearDefaults();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Timings come from the branch-wide Specifications node and do not depend on the
        // subscription. For example, morning "7:30" and evening "15:00" display as "7:30
        // (Morning)" and "15:00 (Evening)" on two lines.
        timingsListener = FirebaseDatabase.getInstance().getReference().child(branch).child("Specifications").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Specification specs = dataSnapshot.getValue(Specification.class);
                    String timings = specs.getMorning() + " (Morning)\n" + specs.getEvening() + " (Evening)";
                    busTimingTV.setText(timings);
                } else {
                    Toast.makeText(getContext(), "Unable to retrieve bus timings", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * The Routes button swaps the main container to the route list and checks its drawer item. The
     * field dialog holds the most recently built instance.
     */
    private void noSubscriptionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Please subscribe to a Bus Route.\n\n(Go to Routes)")
                .setTitle("No Subscription");
        alertDialog.setPositiveButton("Routes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, new RoutesList()).commit();
                navView.setCheckedItem(R.id.routes_list);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A new dialog is built on every call, but it is shown only while noSubscriptionShown is
        // false.
        dialog = alertDialog.create();
        if (!noSubscriptionShown) {
            noSubscriptionShown = true;
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * No flag guards this dialog, so it appears on every call; touching outside does not close it.
     */
    private void internetRequiredDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Bus Tracker requires an active internet connection to send you notifications and enable subscription.")
                .setTitle("No Internet");
        alertDialog.setPositiveButton("okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The labels are reversed relative to the button slots: "No" sits in the positive slot and
     * only dismisses, while "Yes" sits in the negative slot and unsubscribes.
     */
    private void deleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Are you sure want to unsubscribe this route?")
                .setTitle("Unsubscribe");
        alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Connectivity is checked again at confirmation time, because the earlier check
                // ran only once, when the map became ready.
                if (!util.isNetworkAvailableAndConnected()) {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    util.showProgressDialog("Processing");
                    // Listeners are detached before the delete, so removing the node does not send
                    // a null update back into onDataChange. This uses subscription and route, so
                    // it must run before they are set to null below. If a write fails, setup()
                    // attaches them again.
                    removeListeners();
                    // Unsubscribing is two chained writes: the Subscriptions entry is removed
                    // first, and only if that succeeds is the Parent record's route set to "none".
                    FirebaseDatabase.getInstance().getReference(branch).child("Subscriptions").child(userId).removeValue(new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                FirebaseDatabase.getInstance().getReference().child(branch).child("Parent").child(userId).child("route").setValue("none", new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                        util.dismissProgressDialog();
                                        if (databaseError == null) {
                                            // The local state is cleared only after both writes
                                            // succeed. The map is emptied, notifications are
                                            // cancelled, both services are stopped, and the stored
                                            // service status is turned off.
                                            subscription = null;
                                            route = null;
                                            driver = null;
                                            mMap.clear();
                                            new Preferences(getContext()).setServiceStatus(false);
                                            NotificationManagerCompat.from(getContext()).cancelAll();
                                            getActivity().stopService(new Intent(getContext(), NotificationsService.class));
                                            getActivity().stopService(new Intent(getContext(), InternetConnectionService.class));
                                            // clearDefaults resets the text and calls
                                            // noSubscriptionDialog, which shows only if
                                            // noSubscriptionShown is still false.
                                            clearDefaults();
                                            Toast.makeText(context, "Unsubscribed Successfully", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // On a failed second write, setup attaches fresh
                                            // listeners, which reload whatever the database now
                                            // holds.
                                            setup();
                                            Toast.makeText(getContext(), "An Error Occurred", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                // On a failed first write nothing was changed remotely, so setup
                                // reattaches the listeners and the current subscription is read
                                // again.
                                util.dismissProgressDialog();
                                setup();
                                Toast.makeText(getContext(), "An Error Occurred", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * The subscribed stop counts as on the route only when its latitude and longitude both equal
     * those of some stop, compared as exact doubles. A match resets stopErrorShown so that a later
     * mismatch can warn again.
     */
    private void checkValidStop() {
        boolean onRoute = false;
        for (Stop stop : route.stops) {
            if (subscription.getStop().getLat() == stop.getLat() && subscription.getStop().getLng() == stop.getLng()) {
                onRoute = true;
                stopErrorShown = false;
                break;
            }
        }
        if (!onRoute) {
            // A stop that is no longer on the route turns off the stored service status and stops
            // both services before the warning. The services are stopped even if the warning was
            // already shown.
            new Preferences(getContext()).setServiceStatus(false);
            getActivity().stopService(new Intent(context, NotificationsService.class));
            getActivity().stopService(new Intent(context, InternetConnectionService.class));
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage("The stop selected by you is no longer a part of the route!\n\nPlease select a new stop.")
                    .setTitle("Subscription Error");
            alertDialog.setPositiveButton("Routes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container, new RoutesList()).commit();
                    navView.setCheckedItem(R.id.routes_list);
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alertDialog.create();
            if (!stopErrorShown) {
                stopErrorShown = true;
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            // displayOnMap reads resources through the activity, so it is skipped if the fragment
            // is no longer attached when the callback arrives.
            if (getActivity() != null)
                displayOnMap();
        }
    }

    /**
     * Runs only after checkValidStop found a matching stop, so the bounds always include at least
     * one point. The map is cleared first because this runs on every route update.
     */
    private void displayOnMap() {
        mMap.clear();
        PolylineOptions options = new PolylineOptions();
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        if (!route.stops.isEmpty()) {
            int index = 0;
            for (Stop stop : route.stops) {
                // Only stops tagged "1" get a numbered marker, and index counts only those. For
                // example, tags "1", "0", "1" give markers "1." and "2.". Every stop, tagged or
                // not, still goes into the polyline and the camera bounds.
                if (stop.getTag().equals("1")) {
                    index++;
                    if (subscription.getStop().getLat() == stop.getLat() && subscription.getStop().getLng() == stop.getLng()) {
                        // A green marker sets the subscribed stop apart.
                        mMap.addMarker(new MarkerOptions().position(new LatLng(stop.getLat(), stop.getLng())).title(index + ". " + stop.getTitle()).snippet(stop.getAddress()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    } else {
                        mMap.addMarker(new MarkerOptions().position(new LatLng(stop.getLat(), stop.getLng())).title(index + ". " + stop.getTitle()).snippet(stop.getAddress()));
                    }
                }
                options.add(new LatLng(stop.getLat(), stop.getLng()));
                latLngBuilder.include(new LatLng(stop.getLat(), stop.getLng()));
            }
        }
        options.color(ResourcesCompat.getColor(getActivity().getResources(), R.color.colorPrimary, null));
        mMap.addPolyline(options);
        LatLngBounds latLngBounds = latLngBuilder.build();
        // The camera fits all stops with 45 dp of padding, converted to pixels for the current
        // screen.
        final CameraUpdate track = CameraUpdateFactory.newLatLngBounds(latLngBounds, dp2px(getActivity().getResources(), 45));
        mMap.animateCamera(track);
    }

    /**
     * Converts dp to pixels using the display density, and the cast drops any fraction. For
     * example, 45 dp at density 2.0 gives 90 px, and at 1.5 gives 67 px.
     */
    public int dp2px(Resources resource, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
    }

    /**
     * Each reference is rebuilt from branch and userId. The null checks skip listeners that were
     * never attached, for example when the view closes before the map loads and setup never runs.
     */
    private void removeListeners() {
        if (subscriptionListener != null)
            FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(userId).removeEventListener(subscriptionListener);
        removeRouteListener();
        removeDriverListener();
        if (timingsListener != null)
            FirebaseDatabase.getInstance().getReference().child(branch).child("Specifications").removeEventListener(timingsListener);
    }

    /** The route listener is attached to the current subscription's route. */
    private void removeRouteListener() {
        if (routeListener != null && subscription != null)
            FirebaseDatabase.getInstance().getReference().child(branch).child("Routes").child(subscription.getId()).removeEventListener(routeListener);
    }

    /** The driver listener is attached to the query for the current route's driver. */
    private void removeDriverListener() {
        if (driverListener != null && route != null)
            FirebaseDatabase.getInstance().getReference().child(branch).child("Driver").orderByChild("name").equalTo(route.getDriver()).limitToFirst(1).removeEventListener(driverListener);
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops database callbacks from writing into views that are being
        // destroyed.
        removeListeners();
        super.onDestroyView();
    }

    /**
     * busTimingTV is left as it is, because timings come from the branch and not from the
     * subscription.
     */
    private void clearDefaults() {
        util.dismissProgressDialog();
        titleTV.setText("none");
        addressTV.setText("none");
        routeNoTV.setText("none");
        driverTV.setText("none");
        phoneNoTV.setText("none");
        noSubscriptionDialog();
    }

}
