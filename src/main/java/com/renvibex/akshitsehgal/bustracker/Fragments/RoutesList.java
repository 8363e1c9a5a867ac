/*
 * Shows the routes stored under the signed-in user's branch in the Firebase Realtime Database,
 * along with that branch's morning and evening bus timings. onCreateView splits the user's display
 * name on "#" to get the branch and a role. It then starts a live listener on
 * <branch>/Specifications, and onActivityCreated binds a FirebaseRecyclerAdapter to
 * <branch>/Routes. The branch field is set in onCreateView and read by onActivityCreated,
 * getTimings and onDestroyView, so onCreateView has to run first. onDestroyView detaches the
 * adapter and the timings listener.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.akshitsehgal.bustracker.Holder.RouteHolder;
import com.renvibex.akshitsehgal.bustracker.Models.Route;
import com.renvibex.akshitsehgal.bustracker.Models.Specification;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;
import com.renvibex.akshitsehgal.bustracker.R;

public class RoutesList extends Fragment {

    /**
     * Root reference of the database, from which the routes path is built.
     */
    private DatabaseReference mDatabase;
    private RecyclerView routesList;
    private LinearLayoutManager manager;
    /**
     * Keeps the list in step with <branch>/Routes until cleanup is called in onDestroyView.
     */
    private FirebaseRecyclerAdapter<Route, RouteHolder> adapter;
    /**
     * First "#"-separated part of the display name, used as the top-level key of every database
     * path here.
     */
    private String branch;
    private TextView editTimings, timingsTextView;
    /**
     * Latest timings read from the database; stays null until the first onDataChange finds data,
     * which the edit button checks.
     */
    private Specification specification;
    /**
     * Handle returned by addValueEventListener, kept so onDestroyView can remove this same
     * listener.
     */
    private ValueEventListener eventListener;
    private Utility util;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_routes_list, container, false);
        util = new Utility(getContext());
        // The display name is expected as "<branch>#<role>", so "North#School" gives branch
        // "North" and role "School".
        String[] displayName= FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#");
        branch = displayName[0];
        mDatabase= FirebaseDatabase.getInstance().getReference();
        routesList = view.findViewById(R.id.routes_list_recyclerview);
        editTimings = view.findViewById(R.id.edit_timings_button);
        // Only the role "School" sees the edit button; GONE also removes the space the button
        // takes in the layout.
        if (displayName[1].equals("School")){
            editTimings.setVisibility(View.VISIBLE);
        }else{
            editTimings.setVisibility(View.GONE);
        }
        timingsTextView = view.findViewById(R.id.timings_textView);
        // getTimings reads branch and timingsTextView, so it must stay after both are set.
        getTimings();
        editTimings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first timings arrive, the click shows a toast instead of opening the
                // editor.
                if (specification!=null) {
                    BusTimingsEditor busTimingsEditor = BusTimingsEditor.newInstance(specification);
                    busTimingsEditor.show(getChildFragmentManager(), "BusTimingsEditor");
                } else{
                    Toast.makeText(getContext(), "Unable to retrieve bus timings", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog can't be cancelled by the user, so it stays up until one of the dismiss calls
        // below runs.
        util.showProgressDialog("Loading");
        DatabaseReference routesRef= mDatabase.child(branch).child("Routes");
        manager= new LinearLayoutManager(getActivity());
        routesList.setLayoutManager(manager);
        // Each child of routesRef becomes a Route, shown in a route_item row held by a
        // RouteHolder.
        adapter= new FirebaseRecyclerAdapter<Route, RouteHolder>(Route.class, R.layout.route_item, RouteHolder.class, routesRef) {
            @Override
            protected void populateViewHolder(RouteHolder viewHolder, final Route model, int position) {
                viewHolder.bindData(model);
                // Holders are recycled, so the listener is set again on every bind; the final
                // model makes a click open the route shown in that row.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This only shows a toast when both location providers are off; the detail
                        // dialog opens either way.
                        util.checkIfLocationEnabled();
                        RouteDetail routeDetail= RouteDetail.newInstance(model);
                        routeDetail.show(getFragmentManager(), "RouteDetail");
                    }
                });
            }
        };
        routesList.setAdapter(adapter);

        //Remove the progress dialog once the routes have been loaded.
        mDatabase.child(branch).child("Routes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                util.dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                util.dismissProgressDialog();
                // On failure the dialog is dropped as well, and the database error text is shown.
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        //Without a network, drop the progress dialog and ask for an internet connection.
        if (!util.isNetworkAvailableAndConnected()){
            util.dismissProgressDialog();
            util.internetRequiredDialog();
        }

    }

    /**
     * Subscribes to <branch>/Specifications for as long as the view lives, refreshing
     * specification and the text on every change. Morning "7:30" and evening "15:00" give
     * "(Morning) 7:30" and "(Evening) 15:00" on two lines.
     */
    private void getTimings(){
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        DatabaseReference specRef = reference.child(branch).child("Specifications");
        eventListener = specRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    specification = dataSnapshot.getValue(Specification.class);
                    String timings = "(Morning) "+specification.getMorning() + "\n(Evening) " + specification.getEvening();
                    timingsTextView.setText(timings);
                }else{
                    Toast.makeText(getContext(), "Unable to retrieve bus timings", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getContext(), "Unable to retrieve bus timings", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // adapter is null if onActivityCreated never ran; cleanup stops its database listening.
        if (adapter != null){
            adapter.cleanup();
        }
        if (eventListener != null){
            // Builds the same path that getTimings used, so the listener is removed from the node
            // it was added to.
            FirebaseDatabase.getInstance().getReference().child(branch).child("Specifications").removeEventListener(eventListener);
        }
        super.onDestroyView();
    }
}
