// Stand-in for the Firebase Realtime Database client: a reference is a path into the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private static int pushCount;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Any key passes here; the real client rejects '.', '#', '$', '[' and ']'.
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /** The last part of the path, or null for the root. */
    public String getKey() {
        return FirebaseDatabase.lastKey(path);
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> write = new HashMap<>();
        write.put(path, value);
        database.write(write);
        return Tasks.forResult(null);
    }

    /** Each key is a path below this reference, e.g. "posts/user-posts/000042/uid". */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> write = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            write.put(FirebaseDatabase.join(path, entry.getKey()), entry.getValue());
        }
        database.write(write);
        return Tasks.forResult(null);
    }

    /** The listener gets the current data now (posted) and again after each related write. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addSingleValueListener(path, listener);
    }

    /** The listener hears nothing more, not even data already on its way. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeValueListener(path, listener);
    }

    /** Everything is local already, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** The time, then a counter, both zero-padded, so later keys sort after earlier ones. */
    private static synchronized String nextPushKey() {
        // Digits only, unlike the real client's 20-character keys.
        return String.format("%013d%06d", System.currentTimeMillis(), pushCount++);
    }
}
