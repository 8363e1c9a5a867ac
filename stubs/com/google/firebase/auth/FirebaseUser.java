// Stand-in for Firebase Auth's user: uid, email and the display name set by a profile update.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private volatile String displayName; // null until a profile update sets it

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Tasks.forResult(null);
    }
}
