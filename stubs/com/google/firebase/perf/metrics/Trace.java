// Stand-in for Firebase Performance Monitoring's Trace: started and stopped, its span logged.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startTime;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    public void stop() {
        Log.d("FirebasePerformance", "Trace " + name + ": " + (SystemClock.uptimeMillis() - startTime) + " ms");
    }
}
