// Stand-in for the Firebase Realtime Database client: a copy of one node, taken when it was delivered.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    /** null, String, Long, Double, Boolean or HashMap; a new copy on every call. */
    public Object getValue() {
        return FirebaseDatabase.copy(node);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }
}
