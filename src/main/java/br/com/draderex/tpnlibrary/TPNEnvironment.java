/*
 * Holds the state, all in static fields, that native modules and the game activity share for the
 * whole process. Callers pass the activity's lifecycle, permission and activity-result callbacks
 * into the notify methods, which hand them to every registered listener in registration order.
 * Modules reach Lua by handing tasks to dispatchTask, which forwards them to the dispatcher set
 * last. setCurrentActivity must run before runOnUiThread is used, and setRuntimeTaskDispatcher
 * before any task is to reach Lua.
 */
package br.com.draderex.tpnlibrary;

import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.love2d.android.GameActivity;

/**
 * Where the native modules meet the game: the current game activity, the dispatcher of tasks to
 * the Lua runtime, and the listeners of the activity's lifecycle, permission and activity results.
 * Listeners are called on a copy of their list, so one may unregister itself while it is called.
 */
public class TPNEnvironment {
    /**
     * Replaced on each setCurrentActivity call; null until the first.
     */
    private static GameActivity activity;
    /**
     * While null, dispatchTask drops tasks without an error.
     */
    private static TPNRuntimeTaskDispatcher runtimeTaskDispatcher;
    private static final List<TPNLifecycleListener> lifecycleListeners = new ArrayList<>();
    private static final List<TPNPermissionListener> permissionListeners = new ArrayList<>();
    private static final List<TPNActivityResultListener> activityResultListeners = new ArrayList<>();
    /**
     * Counter behind the request codes that registerPermissionListeners hands out; it is never
     * reset, so codes are not reused within the process.
     */
    private static int lastPermissionRequestCode = 0;

    public static GameActivity getActivity() {
        return activity;
    }

    public static void setCurrentActivity(GameActivity currentActivity) {
        activity = currentActivity;
    }

    public static void setRuntimeTaskDispatcher(TPNRuntimeTaskDispatcher dispatcher) {
        runtimeTaskDispatcher = dispatcher;
    }

    /**
     * Sends the task to the Lua runtime, which runs it on its own thread.
     */
    public static void dispatchTask(TPNRuntimeTask task) {
        // A task sent before a dispatcher is set is lost, not kept for later.
        if (runtimeTaskDispatcher != null) {
            runtimeTaskDispatcher.send(task);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public static void registerLifecycleListeners(TPNLifecycleListener listener) {
        // The list allows duplicates: a listener added twice is called twice for each event.
        lifecycleListeners.add(listener);
    }

    public static void unregisterLifecycleListeners(TPNLifecycleListener listener) {
        // List.remove drops only the first entry that equals the listener.
        lifecycleListeners.remove(listener);
    }

    /**
     * @return the request code under which the listener's permission request is to be made.
     */
    public static int registerPermissionListeners(TPNPermissionListener listener) {
        permissionListeners.add(listener);
        // Pre-increment makes the first code 1, the second 2, and so on; the caller makes its
        // permission request under this code, so its listener can match the result.
        return ++lastPermissionRequestCode;
    }

    public static void unregisterPermissionListeners(TPNPermissionListener listener) {
        permissionListeners.remove(listener);
    }

    public static void registerActivityResultListeners(TPNActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public static void unregisterActivityResultListeners(TPNActivityResultListener listener) {
        activityResultListeners.remove(listener);
    }

    public static void notifyOnCreate() {
        for (TPNLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onCreate();
        }
    }

    public static void notifyOnStart() {
        for (TPNLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onStart();
        }
    }

    public static void notifyOnResume() {
        for (TPNLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onResume();
        }
    }

    public static void notifyOnPause() {
        for (TPNLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onPause();
        }
    }

    public static void notifyOnStop() {
        for (TPNLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onStop();
        }
    }

    public static void notifyOnDestroy() {
        for (TPNLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onDestroy();
        }
    }

    /**
     * Every permission listener gets every result, so each must ignore request codes other than
     * its own.
     */
    public static void notifyPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (TPNPermissionListener listener : new ArrayList<>(permissionListeners)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        // Likewise, each activity-result listener must check requestCode itself, as
        // GoogleAuthHelper does.
        for (TPNActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
