/*
 * Shows an about box as a dialog fragment: the fragment_about layout is placed inside an alert
 * dialog with the app logo and app name as icon and title. It has one negative button, labeled
 * DISMISS, which closes the dialog through the fragment.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.renvibex.akshitsehgal.bustracker.R;

public class AboutFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent because the alert dialog supplies its own
        // container once setView attaches it.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_about, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setIcon(R.drawable.logo)
                .setTitle(R.string.app_name)
                .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calling the fragment's dismiss rather than the dialog's keeps the
                        // fragment manager's record in step with the dialog's state.
                        dismiss();
                    }
                });
        return dialog.create();
    }

}
