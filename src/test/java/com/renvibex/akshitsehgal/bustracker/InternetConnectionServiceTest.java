/*
 * Tests of the reminder service's hour check and of its timer's lifetime. remindsAt shifts the
 * default time zone so that the local hour equals the wanted one, clears notifications, creates
 * the service, and polls up to 100 times at 20 ms for notification id 4. restoreZone puts the
 * original zone back after each test. The second test finds the Timer thread that the service
 * started and checks that it ends once the service is destroyed.
 */
package com.renvibex.akshitsehgal.bustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Job 13: the internet reminder comes at 5, 12 and 21 o'clock local time only. */
@RunWith(RobolectricTestRunner.class)
public class InternetConnectionServiceTest {

    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    /** Starts the service with the local hour set to hour; true if reminder 4 came within 2 s. */
    private boolean remindsAt(int hour) throws InterruptedException {
        // The UTC hour of day from the epoch millis, with 3600000 ms in an hour.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        // Sets the zone offset so that local hour equals the wanted hour. For example, hour 5 at
        // UTC hour 22 gives (5 - 22 + 24) % 24 = 7 hours; adding 24 keeps the result non-negative.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour - utcHour + 24) % 24) * 3600000, "T"));
        NotificationManager manager = TestSupport.app().getSystemService(NotificationManager.class);
        // Clears notifications left by an earlier call, so a stale reminder 4 cannot make this
        // hour pass.
        manager.cancelAll();
        ShadowNotificationManager nm = shadowOf(manager);
        Robolectric.buildService(InternetConnectionService.class).create();
        for (int i = 0; i < 100 && nm.getNotification(4) == null; i++) Thread.sleep(20); // the timer's first tick
        return nm.getNotification(4) != null;
    }

    @Test
    public void remindsOnlyInHours5And12And21() throws InterruptedException {
        // All five results go into one string, so a failure shows the outcome for every hour at
        // once.
        assertEquals("5 12 21: true true true 6 20: false false", "5 12 21: " + remindsAt(5) + " "
                + remindsAt(12) + " " + remindsAt(21) + " 6 20: " + remindsAt(6) + " " + remindsAt(20));
    }

    @Test
    public void destroyedServiceLeavesNoReminderTimer() throws InterruptedException {
        // Threads that existed before, so that only a timer started by this service is picked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<InternetConnectionService> service =
                Robolectric.buildService(InternetConnectionService.class).create();
        Thread timer = null;
        for (int i = 0; i < 100 && timer == null; i++) { // until the timer waits for its next tick
            Thread.sleep(20);
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (!before.contains(t) && t.getName().startsWith("Timer")
                        && t.getState() == Thread.State.TIMED_WAITING) timer = t;
        }
        service.destroy();
        // Waits up to 2 s for the timer to end; if no timer thread was found, timer is null and
        // join throws.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }
}
