// Stand-in for Firebase's DataSnapshot: an immutable copy of one location's value (or a query's
// children, in query order), read back as plain values or mapped onto a model class.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value; // a tree node: ordered Map, String, Boolean, Long, Double or null

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The plain value: Map, List (for keys 0, 1, ...), String, Long, Double, Boolean or null. */
    public Object getValue() {
        return FirebaseDatabase.plain(value);
    }

    public <T> T getValue(Class<T> type) {
        return FirebaseDatabase.MAPPER.convertValue(getValue(), type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(value).entrySet())
            children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        return children;
    }
}
