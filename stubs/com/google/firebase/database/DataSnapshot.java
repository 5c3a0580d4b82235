// Stand-in for the Firebase Realtime Database client: a copy of one node, taken when it was delivered.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** null, String, Long, Double, Boolean, HashMap or ArrayList; a new copy on every call. */
    public Object getValue() {
        return FirebaseDatabase.toValue(node);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public String getKey() {
        return key;
    }
}
