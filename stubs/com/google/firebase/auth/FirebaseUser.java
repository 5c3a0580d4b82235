// Stand-in for Firebase Authentication: the signed-in user of the local sign-in service.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private String displayName;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    /** Users of this service never have a photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // Applied at once, unlike the real, network-bound call.
        synchronized (this) {
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
        }
        return Tasks.forResult(null);
    }
}
