// Stand-in for Firebase's DatabaseError. The in-memory database never fails, so nothing makes one;
// listeners still take it in onCancelled and completion callbacks.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
