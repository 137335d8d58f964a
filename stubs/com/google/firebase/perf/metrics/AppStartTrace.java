// Stand-in for Firebase Performance Monitoring's AppStartTrace: it logs the launcher's steps.
package com.google.firebase.perf.metrics;

import android.util.Log;

/**
 * Only logs each launcher step; Firebase's own class records app-start timings instead.
 */
public class AppStartTrace {
    private static void log(String step, String activity) {
        Log.d("FirebasePerformance", activity + " " + step);
    }

    public static void setLauncherActivityOnCreateTime(String activity) {
        log("onCreate", activity);
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        log("onStart", activity);
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        log("onResume", activity);
    }
}
