// Stand-in for Firebase's Query: a location, optionally ordered by a child's value, filtered by
// equalTo and cut by limitToFirst. Listeners are added to and removed from an equal query.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path; // "a/b/c", "" for the root
    private final String orderBy;
    private final String equalTo;
    private final int limit; // 0: no limit

    Query(FirebaseDatabase db, String path, String orderBy, String equalTo, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    /**
     * A second ordering call simply replaces the first here, unlike Firebase, which throws when
     * orderBy methods are combined.
     */
    public Query orderByChild(String child) {
        return new Query(db, path, child, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, limit);
    }

    /**
     * A count of zero or less is kept as given and gives no limit, since select only cuts when the
     * limit is above 0, whereas Firebase's limitToFirst throws IllegalArgumentException for a
     * count that is not positive.
     */
    public Query limitToFirst(int count) {
        return new Query(db, path, orderBy, equalTo, count);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /**
     * The flag is ignored, whereas Firebase keeps a kept-synced location's data fresh in its local
     * cache even with no listener attached.
     */
    public void keepSynced(boolean keepSynced) {
        // Everything is held in memory already.
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, true, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener, true);
    }

    /** What this query sees of its location's node: the node itself, or the chosen children in order. */
    Object select(Object node) {
        if (orderBy == null && equalTo == null && limit == 0) return node;
        List<Map.Entry<String, Object>> kids = new ArrayList<>(FirebaseDatabase.children(node).entrySet());
        if (orderBy != null) kids.sort((a, b) -> {
            int c = compareValues(FirebaseDatabase.at(a.getValue(), orderBy), FirebaseDatabase.at(b.getValue(), orderBy));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kids) {
            if (equalTo != null && !equalTo.equals(FirebaseDatabase.at(e.getValue(), orderBy))) continue;
            if (limit > 0 && out.size() == limit) break;
            out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    // Firebase's value order: absent, false, true, numbers, strings, then objects.
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Query)) return false;
        Query q = (Query) o;
        return db == q.db && path.equals(q.path) && Objects.equals(orderBy, q.orderBy)
                && Objects.equals(equalTo, q.equalTo) && limit == q.limit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, orderBy, equalTo, limit);
    }
}
