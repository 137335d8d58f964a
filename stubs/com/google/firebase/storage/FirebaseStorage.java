// Stand-in for Firebase Storage (a server; its SDK is not served): keeps each bucket's objects in memory.
package com.google.firebase.storage;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    private final Map<String, Map<String, byte[]>> buckets = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /**
     * @return the root of the bucket that a "gs://bucket" URL names.
     */
    public StorageReference getReferenceFromUrl(String url) {
        String bucket = Uri.parse(url).getAuthority();
        if (!buckets.containsKey(bucket)) {
            buckets.put(bucket, new HashMap<String, byte[]>());
        }
        return new StorageReference(buckets.get(bucket), "");
    }
}
