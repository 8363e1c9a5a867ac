/*
 * On any broadcast it receives, it starts NotificationsService and InternetConnectionService, but
 * only when the saved service-status preference is on.
 */
package com.renvibex.akshitsehgal.bustracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvibex.akshitsehgal.bustracker.Models.Preferences;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Preferences refs = new Preferences(context);
        // When the preference is off, nothing is started and nothing already running is stopped.
        if(refs.getServiceStatus()){
            // Start Notifications Service
            Intent service = new Intent(context, NotificationsService.class);
            context.startService(service);
            // Start Internet Service
            Intent service2 = new Intent(context, InternetConnectionService.class);
            context.startService(service2);
        }
    }
}
