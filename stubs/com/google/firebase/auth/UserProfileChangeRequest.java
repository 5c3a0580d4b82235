// Stand-in for Firebase Authentication: the profile fields to change on a user.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    final String displayName;
    /**
     * Only the display name is supported here; the public builder can also set a photo URI.
     */
    final boolean displayNameSet;

    private UserProfileChangeRequest(String displayName, boolean displayNameSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
    }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, displayNameSet);
        }
    }
}
