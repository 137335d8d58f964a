// Stand-in for the Realtime Database's ValueEventListener (its SDK is not served): gets a path's value.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
