/*
 * Unbound background service that reminds the user to keep internet access on. On creation it
 * starts a thread that schedules a timer task every twenty minutes, first run at once. The task
 * reads the current hour and posts at most one notification per matching hour. The delivered flag
 * is shared between runs and is cleared once the hour no longer matches. onDestroy cancels the
 * timer so no task runs after the service stops.
 */
package com.renvibex.akshitsehgal.bustracker;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class InternetConnectionService extends Service {
    private long interval = 1000 * 60 * 20;        //20 Minutes between checks of the current hour.
    /**
     * True once a reminder has gone out in the current matching hour; the first check outside 21,
     * 5 or 12 clears it.
     */
    private boolean delivered;
    /** Set on the thread that schedules it, and cancelled in onDestroy. */
    private volatile Timer timer;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        delivered = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // "H" gives the hour 0–23 with no leading zero, so 5 a.m. formats as "5".
                        // Example: checks at 21:10 and 21:30 both see "21"; the first notifies and
                        // the second finds delivered already true.
                        SimpleDateFormat sdf = new SimpleDateFormat("H");
                        String hour = sdf.format(new Date());
                        if(hour.equals("21") || hour.equals("5") || hour.equals("12")) {
                            if(!delivered) {
                                delivered = true;
                                generateNotification();
                            }
                        }
                        else
                            delivered = false;
                    }
                }, 0, interval);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    private void generateNotification(){
        //Notification icon
        int icon = R.drawable.ic_action_maps_place;

        // Tapping the notification opens the entry screen, which then routes by sign-in state.
        Intent intent = new Intent(this, BaseActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //Bitmap for the notification picture
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        //Generating and building the notification...
        final String alertText = "Remember to keep your internet connection enabled to get notifications from Bus Tracker in the morning and evening.";

        final Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(icon)
                .setLargeIcon(bitmap)
                .setContentTitle("Bus Tracker")
                .setContentText(alertText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alertText))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();

        //Displaying the notification...
        NotificationManagerCompat compat = NotificationManagerCompat.from(getApplicationContext());
        // A fixed ID makes a new reminder replace one still showing instead of stacking.
        compat.notify(4, notification);                                                      //Notification ID.
    }
}
