package br.com.draderex.tpnlibrary;

/**
 * Gets the game activity's lifecycle events.
 */
public interface TPNLifecycleListener {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
