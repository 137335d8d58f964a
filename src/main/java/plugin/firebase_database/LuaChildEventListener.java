/*
 * Forwards child events of one database reference to a Lua callback. The constructor attaches the
 * listener immediately, so events can arrive as soon as the object exists, and removeEventListener
 * detaches it from the same reference. Every event goes through LuaTools with an event name first:
 * "added", "changed" or "moved" with key, value and previous sibling key, "removed" with key and
 * value, and "cancelled" with the error message.
 */
package plugin.firebase_database;

import br.com.draderex.tpnlibrary.LuaTools;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.naef.jnlua.LuaValueProxy;

class LuaChildEventListener implements ChildEventListener, LuaEventListener {
    private LuaValueProxy callback;
    DatabaseReference reference;

    LuaChildEventListener(DatabaseReference reference, LuaValueProxy callback) {
        this.reference = reference;
        this.callback = callback;
        // Registration happens last, after both fields are set, so any event delivered to this
        // listener finds its callback in place.
        reference.addChildEventListener(this);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        LuaTools.dispatchInvokeCallbackTask(callback, "cancelled", databaseError.getMessage());
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
        // previousChildKey is null when the child is first in order, so Lua receives nil in that
        // position.
        LuaTools.dispatchInvokeCallbackTask(callback, "added", dataSnapshot.getKey(), dataSnapshot.getValue(), previousChildKey);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
        LuaTools.dispatchInvokeCallbackTask(callback, "changed", dataSnapshot.getKey(), dataSnapshot.getValue(), previousChildKey);
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
        LuaTools.dispatchInvokeCallbackTask(callback, "moved", dataSnapshot.getKey(), dataSnapshot.getValue(), previousChildKey);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        LuaTools.dispatchInvokeCallbackTask(callback, "removed", dataSnapshot.getKey(), dataSnapshot.getValue());
    }

    @Override
    public void removeEventListener() {
        reference.removeEventListener(this);
    }
}
