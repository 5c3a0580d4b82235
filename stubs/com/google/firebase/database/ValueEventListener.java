// Stand-in for the Firebase Realtime Database client: the callback that receives node snapshots.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
