/*
 * Sends a BOOT_COMPLETED broadcast and checks which services the app's Receiver starts, first with
 * the stored service status left unset and then with it set to true.
 */
package com.renvibex.akshitsehgal.bustracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvibex.akshitsehgal.bustracker.Models.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: after a reboot the manifest's Receiver restarts both services when the status is on. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    private void boot() {
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
    }

    @Test
    public void bootStartsBothServicesOnlyWhenStatusIsOn() {
        boot();
        // With no status stored, the broadcast starts no service at all.
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());

        new Preferences(TestSupport.app()).setServiceStatus(true);
        boot();
        // getNextStartedService takes the started services in order, so NotificationsService must
        // be started before InternetConnectionService.
        assertEquals(NotificationsService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(InternetConnectionService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
    }
}
