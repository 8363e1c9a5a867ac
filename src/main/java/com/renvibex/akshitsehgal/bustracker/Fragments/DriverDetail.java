/*
 * Shows a read-only dialog with one driver's name, phone, email, route and license number.
 * newInstance stores the Driver in the arguments. onCreateDialog reads it into a static field,
 * fills the text views and wires a call button that opens the phone dialer.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvibex.akshitsehgal.bustracker.Models.Driver;
import com.renvibex.akshitsehgal.bustracker.R;

public class DriverDetail extends DialogFragment {

    private TextView name,phone,email,route,licenseNo,callButton;
    /**
     * Static, so it is shared by all instances; it is set in onCreateDialog and read again by the
     * call listener at tap time.
     */
    private static Driver driver;

    /**
     * The driver is kept in the arguments, which onCreateDialog reads into the static field, so a
     * dialog restored after the process was killed shows it again.
     */
    public static DriverDetail newInstance(Driver driver) {
        DriverDetail driverDetail = new DriverDetail();
        Bundle args = new Bundle();
        args.putSerializable("driver", driver);
        driverDetail.setArguments(args);
        return driverDetail;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_driver_detail, null);
        // Must be read before the setText calls below, which dereference it.
        driver = (Driver) getArguments().getSerializable("driver");
        name = view.findViewById(R.id.name);
        phone = view.findViewById(R.id.phone);
        email = view.findViewById(R.id.email);
        route = view.findViewById(R.id.route);
        licenseNo = view.findViewById(R.id.license_no);
        callButton = view.findViewById(R.id.call_driver_button);
        name.setText(driver.getName());
        phone.setText(driver.getPhone());
        email.setText(driver.getEmail());
        route.setText(driver.getRoute());
        licenseNo.setText(driver.getLicenseNo());
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // A phone stored as the text none is dialed as 000.
                if (driver.getPhone().equals("none"))
                    intent.setData(Uri.fromParts("tel","000", null));
                else
                    intent.setData(Uri.fromParts("tel",driver.getPhone(), null));
                startActivity(intent);
            }
        });
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setIcon(R.drawable.ic_driver_circle)
                .setTitle("Driver Details")
                .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                }).create();

    }

}
