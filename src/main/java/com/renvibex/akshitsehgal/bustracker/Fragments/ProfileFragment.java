/*
 * Shows the signed-in user's account record and keeps it current. onCreateView splits the display
 * name into branch and type, wires the views and buttons, and then registers a value listener on
 * branch/type/uid. Each snapshot from that listener refills the text views and replaces the cached
 * user, which the license button reads before it opens LicenseNoEditor. onDestroyView removes the
 * listener through the same three keys, so branch, type and userId must keep the values
 * onCreateView gave them.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.akshitsehgal.bustracker.Models.UserAdd;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;
import com.renvibex.akshitsehgal.bustracker.R;

/**
 * The Account screen: the signed-in user's record from <branch>/<type>/<uid>, kept current while
 * the screen is shown. A Driver also sees the route and license number and can edit the license.
 */
public class ProfileFragment extends Fragment {

    private TextView name, email, phone, branchTV, typeTV, route, licenseNo;
    private View driverInfo;
    private Button editLicenseButton, aboutButton;
    /**
     * Set once in onCreateView from the display name and the uid; onDestroyView rebuilds the
     * listener path from these values.
     */
    private String branch, type, userId;
    /**
     * Null until the first snapshot arrives, and set back to null when the record is missing. The
     * license button checks it before it opens the editor.
     */
    private UserAdd user;
    /**
     * The listener object that addValueEventListener returns, kept so the same instance can be
     * removed in onDestroyView.
     */
    private ValueEventListener eventListener;
    private Utility util;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        util = new Utility(getContext());
        // "North#Driver" gives branch "North" and type "Driver".
        String[] displayName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName().split("#");
        branch = displayName[0];
        type = displayName[1];
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        phone = view.findViewById(R.id.phone);
        branchTV = view.findViewById(R.id.branch);
        typeTV = view.findViewById(R.id.type);
        route = view.findViewById(R.id.route);
        licenseNo = view.findViewById(R.id.license_no);
        driverInfo = view.findViewById(R.id.driver_info);
        editLicenseButton = view.findViewById(R.id.edit_license_button);
        aboutButton = view.findViewById(R.id.about_button);

        branchTV.setText(branch);
        typeTV.setText(type);
        // The route, the license and its edit button are a Driver's only.
        if (type.equals("Driver")) {
            driverInfo.setVisibility(View.VISIBLE);
        } else {
            driverInfo.setVisibility(View.GONE);
        }

        editLicenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only once the record, and so the current license, has loaded.
                if (user != null) {
                    // The editor starts from the license number in the latest snapshot, not from
                    // the text shown in licenseNo.
                    LicenseNoEditor.newInstance(user.getLicenseNo())
                            .show(getChildFragmentManager(), "LicenseNoEditor");
                } else {
                    Toast.makeText(getContext(), "Unable to retrieve account info", Toast.LENGTH_SHORT).show();
                }
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AboutFragment().show(getChildFragmentManager(), "AboutFragment");
            }
        });

        // Shown before the listener is added. The first onDataChange, or the no-network branch
        // below, takes it down.
        util.showProgressDialog("Loading");
        // addValueEventListener fires once with the current data and again on every later write to
        // this path, so the views follow changes while the screen is shown.
        eventListener = FirebaseDatabase.getInstance().getReference().child(branch).child(type).child(userId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        util.dismissProgressDialog();
                        // getValue returns null when nothing is stored at the path, which leads to
                        // the toast below instead of filling the views.
                        user = dataSnapshot.getValue(UserAdd.class);
                        if (user != null) {
                            name.setText(user.getName());
                            email.setText(user.getEmail());
                            phone.setText(user.getPhone());
                            route.setText(user.getRoute());
                            licenseNo.setText(user.getLicenseNo());
                        } else {
                            Toast.makeText(getContext(), "Unable to retrieve account info", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        // Offline, the listener stays registered: only the spinner is dismissed and the
        // internet-required dialog is shown.
        if (!util.isNetworkAvailableAndConnected()) {
            util.dismissProgressDialog();
            util.internetRequiredDialog();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed through the same path it was added on.
        if (eventListener != null)
            FirebaseDatabase.getInstance().getReference().child(branch).child(type).child(userId)
                    .removeEventListener(eventListener);
        super.onDestroyView();
    }
}
