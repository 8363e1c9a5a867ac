// Stand-in for Firebase's DatabaseReference: a path in the in-memory database, where values are
// written (applied at once) and removed; completion is reported later on the main looper.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null, 0);
    }

    /** Accepts a single key or a path "a/b". */
    public DatabaseReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(key);
        }
        return new DatabaseReference(db, p.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        db.write(this, value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(this, value, listener);
    }

    public void removeValue(CompletionListener listener) {
        db.write(this, null, listener);
    }
}
