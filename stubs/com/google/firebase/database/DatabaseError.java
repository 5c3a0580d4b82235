// Stand-in for the Firebase Realtime Database client: the reason a listener was cancelled.
package com.google.firebase.database;

/** The in-memory tree never cancels a listener, so no instance is ever made. */
public class DatabaseError {

    private DatabaseError() {
    }
}
