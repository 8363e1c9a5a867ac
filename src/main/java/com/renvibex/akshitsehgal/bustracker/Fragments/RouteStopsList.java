/*
 * Shows NewRouteActivity.finalStops, the static list of markers being placed, as numbered rows of
 * title and snippet. newInstance stores the title in a static field instead of the arguments, and
 * onCreateDialog reads that title and the markers each time it builds the dialog.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.renvibex.akshitsehgal.bustracker.NewRouteActivity;
import com.renvibex.akshitsehgal.bustracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stops of the route being drawn, NewRouteActivity.finalStops, numbered from 1 with
 * each marker's title and address.
 */
public class RouteStopsList extends DialogFragment {

    private ListView stopsList;
    /**
     * Static, so every instance shares one title and the most recent newInstance call decides it.
     */
    private static String title;

    /**
     * The title is kept in a static field that onCreateDialog reads, so this must be called
     * before the dialog is shown.
     */
    public static RouteStopsList newInstance(String title) {
        RouteStopsList routeStopsList = new RouteStopsList();
        RouteStopsList.title = title;
        return routeStopsList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_route_stops_list, null);
        stopsList = view.findViewById(R.id.stops_list);
        List<String> rows = new ArrayList<>();
        // The markers are read when the dialog is built, so markers added later appear only the
        // next time it opens.
        for (Marker marker : NewRouteActivity.finalStops) {
            // The number is taken before the add, so the first marker shows 1 and the third shows
            // 3.
            rows.add((rows.size() + 1) + ". " + marker.getTitle() + "\n" + marker.getSnippet());
        }
        stopsList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setIcon(R.drawable.ic_action_maps_place)
                .setTitle(title)
                .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                }).create();
    }
}
