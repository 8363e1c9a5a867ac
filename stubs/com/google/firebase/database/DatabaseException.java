// Stand-in for Firebase's DatabaseException: the unchecked form of a DatabaseError.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
