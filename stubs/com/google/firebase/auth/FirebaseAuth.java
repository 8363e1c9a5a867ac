// Stand-in for Firebase Auth: the accounts made (one an email) and the signed-in user, held in memory.
// There is no server: they live as long as the Application, and getInstance() starts afresh, with
// no accounts and nobody signed in, for a new Application (each Robolectric test gets its own).
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Application app;
    private final Set<String> emails = new HashSet<>(); // one account an email; no sign-in screen asks for passwords
    private FirebaseUser currentUser;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.app != current) instance = new FirebaseAuth(current);
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Makes the account and signs its new user in; the Task fails with a readable message instead. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!email.contains("@"))
            return Tasks.forException(new Exception("The email address is not well formed."));
        if (password.length() < 6)
            return Tasks.forException(new Exception("The password must be at least 6 characters long."));
        if (emails.contains(email))
            return Tasks.forException(new Exception("Another account already uses this email address."));
        emails.add(email);
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
