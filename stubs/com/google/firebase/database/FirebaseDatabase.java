// Stand-in for the Firebase Realtime Database client: an in-memory tree that lives as long as the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the whole tree. Inside the tree a node is null (empty), a String, Long, Double or Boolean,
 * or a HashMap of child name to node; empty maps never stay in the tree.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object rootNode;
    private final ArrayList<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Writes every value at its path (a null value removes the node), then sends a fresh snapshot
     * to each value listener whose path is at, above or below one of the written paths.
     */
    synchronized void write(Map<String, Object> valuesByPath) {
        LinkedHashMap<String, Object> nodes = new LinkedHashMap<>();
        // Everything is converted first, so an unsupported value leaves the tree untouched.
        for (Map.Entry<String, Object> entry : valuesByPath.entrySet()) {
            nodes.put(normalize(entry.getKey()), toNode(entry.getValue()));
        }
        for (Map.Entry<String, Object> entry : nodes.entrySet()) {
            rootNode = withValueAt(rootNode, split(entry.getKey()), 0, entry.getValue());
        }
        // Every related listener hears of a write here, even one that leaves its data unchanged;
        // the real client raises a value event only when the data changes.
        for (Registration registration : registrations) {
            for (String path : nodes.keySet()) {
                if (isRelated(registration.path, path)) {
                    deliver(registration.path, registration.listener, registration);
                    break;
                }
            }
        }
    }

    synchronized void addValueListener(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(path, listener, registration);
    }

    synchronized void addSingleValueListener(String path, ValueEventListener listener) {
        deliver(path, listener, null);
    }

    synchronized void removeValueListener(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.path.equals(path) && registration.listener == listener) {
                registrations.remove(i);
            }
        }
    }

    /**
     * Takes the snapshot now and hands it to the listener later, on the main thread, unless its
     * registration (null for a single read) has been removed by then.
     */
    private void deliver(String path, final ValueEventListener listener, final Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(copy(nodeAt(path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registration == null || isRegistered(registration)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    private Object nodeAt(String path) {
        Object node = rootNode;
        for (String key : split(path)) {
            if (!(node instanceof HashMap)) {
                return null;
            }
            node = ((HashMap<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns node with value put at keys[from..]; null when the result is empty. */
    @SuppressWarnings("unchecked")
    private static Object withValueAt(Object node, String[] keys, int from, Object value) {
        if (from == keys.length) {
            return value;
        }
        HashMap<String, Object> map;
        if (node instanceof HashMap) {
            map = (HashMap<String, Object>) node;
        } else {
            // A leaf on the way down is replaced by a map, as in the real database.
            map = new HashMap<>();
        }
        Object child = withValueAt(map.get(keys[from]), keys, from + 1, value);
        if (child == null) {
            map.remove(keys[from]);
        } else {
            map.put(keys[from], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean isRelated(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b)
                || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    // ---- paths ----

    static String normalize(String path) {
        return join("", path);
    }

    static String join(String parent, String child) {
        StringBuilder result = new StringBuilder(parent);
        for (String key : child.split("/")) {
            if (key.length() > 0) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(key);
            }
        }
        return result.toString();
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    // ---- values going in ----

    /** Turns what the app writes into what the database keeps and hands back. */
    static Object toNode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            // Whole numbers come back as Long, like in the real database.
            if (d == Math.rint(d) && Math.abs(d) < 9.0e18) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Map) {
            HashMap<String, Object> children = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(entry.getValue());
                if (child != null) {
                    // Non-string keys become strings here; the real client rejects them.
                    children.put(String.valueOf(entry.getKey()), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        // Plain objects and lists fail here; the real client stores lists by index and objects by
        // their public fields and getters.
        throw new IllegalArgumentException("Cannot store " + value.getClass().getName());
    }

    // ---- values going out ----

    static Object copy(Object node) {
        if (node instanceof HashMap) {
            HashMap<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((HashMap<?, ?>) node).entrySet()) {
                result.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return result;
        }
        return node;
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
