package com.renvibex.akshitsehgal.bustracker.Models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the background services should run, so that Receiver can restart them after a
 * reboot. Off until something turns it on.
 */
public class Preferences {

    private SharedPreferences preferences;

    public Preferences(Context context){
        preferences = context.getSharedPreferences("BusTracker", Context.MODE_PRIVATE);
    }

    public boolean getServiceStatus() {
        return preferences.getBoolean("serviceStatus", false);
    }

    public void setServiceStatus(boolean status) {
        preferences.edit().putBoolean("serviceStatus", status).apply();
    }
}
