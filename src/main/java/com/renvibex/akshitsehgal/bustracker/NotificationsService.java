/*
 * Runs in the background and turns the live status of the bus a user is subscribed to into three
 * kinds of notification: bus started, bus near the user's stop, and bus back at school. It listens
 * to the user's entry under branch/Subscriptions and, on each change, follows branch/BusStatus/
 * for that bus id; every bus status update runs checks. checks compares the subscription flags
 * startND and current with the bus state and, before notifying, writes the new flag back to the
 * database so the same event is not announced twice. Those writes change the subscription and fire
 * the listeners again, which re-run checks against the updated flags.
 */
package com.renvibex.akshitsehgal.bustracker;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvibex.akshitsehgal.bustracker.Models.BusStatus;
import com.renvibex.akshitsehgal.bustracker.Models.Subscriptions;

public class NotificationsService extends Service {


    /**
     * Latest subscription read from the database; its id names the bus followed, and its stop and
     * distance set the proximity test.
     */
    private Subscriptions sub;
    /**
     * Latest status of that bus; checks does nothing until both this and sub are set.
     */
    private BusStatus busStatus;
    private FirebaseUser user;
    private String branch;
    /**
     * Kept so that resubscribing and onDestroy can detach them; addValueEventListener returns the
     * listener it was given.
     */
    private ValueEventListener subscriptionListener, busStatusListener;


    @Override
    public void onCreate() {

        // Setup runs on a new thread and needs a signed-in user whose display name holds the
        // branch before "#".
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                user = FirebaseAuth.getInstance().getCurrentUser();
                // Text before the first "#", e.g. "North#Parent" gives "North".
                branch = user.getDisplayName().split("#")[0];
                subscriptionListener = FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(user.getUid())
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A missing subscription node leaves the current listeners in
                                // place.
                                if(dataSnapshot.exists()){
                                    // Any change to the subscription re-attaches the bus status
                                    // listener, so it follows the bus id currently subscribed. The
                                    // old one is removed by the old bus id before sub is replaced.
                                    if(busStatusListener != null){
                                        FirebaseDatabase.getInstance().getReference().child(branch).child("BusStatus").child(sub.getId()).removeEventListener(busStatusListener);
                                    }
                                    sub = dataSnapshot.getValue(Subscriptions.class);
                                    // A value listener first fires with the current value, so
                                    // checks runs right after each reattachment.
                                    busStatusListener = FirebaseDatabase.getInstance().getReference().child(branch).child("BusStatus").child(sub.getId())
                                            .addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    if (dataSnapshot.exists()) {
                                                        busStatus = dataSnapshot.getValue(BusStatus.class);
                                                        checks();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
            }
        };
        new Thread(runnable).start();
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, which runs onCreate
        // and attaches the listeners again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Listeners are removed from the paths they were added to; the bus path uses the current
        // sub id, which is the id the last bus listener was attached with.
        if(subscriptionListener != null) FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions")
                .child(user.getUid()).removeEventListener(subscriptionListener);
        if(busStatusListener != null) FirebaseDatabase.getInstance().getReference().child(branch).child("BusStatus").child(sub.getId())
                .removeEventListener(busStatusListener);
        super.onDestroy();
    }

    /**
     * Three exclusive cases, tried in order. Start: startND false, bus started and not stopped,
     * with a non-zero position. Near: startND true, current false, bus moving, and the
     * straight-line distance from the bus to the subscribed stop is at most sub.getDistance()
     * metres, e.g. 300 m against a distance of 500 notifies. Arrived: startND true, bus stopped at
     * position 0,0 with start false.
     */
    private void checks() {
        if(sub == null || busStatus == null) return;
        // The flag is written first and the notification shown only on success, so a failed write
        // leaves startND false and the case is tried again on the next update.
        if(!sub.isStartND() && busStatus.isStart() && busStatus.getLng() != 0 && busStatus.getLat() != 0 && !busStatus.isStop()){
            FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(user.getUid()).child("startND")
                    .setValue(true, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if(databaseError == null) {
                                showNotification("Bus No. " + sub.getId() + " has started its journey from school.", 1);
                            }
                        }
                    });
        } else if (sub.isStartND() && busStatus.isStart() && busStatus.getLat() != 0 && busStatus.getLng() != 0 && !busStatus.isStop() && !sub.isCurrent()) {
            Location busLoc = new Location("");
            Location stopLoc = new Location("");
            busLoc.setLatitude(busStatus.getLat());
            busLoc.setLongitude(busStatus.getLng());
            stopLoc.setLatitude(sub.stop.getLat());
            stopLoc.setLongitude(sub.stop.getLng());
            if (busLoc.distanceTo(stopLoc) <= sub.getDistance()) {
                FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(user.getUid()).child("current")
                        .setValue(true, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if(databaseError == null){
                                    showNotification("Bus No. " + sub.getId() + " is about to reach your bus stop in short time.\nPlease be available.", 2);
                                }
                            }
                        });
            }
        } else if (sub.isStartND() && busStatus.isStop() && busStatus.getLat() == 0 && busStatus.getLng() == 0 && !busStatus.isStart()){
            // The three resets run one after another, each only if the previous write succeeded,
            // and the arrival notification appears only when all three were written; clearing
            // startND and current readies the subscription for the next trip.
            FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(user.getUid()).child("startND")
                    .setValue(false, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if(databaseError == null) {
                                FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(user.getUid()).child("stopND")
                                        .setValue(true, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                if(databaseError == null){
                                                    FirebaseDatabase.getInstance().getReference().child(branch).child("Subscriptions").child(user.getUid()).child("current")
                                                            .setValue(false, new DatabaseReference.CompletionListener() {
                                                                @Override
                                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                                    if(databaseError == null){
                                                                        showNotification("Bus No. " + sub.getId() + " has reached the school.", 3);
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Tapping opens MapsTrackingActivity above MainActivity, so Back returns to the main screen.
     * Each kind has its own notification id, so it replaces its own earlier notification. The
     * shared request code 0 with FLAG_UPDATE_CURRENT means the extras are replaced by the latest
     * call.
     */
    private void showNotification(String text, int notificationId) {

        Intent intentMain = new Intent(this, MainActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent intentMap = new Intent(this, MapsTrackingActivity.class);
        intentMap.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Type 1, the bus id, the stop coordinates and the alert distance are passed to
        // MapsTrackingActivity.
        intentMap.putExtra("Type",1);
        intentMap.putExtra("RouteNo",sub.getId());
        intentMap.putExtra("lat",sub.stop.getLat());
        intentMap.putExtra("lng",sub.stop.getLng());
        intentMap.putExtra("distance",sub.getDistance());

        PendingIntent activities = PendingIntent.getActivities(this, 0,
                new Intent[]{intentMain, intentMap}, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create Notification
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle("Bus Tracker")
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(activities)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();

        // Display Notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, notification);
    }
}
