// Stand-in for the Firebase Realtime Database: a small working database held in memory. Values
// form a tree of maps (String keys) with String, Boolean, Long and Double leaves; model objects are
// mapped to and from it by their fields (Jackson). Writes apply at once; value and child listeners
// at, under or above a written path hear of the change later on the main looper, as the real
// client delivers its callbacks. There is no server: the data lives as long as the Application,
// and getInstance() starts a fresh, empty database for a new Application (so each Robolectric
// test, which gets its own Application, starts empty).
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Maps models by their fields of any visibility, as the app's models keep them. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Firebase's key order: keys that are 32-bit integers first, by number, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final Application app;
    private final Object lock = new Object();
    private Object root; // never changed in place: a write copies the maps along its path
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean child;
        volatile boolean live = true;
        Object last; // what the listener was last told of

        Registration(Query query, Object listener, boolean child) {
            this.query = query;
            this.listener = listener;
            this.child = child;
        }
    }

    private FirebaseDatabase(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.app != current) instance = new FirebaseDatabase(current);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    void write(DatabaseReference ref, Object value, DatabaseReference.CompletionListener listener) {
        Object tree = value == null ? null : toTree(MAPPER.valueToTree(value));
        synchronized (lock) {
            root = with(root, keys(ref.path), 0, tree);
            for (Registration r : registrations) {
                String p = r.query.path;
                if (!(p.isEmpty() || ref.path.isEmpty() || p.equals(ref.path)
                        || p.startsWith(ref.path + "/") || ref.path.startsWith(p + "/"))) continue;
                Object now = r.query.select(at(root, p));
                if (r.child) post(r, childEvents(r, now));
                else if (!Objects.equals(r.last, now)) post(r, valueEvent(r, now));
                r.last = now;
            }
            if (listener != null) post(null, Collections.singletonList(() -> listener.onComplete(null, ref)));
        }
    }

    void listen(Query query, Object listener, boolean child, boolean once) {
        synchronized (lock) {
            Registration r = new Registration(query, listener, child);
            Object now = query.select(at(root, query.path));
            post(r, child ? childEvents(r, now) : valueEvent(r, now));
            r.last = now;
            if (!once) registrations.add(r);
        }
    }

    void unlisten(Query query, Object listener, boolean child) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.child == child && r.query.equals(query)) {
                    r.live = false;
                    it.remove();
                }
            }
        }
    }

    private static List<Runnable> valueEvent(Registration r, Object now) {
        DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), now);
        return Collections.singletonList(() -> ((ValueEventListener) r.listener).onDataChange(snapshot));
    }

    /** Child events that turn r.last's children into now's, each with the key before it. */
    private static List<Runnable> childEvents(Registration r, Object now) {
        ChildEventListener l = (ChildEventListener) r.listener;
        DatabaseReference ref = r.query.getRef();
        Map<String, Object> before = children(r.last), after = children(now);
        List<Runnable> events = new ArrayList<>();
        List<String> order = new ArrayList<>(); // the listener's view of the keys, kept in step
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (after.containsKey(e.getKey())) {
                order.add(e.getKey());
            } else {
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(() -> l.onChildRemoved(s));
            }
        }
        int i = 0;
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            String key = e.getKey(), prev = previous;
            DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
            int was = order.indexOf(key);
            if (was < 0) {
                order.add(i, key);
                events.add(() -> l.onChildAdded(s, prev));
            } else {
                if (!e.getValue().equals(before.get(key))) events.add(() -> l.onChildChanged(s, prev));
                if (was != i) {
                    order.add(i, order.remove(was));
                    events.add(() -> l.onChildMoved(s, prev));
                }
            }
            previous = key;
            i++;
        }
        return events;
    }

    /** Posts the events to the main looper; they reach the listener only while it is registered. */
    private static void post(Registration r, List<Runnable> events) {
        if (events.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable event : events) if (r == null || r.live) event.run();
        });
    }

    // ---- the tree ----

    static Integer intKey(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static Object at(Object node, String path) {
        for (String key : keys(path)) node = children(node).get(key);
        return node;
    }

    /** A copy of node with value at keys[i..]; empty maps are dropped. */
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = with(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) copy.remove(keys[i]);
        else copy.put(keys[i], child);
        return copy.isEmpty() ? null : copy;
    }

    /** Jackson's tree to ours: objects and arrays become key-ordered maps, whole numbers Long. */
    private static Object toTree(JsonNode n) {
        if (n.isContainerNode()) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            Iterator<String> names = n.isArray() ? null : n.fieldNames();
            for (int i = 0; i < n.size(); i++) {
                String key = n.isArray() ? String.valueOf(i) : names.next();
                Object child = toTree(n.isArray() ? n.get(i) : n.get(key));
                if (child != null) map.put(key, child);
            }
            return map.isEmpty() ? null : map;
        }
        if (n.isTextual()) return n.textValue();
        if (n.isBoolean()) return n.booleanValue();
        if (n.isNumber()) {
            double d = n.doubleValue();
            return n.isIntegralNumber() || d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) n.longValue() : (Object) d;
        }
        return null;
    }

    /** A node as a plain value; a map keyed 0, 1, ... (mostly filled) reads back as a List. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = children(node);
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(intKey(e.getKey()), plain(e.getValue()));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }
}
