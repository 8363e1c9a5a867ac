package com.renvibex.akshitsehgal.bustracker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.appcompat.R;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.UUID;

/** Shared steps of the tests: a signed-in user, the database, and running the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs everything posted to the main looper, as Android would between user actions. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The map of the SupportMapFragment with that id (or container id) in the activity, or in the
     * screen shown in its fragment_container.
     */
    public static GoogleMap map(FragmentActivity activity, int id) {
        final GoogleMap[] map = new GoogleMap[1];
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.findFragmentById(id) == null)
            manager = manager.findFragmentById(com.renvibex.akshitsehgal.bustracker.R.id.fragment_container)
                    .getChildFragmentManager();
        ((SupportMapFragment) manager.findFragmentById(id)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** The title of the dialog shown last (the app's dialogs are support AlertDialogs). */
    public static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * Saves the activity's state and ends it, forgets owner's static field as a killed process
     * does (none when owner is null), then starts the activity again from that state.
     */
    public static <T extends Activity> T restoreAfterProcessDeath(ActivityController<T> controller,
            Class<?> owner, String staticField) throws ReflectiveOperationException {
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        if (owner != null) {
            Field field = owner.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        }
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) controller.get().getClass();
        T activity = Robolectric.buildActivity(type).setup(state).get();
        idle();
        return activity;
    }

    /** Makes an account and signs it in with the display name "branch#type". */
    public static FirebaseUser signIn(String displayName) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(
                UUID.randomUUID() + "@example.com", "secret123");
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(displayName).build());
        idle();
        return user;
    }

    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** The value stored at path, read once as the app reads it. */
    public static <T> T read(String path, final Class<T> type) {
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                out[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return type.cast(out[0]);
    }
}
