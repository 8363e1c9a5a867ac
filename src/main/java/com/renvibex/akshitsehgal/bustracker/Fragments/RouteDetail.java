/*
 * Shows one route in a dialog and offers one action, chosen by the signed-in account type. A
 * School gets an EDIT button that hands the route to NewRouteActivity through the static route
 * field. A Parent can tap a stop, choose an alert distance and subscribe. The route travels in the
 * fragment arguments and is copied into the static field on every onCreateDialog. Subscribing runs
 * as a chain: a write of the Subscriptions record, then a write of the parent's route id, and only
 * when both succeed are the service flag saved and both background services started.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renvibex.akshitsehgal.bustracker.InternetConnectionService;
import com.renvibex.akshitsehgal.bustracker.Models.Preferences;
import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;
import com.renvibex.akshitsehgal.bustracker.Models.Subscriptions;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;
import com.renvibex.akshitsehgal.bustracker.NewRouteActivity;
import com.renvibex.akshitsehgal.bustracker.NotificationsService;
import com.renvibex.akshitsehgal.bustracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with a route's number, driver, phone and numbered stops. A School can open the route for
 * editing; a Parent taps a stop to subscribe to it.
 */
public class RouteDetail extends DialogFragment {

    /**
     * NewRouteActivity Type 2 reads this route to edit it, so it stays set after the dialog is
     * gone.
     */
    public static Route route;
    private TextView routeNo, driver, phone;
    private ListView stopsList;
    /**
     * Holds only the tagged stops, in route order, so a list position maps straight to the stop a
     * Parent tapped.
     */
    private List<Stop> stops = new ArrayList<>();
    private Context context;
    private Utility util;
    /**
     * Parsed from the display name. branch is the first database key for every write, and type
     * chooses between the Parent and School behaviour.
     */
    private String branch, type;

    /**
     * Puts the route in the fragment arguments rather than in a field, so a dialog that the
     * framework recreates still finds it.
     */
    public static RouteDetail newInstance(Route route) {
        RouteDetail routeDetail = new RouteDetail();
        Bundle args = new Bundle();
        // putSerializable carries the route together with its Stop list; Stop implements
        // Serializable.
        args.putSerializable("route", route);
        routeDetail.setArguments(args);
        return routeDetail;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_route_detail, null);
        // The activity is kept because the subscription finishes after this dialog is gone.
        context = getActivity();
        util = new Utility(context);
        // The route comes from the arguments, so a dialog restored after the process was killed
        // shows it again.
        route = (Route) getArguments().getSerializable("route");
        String[] displayName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#");
        branch = displayName[0];
        type = displayName[1];

        routeNo = view.findViewById(R.id.route_no);
        driver = view.findViewById(R.id.driver_name);
        phone = view.findViewById(R.id.phone_no);
        stopsList = view.findViewById(R.id.stops_list);
        routeNo.setText(route.getId());
        driver.setText(route.getDriver());
        phone.setText(route.getPhone());

        // Only points tagged "1" are stops, numbered from 1 as the map screens number them.
        List<String> rows = new ArrayList<>();
        for (Stop s : route.getStops()) {
            if (s.getTag().equals("1")) {
                stops.add(s);
                // stops.size() is read after the add, so the first tagged stop is numbered 1 even
                // when untagged points come before it. With tags 0, 1, 0, 1 the two rows are
                // numbered 1 and 2.
                rows.add(stops.size() + ". " + s.getTitle() + "\n" + s.getAddress());
            }
        }
        stopsList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        // Other account types get no click listener, so tapping a row does nothing for them.
        if (type.equals("Parent")) {
            stopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes rows, and rows has one entry for each element of stops in
                    // the same order.
                    distanceDialog(stops.get(position));
                }
            });
        }

        // Built on the saved activity context. DISMISS is always present; EDIT is added below only
        // for a School.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setIcon(R.drawable.ic_action_maps_place)
                .setTitle("Route Details")
                .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
        if (type.equals("School")) {
            builder.setPositiveButton("EDIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Type 2 makes NewRouteActivity load RouteDetail.route.
                    Intent intent = new Intent(context, NewRouteActivity.class);
                    intent.putExtra("Type", 2);
                    startActivity(intent);
                }
            });
        }
        return builder.create();
    }

    /**
     * The distances are in metres: the alert comes when the bus is that near the stop.
     */
    private void distanceDialog(final Stop stop) {
        // Each entry goes through Integer.parseInt, so the array must hold plain integer strings.
        // Choosing "500" subscribes with a distance of 500.
        final String[] distances = context.getResources().getStringArray(R.array.alert_distances);
        new AlertDialog.Builder(context)
                .setTitle("Alert Distance (metres)")
                .setItems(distances, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which indexes distances in the order the list was given to setItems.
                        subscribe(stop, Integer.parseInt(distances[which]));
                    }
                })
                .create().show();
    }

    /**
     * Writes the subscription, then the parent's route. Only when both are stored is the service
     * status saved on and are both services started, as MainActivity does for a Parent.
     */
    private void subscribe(Stop stop, int distance) {
        // Checked before any write, so offline the dialog stays open and nothing is stored.
        if (!util.isNetworkAvailableAndConnected()) {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        } else {
            util.showProgressDialog("Subscribing");
            // The dialog is dismissed before the writes start. From here on, every callback uses
            // the saved activity context, not getContext.
            dismiss();
            // Read now because the static route can be replaced by another RouteDetail before the
            // callbacks run.
            final String routeId = route.getId();
            final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            // The constructor's order is startND, stopND, current, id, stop, distance.
            Subscriptions subscription = new Subscriptions(false, false, false, routeId, stop, distance);
            // Written at <branch>/Subscriptions/<uid>, so each parent has at most one subscription
            // and setValue overwrites any earlier one.
            FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(userId)
                    .setValue(subscription, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                // Started inside the first callback, so the parent's route changes
                                // only after the subscription is stored.
                                FirebaseDatabase.getInstance().getReference().child(branch).child("Parent")
                                        .child(userId).child("route").setValue(routeId, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        // Dismissed on both outcomes of the second write; the
                                        // outer else branch covers a failed first write.
                                        util.dismissProgressDialog();
                                        if (databaseError == null) {
                                            // The flag is saved on before the services start, so
                                            // the value that Receiver reads after a reboot matches
                                            // the running services.
                                            new Preferences(context).setServiceStatus(true);
                                            context.startService(new Intent(context, NotificationsService.class));
                                            context.startService(new Intent(context, InternetConnectionService.class));
                                            Toast.makeText(context, "Subscribed Successfully", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(context, "An error occurred", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                util.dismissProgressDialog();
                                Toast.makeText(context, "An error occurred", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
