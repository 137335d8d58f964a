// Stand-in for the GeTui push SDK's PushManager (the push server is not rebuilt): it starts the
// app's push service and keeps the intent service that gets the messages.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<?> intentServiceClass;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<?> serviceClass) {
        intentServiceClass = serviceClass;
    }

    Class<?> getIntentServiceClass() {
        return intentServiceClass;
    }
}
