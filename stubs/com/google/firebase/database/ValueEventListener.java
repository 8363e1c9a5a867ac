// Stand-in for Firebase's ValueEventListener: receives a location's or query's whole snapshot,
// first when registered and then after every change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
