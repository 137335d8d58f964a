package br.com.draderex.love;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.draderex.tpnlibrary.LuaTools;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.love2d.android.GameActivity;

/**
 * Hosts the Lua game and bridges Android lifecycle calls, launch intents and permission or
 * activity results to TPNEnvironment. It shows a splash image until Lua calls _removeSplash.
 */
public class LoveActivity extends GameActivity {
    /**
     * Provides communication between the Lua and the native side of this
     * Application
     */
    private LuaTPNRuntimeDispatcher luaRuntimeDispatcher = new LuaTPNRuntimeDispatcher();
    private ImageView customSplash;
    private BroadcastReceiver receiver;
    private Trace startupTrace;

    /**
     * Creates a map of event notification for a Lua runtime event listener.
     *
     * @param type type of the event.
     * @return a map.
     */
    private Map<Object, Object> createNotificationEvent(String type) {
        // handleIntent may add a "custom" map to this event before dispatching it.
        HashMap<Object, Object> event = new HashMap<>();
        event.put("name", "notification");
        event.put("type", type);
        return event;
    }

    /**
     * Creates the custom splash.
     */
    private void createSplash() {
        customSplash = new ImageView(this);
        customSplash.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        customSplash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        customSplash.setImageResource(R.drawable.splash_screen);
        // Added on top of mLayout, so this needs super.onCreate to have built mLayout first.
        mLayout.addView(customSplash);
    }

    /**
     * Creates a map of system event for a Lua runtime event listener.
     *
     * @param type type of the event.
     * @return a map.
     */
    private Map<Object, Object> createSystemEvent(String type) {
        HashMap<Object, Object> event = new HashMap<>();
        event.put("name", "system");
        event.put("type", type);
        return event;
    }

    /**
     * Make sure that the default firebase app has been initialized.
     *
     * @param context Application context.
     */
    private void ensureDefaultFirebaseApp(Context context) {
        // Runs before initializeFirebaseAuthenticator, so the default app is already counted
        // there.
        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);
        if (firebaseApps.isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
    }

    /**
     * Forces this current activity to change to the specified orientation.
     */
    private void forceOrientation() {
        int orientation = getResources().getInteger(br.com.draderex.love.R.integer.screen_orientation);

        // Requests an orientation only when it differs from the current one, so a matching request
        // is not repeated on every create.
        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }

        // USER_LANDSCAPE exists only from API 18, so older devices fall back to plain LANDSCAPE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Initializes Fabric.
     */
    private void initializeFabric() {
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .build());
    }

    /**
     * Initialize Firebase authentication servers.
     *
     * @param context Application context.
     */
    private void initializeFirebaseAuthenticator(Context context) {
        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);
        int firebaseAppCount = firebaseApps.size();
        // FirebaseApp.initializeApp throws IllegalStateException on a name that is already in use.
        // On the first create there is 1 app (the default), and both named apps are added, giving
        // 3. A recreated activity sees 3 and skips this block.
        if (firebaseAppCount < 2) {
            // Set options for Firebase Development Authentication Server.
            FirebaseOptions developmentAuthOptions = new FirebaseOptions.Builder()
                    .setApplicationId("YOUR_DEV_FIREBASE_APP_ID")
                    .setApiKey("YOUR_DEV_FIREBASE_API_KEY")
                    .build();
            FirebaseApp.initializeApp(context, developmentAuthOptions, "devAuthServer");

            // Set options for Firebase Production Authentication Server.
            FirebaseOptions productionAuthOptions = new FirebaseOptions.Builder()
                    .setApplicationId("YOUR_PROD_FIREBASE_APP_ID")
                    .setApiKey("YOUR_PROD_FIREBASE_API_KEY")
                    .build();
            FirebaseApp.initializeApp(context, productionAuthOptions, "prodAuthServer");
        }
    }

    /**
     * Sets up Firebase Performance Monitoring.
     * <p>
     * This function will check the value from a remote configuration parameter to see
     * if Firebase Performance Monitoring needs to be disabled.
     */
    private void initializeFirebasePerformanceMonitoring() {
        // Access value from remote config file.
        FirebaseRemoteConfigValue firebaseRemoteConfigValue = FirebaseRemoteConfig.getInstance()
                .getValue("DisableFirebasePerformanceMonitoring");
        FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
        // Performance monitoring stays enabled if the parameter has no value yet
        // (static source) or if it is not set to disable it.
        boolean enablePerformanceMonitoring = firebaseRemoteConfigValue.getSource() ==
                FirebaseRemoteConfig.VALUE_SOURCE_STATIC ||
                !firebaseRemoteConfigValue.asBoolean();
        firebasePerformance.setPerformanceCollectionEnabled(enablePerformanceMonitoring);
        // Starts even when collection is disabled. It is stopped in removeSplash, so it spans from
        // here until Lua removes the splash.
        startupTrace = firebasePerformance.newTrace("boot_until_before_lua_loading");
        startupTrace.start();
    }

    /**
     * Registers a listener for the screen-lock event.
     */
    private void registerScreenLockListener() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter has only SCREEN_OFF. The game pauses through GameActivity's static
                // handler, separately from onPause.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    LoveActivity.handlePause();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    /**
     * Removes the splash screen from the view.
     */
    private void removeSplash() {
        if (customSplash != null) {
            // startupTrace is set because onCreate runs initializeFirebasePerformanceMonitoring
            // before createSplash.
            startupTrace.stop();
            // Lua may call this from a non-UI thread, so the view removal is posted. Nulling the
            // field there makes later calls do nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (customSplash != null && mLayout != null) {
                        mLayout.removeView(customSplash);
                    }

                    customSplash = null;
                }
            });
        }
    }

    @Keep
    public LuaState createLuaState() {
        // Setup the Lua runtime.
        LuaState luaState = new LuaState();
        luaState.openLibs();

        //  Add the "JavaLuaPluginLoader" to the Lua loaders
        luaState.getGlobal("package");
        // Stack is now [package, loaders]. The plugin loader is appended at length+1, so the
        // standard loaders are tried first. With the four Lua 5.1 loaders it takes slot 5.
        luaState.getField(-1, "loaders");
        luaState.pushJavaFunction(JavaLuaPluginLoader.getInstance());
        luaState.rawSet(-2, luaState.length(-2) + 1);
        // rawSet popped the function, so this pops loaders and package and leaves the stack as it
        // was.
        luaState.pop(2);

        // Register the function that flushes the native callback task queue.
        luaState.pushJavaFunction(luaRuntimeDispatcher.getLuaFlushNativeCallbacks());
        // Tasks sent through luaRuntimeDispatcher run only when Lua calls this global.
        luaState.setGlobal("_flushNativeCallbacks");

        //register the function that removes the splash
        luaState.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                LoveActivity.this.removeSplash();
                return 0;
            }
        });
        luaState.setGlobal("_removeSplash");

        return luaState;
    }

    @Override
    public void enterImmersiveMode() {
        super.enterImmersiveMode();

        // if the application is running on API 19 (kitkat) or above we
        // go in fullscreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Set after super, so these flags replace whatever visibility super applied. Applied
            // only on API 19 and above.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        // check if extra is url
        String urlString = intent.getDataString();

        // Null when the intent carries no data URI. In that case no applicationOpen event is sent.
        if (urlString != null) {
            // create url runtime event
            Map<Object, Object> event = createSystemEvent("applicationOpen");
            event.put("url", urlString);

            // dispatch event
            TPNEnvironment.dispatchTask(LuaTools.createRuntimeEventDispatchTask(event));
        }

        // check if the intent comes from a notification
        String notificationType = intent.getStringExtra("notification_type");

        if (notificationType != null) {
            Map<Object, Object> event = createNotificationEvent(notificationType);
            Bundle customBundle = intent.getBundleExtra("custom");

            // Copies one level of the Bundle. Nested bundles or other values stay as their Java
            // objects.
            if (customBundle != null) {
                HashMap<Object, Object> custom = new HashMap<>();
                for (String key : customBundle.keySet()) {
                    custom.put(key, customBundle.get(key));
                }
                event.put("custom", custom);
            }

            // dispatch event
            TPNEnvironment.dispatchTask(LuaTools.createRuntimeEventDispatchTask(event));
        }
    }

    @Override
    protected void logException(UnsatisfiedLinkError e) {
        // Crashlytics is ready here because initializeFabric runs before super.onCreate.
        Crashlytics.logException(e);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Notify the native component about the user action.
        TPNEnvironment.notifyActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fabric and Firebase are set up before super.onCreate so that Crashlytics and the startup
        // trace are available while GameActivity starts.
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.draderex.love.LoveActivity");
        // Initializes fabric.
        initializeFabric();

        // Make sure that the default firebase app has been initialized.
        ensureDefaultFirebaseApp(this);

        // Sets up Firebase Performance Monitoring.
        initializeFirebasePerformanceMonitoring();

        initializeFirebaseAuthenticator(this);

        forceOrientation();

        // Register this instance as the current runtime activity.
        TPNEnvironment.setCurrentActivity(this);

        // Set the task dispatcher for the native component to dispatch tasks to the Lua runtime.
        TPNEnvironment.setRuntimeTaskDispatcher(this.luaRuntimeDispatcher);

        super.onCreate(savedInstanceState);

        // Shows the custom splash.
        createSplash();

        // Notifies the native component about this Android state event.
        TPNEnvironment.notifyOnCreate();

        // Creates and dispatches the application start event to the Lua runtime.
        Map<Object, Object> event = createSystemEvent("applicationStart");
        // Goes into the dispatcher queue and runs only once Lua calls _flushNativeCallbacks.
        TPNEnvironment.dispatchTask(LuaTools.createRuntimeEventDispatchTask(event));

        registerScreenLockListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Notifies the native component about this Android state event.
        TPNEnvironment.notifyOnDestroy();

        // Clear the last notified activity.
        TPNEnvironment.setCurrentActivity(null);

        // Pairs with the registration in onCreate. Each created instance registers exactly one
        // receiver.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Notifies the native component about this Android state event.
        TPNEnvironment.notifyOnPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Notifies the native component about this Android state event.
        TPNEnvironment.notifyPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.draderex.love.LoveActivity");
        super.onResume();

        // Notifies the native component about this Android state event.
        TPNEnvironment.notifyOnResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.draderex.love.LoveActivity");
        super.onStart();

        // Notifies the native component about this Android state event.
        TPNEnvironment.notifyOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Notifies the native component about this Android state event.
        TPNEnvironment.notifyOnStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Immersive mode is reapplied every time the window regains focus.
            this.enterImmersiveMode();
        }
    }
}
