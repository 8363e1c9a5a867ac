/*
 * Fills the registration form and clicks register, then checks the result. A good form creates a
 * signed-in user named "North#School", writes that user's School record and default
 * Specifications, shows the Demo fragment, opens MainActivity and finishes. An empty field or a
 * refused sign-up leaves no current user.
 */
package com.renvibex.akshitsehgal.bustracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.renvibex.akshitsehgal.bustracker.Fragments.DemoFragment;
import com.renvibex.akshitsehgal.bustracker.Models.Specification;
import com.renvibex.akshitsehgal.bustracker.Models.UserAdd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 16: registration, and the Demo dialog it opens with. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity activity;

    /**
     * Each call builds a new activity, so the second fill in a test starts from a clean form. The
     * values and ids arrays must stay in the same order: school, name, email, phone, password.
     */
    private void fill(String email, String password) {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestSupport.idle();
        String[] values = {"North", "Ann", email, "555", password};
        int[] ids = {R.id.school, R.id.name, R.id.email, R.id.phone, R.id.password};
        for (int i = 0; i < ids.length; i++)
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        activity.findViewById(R.id.register_button).performClick();
        TestSupport.idle();
    }

    @Test
    public void schoolRegistersAndOpensMain() {
        fill("ann@example.com", "secret123");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DemoFragment") instanceof DemoFragment);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The display name is built from the school field followed by "#School".
        assertEquals("North#School", user.getDisplayName());
        UserAdd record = TestSupport.read("North/School/" + user.getUid(), UserAdd.class);
        assertEquals("Ann", record.getName());
        assertEquals("ann@example.com", record.getEmail());
        assertEquals("555", record.getPhone());
        // Registering also writes default Specifications, whose morning slot is checked here.
        assertEquals("07:00 - 08:00 am", TestSupport.read("North/Specifications", Specification.class).getMorning());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldOrRefusedSignUpMakesNoAccount() {
        fill("", "secret123");
        // The empty email is caught at the field, before any account is requested.
        assertEquals("Required.", ((EditText) activity.findViewById(R.id.email)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        fill("ann@example.com", "abc");
        // The 3-character password is refused by sign-up. Its error text is shown as a toast, and
        // no activity is started.
        assertEquals("The password must be at least 6 characters long.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
