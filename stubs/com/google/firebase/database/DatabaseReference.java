// Stand-in for the Realtime Database's DatabaseReference (its SDK is not served): a path in the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.set(path, value, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    /**
     * Returns nothing in this stub, unlike Firebase, which returns the listener it was given.
     */
    public void addValueEventListener(ValueEventListener listener) {
        database.listen(listener, path);
    }

    /**
     * Returns nothing in this stub, unlike Firebase, which returns the listener.
     */
    public void addChildEventListener(ChildEventListener listener) {
        database.listen(listener, path);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }
}
