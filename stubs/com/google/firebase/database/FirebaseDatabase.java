// Stand-in for the Firebase Realtime Database (a server; its SDK is not served): an in-memory tree, listeners called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    /**
     * A value, or a TreeMap of keys to children, never empty. Writes copy the maps they change.
     */
    private Object root;
    private final Map<Object, List<String>> listeners = new LinkedHashMap<>();
    private long lastPushStamp;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * @return a key that sorts after those made before: a time in microseconds, in hex.
     */
    String pushKey() {
        lastPushStamp = Math.max(System.currentTimeMillis() * 1000, lastPushStamp + 1);
        return String.format("%016x", lastPushStamp);
    }

    void listen(Object listener, List<String> path) {
        listeners.put(listener, path);
        deliver(listener, path, null, get(root, path));
    }

    void unlisten(Object listener) {
        listeners.remove(listener);
    }

    void set(List<String> path, Object value, Runnable done) {
        Object old = root;
        root = put(root, path, 0, stored(value));
        for (Map.Entry<Object, List<String>> watch : new ArrayList<>(listeners.entrySet())) {
            Object before = get(old, watch.getValue());
            Object after = get(root, watch.getValue());
            if (!Objects.equals(before, after)) {
                deliver(watch.getKey(), watch.getValue(), before, after);
            }
        }
        new Handler(Looper.getMainLooper()).post(done);
    }

    /**
     * On the main thread, unless removed by then, a value listener gets the new value and a child
     * listener the children added, changed and removed.
     */
    private void deliver(final Object listener, final List<String> path, final Object before, final Object after) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.containsKey(listener)) {
                    return;
                }
                if (listener instanceof ValueEventListener) {
                    ((ValueEventListener) listener).onDataChange(new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), after));
                    return;
                }
                ChildEventListener childListener = (ChildEventListener) listener;
                Map<String, Object> old = children(before);
                Map<String, Object> now = children(after);
                String previousKey = null;
                for (Map.Entry<String, Object> child : now.entrySet()) {
                    DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    if (!old.containsKey(child.getKey())) {
                        childListener.onChildAdded(snapshot, previousKey);
                    } else if (!old.get(child.getKey()).equals(child.getValue())) {
                        childListener.onChildChanged(snapshot, previousKey);
                    }
                    previousKey = child.getKey();
                }
                for (Map.Entry<String, Object> child : old.entrySet()) {
                    if (!now.containsKey(child.getKey())) {
                        childListener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                    }
                }
            }
        });
    }

    private static TreeMap<String, Object> children(Object node) {
        return node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = children(node).get(key);
        }
        return node;
    }

    /**
     * @return a copy of the tree with the value at the path; parents left empty go.
     */
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> children = children(node);
        String key = path.get(depth);
        Object child = put(children.get(key), path, depth + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /**
     * @return the value as the server keeps it: whole numbers as Long, a Map as its children.
     */
    private static Object stored(Object value) {
        if (value instanceof Double && (Double) value % 1 == 0) {
            return ((Double) value).longValue();
        }
        if (value instanceof Map) {
            Object node = null;
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                node = put(node, Collections.singletonList(String.valueOf(child.getKey())), 0, stored(child.getValue()));
            }
            return node;
        }
        return value;
    }
}
