// Stand-in for Firebase Storage's StorageReference (its SDK is not served): an object's path in a bucket held in memory.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

/**
 * Objects live in a shared in-memory map with no network, so a write or delete takes effect before
 * the call returns.
 */
public class StorageReference {
    private static final String NOT_FOUND = "Object does not exist at location.";
    private final Map<String, byte[]> objects;
    private final String path;

    StorageReference(Map<String, byte[]> objects, String path) {
        this.objects = objects;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(objects, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public UploadTask putBytes(byte[] bytes) {
        objects.put(path, bytes.clone());
        return new UploadTask(complete(new UploadTask.TaskSnapshot(), null));
    }

    public Task<StorageMetadata> getMetadata() {
        byte[] bytes = objects.get(path);
        return complete(bytes == null ? null : new StorageMetadata(bytes.length), bytes == null ? NOT_FOUND : null);
    }

    public Task<byte[]> getBytes(long maxSize) {
        byte[] bytes = objects.get(path);
        if (bytes == null) {
            return complete(null, NOT_FOUND);
        }
        return complete(bytes.clone(), bytes.length > maxSize ? "Object is larger than the maximum download size." : null);
    }

    public Task<Void> delete() {
        return complete(null, objects.remove(path) == null ? NOT_FOUND : null);
    }

    /**
     * @return a task that completes on the main thread: with the result, or failing with the error
     * when there is one.
     */
    private static <T> Task<T> complete(final T result, final String error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    source.setResult(result);
                } else {
                    // Failures are plain Exceptions here, not Firebase's StorageException with an
                    // error code.
                    source.setException(new Exception(error));
                }
            }
        });
        return source.getTask();
    }
}
