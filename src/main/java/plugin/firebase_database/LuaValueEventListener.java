/*
 * Forwards value events of one database reference to a Lua callback, attaching in the constructor
 * and detaching in removeEventListener. The first callback argument tells the two outcomes apart:
 * true with the snapshot value on each change, or false with the error message on cancellation.
 */
package plugin.firebase_database;

import br.com.draderex.tpnlibrary.LuaTools;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.naef.jnlua.LuaValueProxy;

class LuaValueEventListener implements ValueEventListener, LuaEventListener {
    private LuaValueProxy callback;
    private DatabaseReference reference;

    LuaValueEventListener(DatabaseReference reference, LuaValueProxy callback) {
        this.reference = reference;
        this.callback = callback;
        reference.addValueEventListener(this);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        LuaTools.dispatchInvokeCallbackTask(callback, false, databaseError.getMessage());
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The whole value at the reference is passed each time it changes, not just the part that
        // changed.
        LuaTools.dispatchInvokeCallbackTask(callback, true, dataSnapshot.getValue());
    }

    @Override
    public void removeEventListener() {
        reference.removeEventListener(this);
    }
}
