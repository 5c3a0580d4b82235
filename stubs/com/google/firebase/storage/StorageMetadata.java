// Stand-in for Firebase Storage: what the server tells about one object.
package com.google.firebase.storage;

public class StorageMetadata {

    private final long creationTimeMillis;

    StorageMetadata(long creationTimeMillis) {
        this.creationTimeMillis = creationTimeMillis;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }
}
