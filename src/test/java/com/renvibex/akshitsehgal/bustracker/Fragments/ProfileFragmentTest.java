/*
 * Robolectric tests of the Account screen for a driver account. openAccount signs in, stores that
 * user's record under North/Driver/<uid>, builds MainActivity, picks the settings item from the
 * drawer and keeps the fragment shown in fragment_container as profile. saveLicense fills and
 * confirms the LicenseNoEditor dialog. The tests then check the stored licenseNo value and the
 * screen, including that an empty entry is refused. uid and profile are only set by openAccount,
 * so it must run before text or saveLicense.
 */
package com.renvibex.akshitsehgal.bustracker.Fragments;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.renvibex.akshitsehgal.bustracker.MainActivity;
import com.renvibex.akshitsehgal.bustracker.Models.UserAdd;
import com.renvibex.akshitsehgal.bustracker.R;
import com.renvibex.akshitsehgal.bustracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 and 16: the Account screen, a Driver's license editor and the About dialog. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private String uid;
    private ProfileFragment profile;

    private void openAccount() {
        TestSupport.grantLocation();
        uid = TestSupport.signIn("North#Driver").getUid();
        // emptyLicenseIsFlaggedAndNotSaved reads licenseNo back as "none" from this record, so an
        // empty entry must leave it untouched.
        TestSupport.write("North/Driver/" + uid, new UserAdd("d@x.com", uid, "Dan", "555", "R1", "none"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.settings, 0);
        TestSupport.idle();
        // The settings item puts ProfileFragment in fragment_container; the cast fails if anything
        // else is shown there.
        profile = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) profile.getView().findViewById(id)).getText().toString();
    }

    /** Types the license into the editor opened from the Account screen and taps Save. */
    private EditText saveLicense(String license) {
        profile.getView().findViewById(R.id.edit_license_button).performClick();
        TestSupport.idle();
        // The editor is a dialog fragment added to profile's child fragment manager under the tag
        // "LicenseNoEditor"; its AlertDialog holds the license field and the Save button.
        AlertDialog dialog = (AlertDialog) ((LicenseNoEditor) profile.getChildFragmentManager()
                .findFragmentByTag("LicenseNoEditor")).getDialog();
        EditText field = dialog.findViewById(R.id.license);
        field.setText(license);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The field is returned so a caller can read the error set on it by the click.
        return field;
    }

    @Test
    public void driverEditsLicense() {
        openAccount();
        assertEquals("Dan", text(R.id.name));
        assertEquals("R1", text(R.id.route));
        saveLicense("DL-42");
        // The new license must reach the database under the driver's own uid.
        assertEquals("DL-42", TestSupport.read("North/Driver/" + uid + "/licenseNo", String.class));
        // The Account screen must show the new value too.
        assertEquals("DL-42", text(R.id.license_no));
    }

    @Test
    public void emptyLicenseIsFlaggedAndNotSaved() {
        openAccount();
        // An empty entry must produce both the field error and a toast.
        assertEquals("Required.", saveLicense("").getError().toString());
        assertEquals("License number required", ShadowToast.getTextOfLatestToast());
        assertEquals("none", TestSupport.read("North/Driver/" + uid + "/licenseNo", String.class));
    }

    @Test
    public void aboutButtonOpensAbout() {
        openAccount();
        profile.getView().findViewById(R.id.about_button).performClick();
        TestSupport.idle();
        // The About dialog is added to profile's child fragment manager under the tag
        // "AboutFragment".
        AboutFragment about = (AboutFragment) profile.getChildFragmentManager().findFragmentByTag("AboutFragment");
        assertTrue(about.getDialog().isShowing());
    }
}
