/*
 * Registers a Lua module over Firebase Cloud Storage with init, save, load and delete. init has to
 * run first: it builds storageRef from the default app's bucket, and each other function resolves
 * its path as a child of that reference. Each operation starts an asynchronous task and returns no
 * values at once. Success and failure listeners report later through one of the luaCallback
 * overloads. These dispatch a runtime task that pushes the Lua callback proxy and calls it with a
 * success flag, plus either an error message or the loaded bytes.
 */
package plugin.firebase_storage;

import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaValueProxy;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {

    /**
     * Default storage instance, taken once in the constructor.
     */
    private FirebaseStorage storage;
    /**
     * Root reference of the bucket, assigned by init and used by save, load and delete.
     */
    private StorageReference storageRef;

    public LuaLoader() {
        storage = FirebaseStorage.getInstance();
    }

    /**
     * Shared failure path for all three operations: it calls the Lua callback with false and the
     * exception's localized message.
     */
    private class OnOperationFailureListener implements OnFailureListener {

        LuaValueProxy callback;

        OnOperationFailureListener(LuaValueProxy callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(@NonNull Exception exception) {
            luaCallback(callback, false, exception.getLocalizedMessage());
        }
    }

    /**
     * Success-only form: the callback receives just true.
     */
    private void luaCallback(final LuaValueProxy callback, final boolean success) {

        TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
            @Override
            public void executeUsing(TPNRuntime runtime) {
                LuaState L = runtime.getLuaState();

                // The proxy pushes the referenced Lua function onto the stack, so call invokes it
                // with the arguments pushed after it.
                callback.pushValue(L);

                L.pushBoolean(success);
                L.call(1, 0);
            }
        });
    }

    /**
     * Failure form: callback(success, error).
     */
    private void luaCallback(final LuaValueProxy callback, final boolean success,
                                        final String error) {

        TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
            @Override
            public void executeUsing(TPNRuntime runtime) {
                LuaState L = runtime.getLuaState();

                callback.pushValue(L);

                L.pushBoolean(success);
                L.pushString(error);
                L.call(2, 0);
            }
        });
    }

    /**
     * Load form: callback(success, bytes), with the bytes pushed as a Lua string.
     */
    private void luaCallback(final LuaValueProxy callback, final boolean success,
                             final byte[] value) {

        TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
            @Override
            public void executeUsing(TPNRuntime runtime) {
                LuaState L = runtime.getLuaState();

                callback.pushValue(L);

                L.pushBoolean(success);
                L.pushBytes(value);
                L.call(2, 0);
            }
        });
    }

    @Override
    public int invoke(LuaState L) {
        // register leaves the module table on the stack as the one return value.
        String libName = L.toString(1);
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new initFunction(),
                new saveFunction(),
                new loadFunction(),
                new deleteFunction()
        };
        L.register(libName, luaFunctions);

        return 1;
    }

    private class initFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            String storageBucket = FirebaseApp.getInstance().getOptions().getStorageBucket();
            storageRef = storage.getReferenceFromUrl("gs://" + storageBucket);
            return 0;
        }
    }

    private class saveFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "save";
        }

        @Override
        public int invoke(LuaState L) {

            String path            = L.checkString(1);
            byte[] value           = L.checkBytes(2);
            // The proxy keeps the callback reachable after this call returns, so the listeners can
            // use it later.
            final LuaValueProxy callback = L.getProxy(3);

            StorageReference childRef = storageRef.child(path);
            UploadTask uploadTask     = childRef.putBytes(value);

            // One of these listeners fires for the upload: true on success, or false plus a
            // message on failure.
            uploadTask.addOnFailureListener(new OnOperationFailureListener(callback))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            luaCallback(callback, true);
                        }
                    });
            return 0;
        }
    }

    private class loadFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load";
        }

        @Override
        public int invoke(LuaState L) {

            String path                  = L.checkString(1);
            final LuaValueProxy callback = L.getProxy(2);
            final StorageReference childRef = storageRef.child(path);

            // Works in two steps: the metadata is read first to learn the object's size, then
            // getBytes is called with that size as the maximum download length; for example, a
            // 2048-byte object is fetched with a 2048-byte limit.
            childRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {

                    long size = storageMetadata.getSizeBytes();

                    // A failure in either the metadata step or the download step reaches the Lua
                    // callback with false and the message.
                    childRef.getBytes(size).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            luaCallback(callback, true, bytes);
                        }
                    }).addOnFailureListener(new OnOperationFailureListener(callback));
                }
            }).addOnFailureListener(new OnOperationFailureListener(callback));

            return 0;
        }
    }

    private class deleteFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "delete";
        }

        @Override
        public int invoke(LuaState L) {

            String path          = L.checkString(1);
            final LuaValueProxy callback = L.getProxy(2);
            StorageReference childRef    = storageRef.child(path);

            // Delete reports only success or failure; no data is passed on success.
            childRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    luaCallback(callback, true);
                }
            }).addOnFailureListener(new OnOperationFailureListener(callback));
            return 0;
        }
    }
}
