// Stand-in for IronSource's IntegrationHelper (an ad service, not rebuilt): logs whether the app
// holds the INTERNET permission that the SDK needs.
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        boolean granted = activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED;
        Log.i("IntegrationHelper", "INTERNET permission - " + (granted ? "VERIFIED" : "MISSING"));
    }
}
