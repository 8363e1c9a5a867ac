/*
 * Gathers the screen helpers that screens such as RoutesList share: a filter for database-key
 * characters, a network check, two location checks, a blocking progress dialog and a no-internet
 * dialog. One instance holds the context it is given and uses it for every dialog, toast and
 * system service it touches. showProgressDialog and dismissProgressDialog share the pd field, and
 * isLocationEnabled keeps its last dialog so it does not stack a second one.
 */
package com.renvibex.akshitsehgal.bustracker.Models;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.renvibex.akshitsehgal.bustracker.R;

public class Utility {


    /**
     * Used for system services, dialogs, toasts and starting the settings screen.
     */
    private Context context;
    /**
     * Replaced on each showProgressDialog call, so dismissProgressDialog reaches only the latest
     * dialog.
     */
    public ProgressDialog pd;
    /**
     * Created empty in the constructor so that isShowing can be asked before any real settings
     * dialog was built.
     */
    private AlertDialog locationSettingsDialog;

    public Utility(Context context){
        this.context = context;
        locationSettingsDialog = new AlertDialog.Builder(this.context).create();
    }
    /**
     * Keeps out of a text field the characters a Firebase Realtime Database key may not contain:
     * '.', '/', '$', '#', '[' and ']'. Every one is dropped from the inserted chunk, so a typed '#'
     * gives "" and a pasted "R.7" gives "R7". Returning null keeps the input unchanged.
     */
    public static InputFilter keyCharacterFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if ("./$#][".indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));
                }
                return kept.length() < end - start ? kept : null;
            }
        };
    }

    public boolean isNetworkAvailableAndConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null with no active network. The && skips isConnected in
        // that case.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shows a dialog leading to the system location settings when both the GPS and network
     * providers are off, and does nothing while either is on.
     */
    public void isLocationEnabled(){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gpsEnabled && !networkEnabled) {
            // A settings dialog from an earlier call that is still on screen ends the call, so two
            // are never stacked.
            if (locationSettingsDialog.isShowing() && locationSettingsDialog != null){
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Location Settings")
                    .setIcon(R.drawable.ic_action_maps_place)
                    .setMessage("Please turn on the location settings.");

            dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Starting an activity from a context that may not be an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(settingsIntent);
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Kept so the next call can see whether this dialog is still on screen.
            locationSettingsDialog = dialog.create();
            locationSettingsDialog.show();
        }
    }

    /**
     * Every call builds a new dialog, so each call should be paired with dismissProgressDialog.
     */
    public void showProgressDialog(String message){
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle(message);
        pd.setMessage("Please Wait..");
        pd.setIndeterminate(true);
        // Neither back nor an outside touch closes it; only dismissProgressDialog does.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

    }

    public void dismissProgressDialog(){
        // Does nothing when no dialog was shown or it is already closed, so RoutesList can call it
        // from several callbacks.
        if (pd != null && pd.isShowing()){
            pd.dismiss();
        }
    }

    /**
     * Builds a new dialog on every call, telling the user an internet connection is needed.
     */
    public void internetRequiredDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("Bus Tracker requires an active internet connection.")
                .setTitle("No Internet");
        dialog.setPositiveButton("okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog aDialog = dialog.create();
        // Touches outside don't close it, so the user closes it with "okay" or the back button.
        aDialog.setCanceledOnTouchOutside(false);
        aDialog.show();
    }

    /**
     * Runs the same provider check as isLocationEnabled, but only shows a short toast and offers
     * no way to the settings.
     */
    public void checkIfLocationEnabled(){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled){
            Toast.makeText(context, "Location services are not enabled", Toast.LENGTH_SHORT).show();
        }
    }

}
