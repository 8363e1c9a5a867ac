/*
 * Lets the signed-in driver edit their own license number. newInstance stores the current value in
 * the arguments, and onCreateDialog fills the text box from it. Save acts only when online and the
 * box is not empty. It writes only the licenseNo child of this user's record under the school's
 * Driver node, shows a progress dialog and toasts the outcome from the write callback. The school
 * id comes from the display name before #, and the record key is the Firebase user id.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renvibex.akshitsehgal.bustracker.Models.Utility;
import com.renvibex.akshitsehgal.bustracker.R;

public class LicenseNoEditor extends DialogFragment {

    private EditText licenseNoEditText;
    /**
     * Static, so it is shared across instances; it is set from the arguments in onCreateDialog and
     * again from the box on Save.
     */
    private static String licenseNo;
    /**
     * Captured so the write callback can still show toasts after the dialog has closed.
     */
    private Context context;
    private Utility util;

    /**
     * The current value is kept in the arguments, and onCreateDialog reads it into the static
     * field and fills the text box from it.
     */
    public static LicenseNoEditor newInstance(String license) {
        LicenseNoEditor licenseNoEditor = new LicenseNoEditor();
        Bundle args = new Bundle();
        args.putString("licenseNo", license);
        licenseNoEditor.setArguments(args);
        return licenseNoEditor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_license_no_editor, null);
        context = getContext();
        util = new Utility(context);
        licenseNoEditText = view.findViewById(R.id.license);
        // A missing licenseNo argument gives null here.
        licenseNo = getArguments().getString("licenseNo");
        licenseNoEditText.setText(licenseNo);
        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setIcon(R.drawable.ic_confirmation_number)
                .setTitle("License Number")
                .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                })
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // When offline, only a toast is shown and the typed value is not kept,
                        // since Save closes the dialog.
                        if (!util.isNetworkAvailableAndConnected()) {
                            Toast.makeText(getContext(),
                                    "No Internet Connection",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // TextUtils.isEmpty checks only for null and zero length, so a value
                            // made of spaces passes and is saved.
                            licenseNo = licenseNoEditText.getText().toString();
                            // Empty input is flagged and never written. The Save button closes the
                            // dialog, so a toast tells the user.
                            if (TextUtils.isEmpty(licenseNo)) {
                                licenseNoEditText.setError("Required.");
                                Toast.makeText(getContext(), "License number required",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else
                                licenseNoEditText.setError(null);
                            util.showProgressDialog("Processing");
                            // The school id is the part of the display name before the first #.
                            String schoolID = FirebaseAuth.getInstance().getCurrentUser()
                                    .getDisplayName().split("#")[0];
                            // The user id is the driver key, so each user writes only their own
                            // record.
                            String driverID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                            // Only the licenseNo child is set, leaving the driver's other fields
                            // as they are; the box text is read again here and equals licenseNo.
                            FirebaseDatabase.getInstance().getReference().child(schoolID)
                                    .child("Driver").child(driverID).child("licenseNo")
                                    .setValue(licenseNoEditText.getText().toString(),
                                            new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    // Closes the progress dialog on both success and
                                                    // failure.
                                                    util.dismissProgressDialog();
                                                    // Uses the stored context, as the dialog has already
                                                    // closed.
                                                    if (databaseError == null)
                                                        Toast.makeText(context, "Updated Successfully",
                                                                Toast.LENGTH_SHORT).show();
                                                    else
                                                        Toast.makeText(context, "An error occurred.",
                                                                Toast.LENGTH_SHORT).show();
                                                }
                                            });
                        }
                    }
                }).create();
    }
}
