// Stand-in for Vungle's VunglePub (an ad service, not rebuilt): init fetches an ad, playable once
// fetched; a play starts it and ends it as a full view. Listeners are called on the main thread,
// posted, as SDKs do.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VunglePub {
    private static final String TAG = "VunglePub";
    private static final VunglePub instance = new VunglePub();
    private EventListener[] eventListeners = {};
    private boolean adPlayable;

    public static VunglePub getInstance() {
        return instance;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void init(Context context, String appId) {
        Log.i(TAG, "init " + appId + " for " + context.getPackageName());
        adPlayable = false;
        post(new Runnable() {
            @Override
            public void run() {
                adPlayable = true;
                for (EventListener listener : eventListeners) {
                    listener.onAdPlayableChanged(true);
                }
            }
        });
    }

    public void setEventListeners(EventListener... listeners) {
        eventListeners = listeners;
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void playAd() {
        playAd(new AdConfig());
    }

    public void playAd(AdConfig config) {
        Log.i(TAG, config.incentivized ? "playing an incentivized ad" : "playing an ad");
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : eventListeners) {
                    listener.onAdStart();
                    listener.onAdEnd(true, false);
                }
            }
        });
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }
}
