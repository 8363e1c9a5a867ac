/*
 * Lists the drivers stored under the signed-in user's school node in a RecyclerView that stays in
 * sync with the database. The display name is read as id#role: the id picks the node, and the role
 * decides whether a loading dialog is shown. A FirebaseRecyclerAdapter binds each child of Driver
 * to a row, and tapping a row opens DriverDetail. A separate one-time read on the same path is
 * used only to close the loading dialog or report an error. onDestroyView detaches the adapter's
 * listener.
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
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.akshitsehgal.bustracker.Holder.Holder;
import com.renvibex.akshitsehgal.bustracker.Models.Driver;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;
import com.renvibex.akshitsehgal.bustracker.R;

public class DriversList extends Fragment {

    private Utility util;
    private DatabaseReference mDatabase;
    private LinearLayoutManager manager;
    private RecyclerView driversList;

    private FirebaseRecyclerAdapter<Driver, Holder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drivers_list, container, false);
        util = new Utility(getContext());
        // Root reference; the school and Driver children are chosen in onActivityCreated once the
        // user's display name is read.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        driversList = view.findViewById(R.id.drivers_list_recyclerview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The display name must contain #, or displayName[1] throws; for 42#School the id is 42
        // and the role is School.
        String[] displayName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#");
        // Only the School role sees the loading dialog.
        if (displayName[1].equals("School"))
            util.showProgressDialog("Loading");
        final DatabaseReference driversRef = mDatabase.child(displayName[0]).child("Driver");
        manager = new LinearLayoutManager(getActivity());
        driversList.setLayoutManager(manager);
        // The adapter listens to driversRef and rebinds rows whenever drivers are added, changed or
        // removed.
        adapter = new FirebaseRecyclerAdapter<Driver, Holder>(Driver.class,
                R.layout.driver_item, Holder.class, driversRef) {
            @Override
            protected void populateViewHolder(Holder holder, final Driver driver, int position) {
                holder.bindData(driver);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The driver bound to this row is captured, so each row opens its own
                        // details.
                        DriverDetail driverDetail = DriverDetail.newInstance(driver);
                        // The child fragment manager ties the dialog to this fragment.
                        driverDetail.show(getChildFragmentManager(), "DriverDetailDialog");
                    }
                });
            }
        };
        driversList.setAdapter(adapter);
        // This one-time read finishes after the first load of the path, whether or not it has
        // children, and is used only to close the loading dialog or toast the error.
        mDatabase.child(displayName[0]).child("Driver").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                util.dismissProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                util.dismissProgressDialog();
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // When offline, the loading dialog is closed at once and replaced by a dialog asking for
        // an internet connection.
        if (!util.isNetworkAvailableAndConnected()){
            util.dismissProgressDialog();
            util.internetRequiredDialog();
        }

    }

    @Override
    public void onDestroyView() {
        // adapter is null if onActivityCreated never ran; cleanup stops it listening to
        // driversRef.
        if (adapter!=null)
            adapter.cleanup();
        super.onDestroyView();
    }

}
