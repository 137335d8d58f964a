/*
 * Registers a Lua module for reading and writing a Firebase Realtime Database. Paths arrive as Lua
 * arrays of strings, which getPathFromLua and getReference turn into a child reference under the
 * database root. A watch creates a child or value listener that attaches itself, stores it in
 * eventListeners under a random UUID and returns that id, so that removeWatch can detach it later.
 * Writes return no values and report completion through a Lua callback.
 */
package plugin.firebase_database;

import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.JF;
import br.com.draderex.tpnlibrary.LuaTools;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaValueProxy;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class LuaLoader implements JavaFunction {
    private FirebaseDatabase database;
    /**
     * Maps each watch id handed to Lua to its live listener; an entry exists from the moment the
     * watch is added until removeWatch takes it out.
     */
    private HashMap<String, LuaEventListener> eventListeners = new HashMap<>();

    private int addChildWatch(LuaState L) {
        LuaEventListener eventListener = createEventListener(L, true);
        return saveEventListener(L, eventListener);
    }

    private int addValueWatch(LuaState L) {
        LuaEventListener eventListener = createEventListener(L, false);
        return saveEventListener(L, eventListener);
    }

    // childEvents: true listens to child events, false to value changes
    @NonNull
    private LuaEventListener createEventListener(LuaState L, boolean childEvents) {
        // setTop(2) drops extra arguments or pads missing ones with nil, so the path is always at
        // index 1 and the callback at index 2.
        L.setTop(2);
        List<String> path = getPathFromLua(L, 1);
        DatabaseReference ref = getReference(path);
        LuaValueProxy callback = L.getProxy(2);
        return childEvents ? new LuaChildEventListener(ref, callback) : new LuaValueEventListener(ref, callback);
    }

    private List<String> getPathFromLua(LuaState L, int idx) {
        // Only positions 1 to n are read, so a table such as {"users", "42"} gives the path
        // [users, 42], and an empty table gives an empty path.
        int n = L.tableSize(idx);
        // A normalized index keeps pointing at the path table while each element is pushed and
        // then popped inside the loop.
        idx = LuaTools.normalizeIndex(L, idx);
        List<String> path = new ArrayList<>();
        for (int i = 1; i <= n; ++i) {
            L.rawGet(idx, i);
            String key = L.checkString(-1);
            L.pop(1);
            path.add(key);
        }
        return path;
    }

    private DatabaseReference getReference(List<String> path) {
        // Each key descends one level from the root; [users, 42] yields root/users/42, and an
        // empty path writes or watches the root itself.
        DatabaseReference ref = database.getReference();

        for (String key: path) {
            ref = ref.child(key);
        }
        return ref;
    }

    private int pushAndWriteValue(LuaState L) {
        L.setTop(3);
        List<String> path = getPathFromLua(L, 1);
        Object value = L.checkJavaObject(2, Object.class);
        final LuaValueProxy callback = L.getProxy(3);

        // push() creates a child with a new generated key under the path, and that key is what the
        // callback receives first.
        final DatabaseReference ref = getReference(path).push();
        ref.setValue(value, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // A null error means success, so the callback gets the new key and nil; on failure
                // it gets the key and the error message.
                String errorMsg = databaseError != null ? databaseError.getMessage() : null;
                LuaTools.dispatchInvokeCallbackTask(callback, ref.getKey(), errorMsg);
            }
        });

        return 0;
    }

    private int removeWatch(LuaState L) {
        String watchId = L.checkString(1);
        // An unknown or already removed id returns null from the map, so removing a watch twice
        // does nothing the second time.
        LuaEventListener eventListener = eventListeners.remove(watchId);
        if (eventListener != null)
            eventListener.removeEventListener();
        return 0;
    }

    private int saveEventListener(LuaState L, LuaEventListener eventListener) {
        // The listener was already attached in its constructor; the random id only lets Lua name
        // it later for removal.
        String watchId = UUID.randomUUID().toString();
        eventListeners.put(watchId, eventListener);
        L.pushString(watchId);
        return 1;
    }

    private int writeValue(LuaState L) {
        L.setTop(3);
        List<String> path = getPathFromLua(L, 1);
        Object value = L.checkJavaObject(2, Object.class);
        final LuaValueProxy callback = L.getProxy(3);

        DatabaseReference ref = getReference(path);
        ref.setValue(value, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                String errorMsg = databaseError != null ? databaseError.getMessage() : null;
                // The callback receives a single argument: nil on success, otherwise the error
                // message.
                LuaTools.dispatchInvokeCallbackTask(callback, errorMsg);
            }
        });

        return 0;
    }

    @Override
    public int invoke(LuaState L) {
        // The database instance is fetched when the module loads and used by every later path
        // lookup in getReference.
        database = FirebaseDatabase.getInstance();

        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new JF( "addValueWatch", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return addValueWatch(L);
                    }
                }),
                new JF( "addChildWatch", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return addChildWatch(L);
                    }
                }),
                new JF( "removeWatch", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return removeWatch(L);
                    }
                }),
                new JF( "writeValue", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return writeValue(L);
                    }
                }),
                new JF("pushAndWriteValue", new JavaFunction() {
                    @Override
                    public int invoke(LuaState L) {
                        return pushAndWriteValue(L);
                    }
                })
        };

        String libName = L.checkString(1);
        L.register(libName, luaFunctions);
        return 1;
    }
}
