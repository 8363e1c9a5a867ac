/*
 * Builds a fixed information dialog with the app logo, a title and a message on how a school, and
 * then its drivers and parents, register. The single negative button calls dismiss. Nothing is
 * read or stored.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.renvibex.akshitsehgal.bustracker.R;

/**
 * Tells how a school and its drivers and parents register; the single button only closes the
 * dialog.
 */
public class RegisterWithUs extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The type names in the message are the same strings that the registration screen stores
        // in the display name after '#'.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.logo)
                .setTitle("Register With Us")
                .setMessage("To register your school, create the school's account on the registration "
                        + "screen with your school's name and the account type School.\n\n"
                        + "The school's drivers and parents then register on the same screen under "
                        + "the same school name, with the account type Driver or Parent.")
                .setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        return dialog.create();
    }

}
