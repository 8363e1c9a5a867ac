/*
 * Starts NotificationsService against a stored Subscriptions record, then moves the bus by writing
 * BusStatus values, and checks which notification ids appear and how the subscription flags
 * change. A far bus that is running raises notification 1 and sets startND. Moving it near the
 * stop raises notification 2 and sets current. A stopped bus raises notification 3, clears startND
 * and current, and sets stopND. The second test checks that after the subscription is rewritten
 * for bus 8, a write to bus 7 no longer sets startND.
 */
package com.renvibex.akshitsehgal.bustracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renvibex.akshitsehgal.bustracker.Models.BusStatus;
import com.renvibex.akshitsehgal.bustracker.Models.Stop;
import com.renvibex.akshitsehgal.bustracker.Models.Subscriptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 12: the bus notifications follow the bus from school to the stop and back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsServiceTest {

    @Test
    public void notifiesStartNearStopAndSchool() throws Exception {
        String uid = TestSupport.signIn("North#Parent").getUid();
        String sub = "North/Subscriptions/" + uid;
        // The 500 lies between the two test distances, about 2 km and about 220 m. Only the nearer
        // distance raises notification 2.
        TestSupport.write(sub, new Subscriptions(false, false, false, "7",
                new Stop("1", "Gate", "Main Rd", 28.6, 77.2), 500));
        TestSupport.write("North/BusStatus/7", new BusStatus(true, false, 28.62, 77.2, 10)); // ~2 km off
        ShadowNotificationManager nm = shadowOf((NotificationManager)
                TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));
        Robolectric.buildService(NotificationsService.class).create();
        // The loop waits at most 250 × 20 ms, which is 5 s. It runs the main looper on each pass
        // and stops early as soon as notification 1 exists.
        for (int i = 0; i < 250 && nm.getNotification(1) == null; i++) { // listeners come from a worker thread
            Thread.sleep(20);
            TestSupport.idle();
        }
        // A final idle runs any work posted after notification 1 appeared, before the flags are
        // read.
        TestSupport.idle();
        assertNotNull(nm.getNotification(1));
        // The content intent holds several intents. Index 1 is expected to open the tracking map
        // for route "7".
        Intent map = shadowOf(nm.getNotification(1).contentIntent).getSavedIntents()[1];
        assertEquals(MapsTrackingActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("7", map.getStringExtra("RouteNo"));
        Subscriptions started = TestSupport.read(sub, Subscriptions.class);
        assertTrue(started.isStartND() && !started.isCurrent());
        // At about 2 km, the bus is still too far for the near-stop notification.
        assertNull(nm.getNotification(2));

        TestSupport.write("North/BusStatus/7", new BusStatus(true, false, 28.602, 77.2, 10)); // ~220 m off
        TestSupport.idle();
        assertNotNull(nm.getNotification(2));
        assertTrue(TestSupport.read(sub, Subscriptions.class).isCurrent());

        TestSupport.write("North/BusStatus/7", new BusStatus(false, true, 0, 0, 0));
        TestSupport.idle();
        assertNotNull(nm.getNotification(3));
        Subscriptions end = TestSupport.read(sub, Subscriptions.class);
        assertTrue(!end.isStartND() && end.isStopND() && !end.isCurrent());
    }

    @Test
    public void oldBusIsNoLongerFollowedAfterTheSubscriptionChanges() throws Exception {
        String sub = "North/Subscriptions/" + TestSupport.signIn("North#Parent").getUid();
        Stop gate = new Stop("1", "Gate", "Main Rd", 28.6, 77.2);
        TestSupport.write(sub, new Subscriptions(false, false, false, "7", gate, 500));
        TestSupport.write("North/BusStatus/7", new BusStatus(true, false, 28.62, 77.2, 10));
        Robolectric.buildService(NotificationsService.class).create();
        // No explicit idle is needed in this loop, because TestSupport.read itself runs the main
        // looper.
        for (int i = 0; i < 250 && !TestSupport.read(sub, Subscriptions.class).isStartND(); i++) Thread.sleep(20);
        assertTrue(TestSupport.read(sub, Subscriptions.class).isStartND()); // bus 7 started
        TestSupport.write(sub, new Subscriptions(false, false, false, "8", gate, 500));
        TestSupport.write("North/BusStatus/7", new BusStatus(true, false, 28.61, 77.2, 10));
        // The new record has startND false. A bus 7 position near the stop must not set it again,
        // because the service now follows bus 8.
        assertFalse(TestSupport.read(sub, Subscriptions.class).isStartND()); // bus 8 has not
    }
}
