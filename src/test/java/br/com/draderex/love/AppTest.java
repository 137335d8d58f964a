/*
 * Drives the whole app under Robolectric through Game: each test launches SplashActivity, follows
 * it into LoveActivity, runs frames and reads back the Lua log filled by rec and by the Runtime
 * stub in RECORD_EVENTS. The tests cover the asset restored on first launch, require for
 * Java-backed and unknown modules, and events for launch intents and for new intents. They also
 * cover how TPNEnvironment passes lifecycle, permission and activity results to registered
 * listeners, the pause on screen off, and a failing runtime task that does not stop the next one.
 * Every test needs start or launch to have set splash and love before it calls lua or frames.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import br.com.draderex.tpnlibrary.TPNActivityResultListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNLifecycleListener;
import br.com.draderex.tpnlibrary.TPNPermissionListener;
import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;

import com.abc.abc.getui.IntentService;
import com.abc.abc.getui.PushService;
import com.google.firebase.perf.FirebasePerformance;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppTest extends Game {
    /**
     * Swaps Runtime for a table whose dispatchEvent logs name, type, url and custom.a, so each
     * dispatched event is one log entry; absent fields print as nil, e.g. applicationStart logs
     * "system,applicationStart,nil,nil".
     */
    private static final String RECORD_EVENTS =
            "Runtime = {dispatchEvent = function(self, e) rec(e.name, e.type, e.url, e.custom and e.custom.a) end}\n";

    @Test
    public void launchRestoresTheAssetOnceAndStartsTheGame() throws Exception {
        // The file and its folder are removed first so that the launch finds nothing and has to
        // copy the asset; delete on a missing file only returns false.
        File restored = new File("/data/data/br.com.draderex.love/files/restored.txt");
        restored.delete();
        restored.getParentFile().delete();
        start("");
        assertEquals("restored from the opera-fan asset\n", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));
        // Writing "kept" and launching a second SplashActivity shows that the copy happens only
        // when the file is missing, since the second launch leaves the content alone.
        Files.write(restored.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        assertEquals("kept", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));

        assertEquals(11, splash.getRequestedOrientation());
        assertEquals(Intent.CATEGORY_LAUNCHER, love.get().getIntent().getCategories().iterator().next());
        // Both permissions are asked for in a single request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals(PushService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void gameHostsModulesEventsAndSplash() throws Exception {
        start(RECORD_EVENTS
                + "perf = require 'plugin.firebase_performance_monitoring'\n"
                + "perf.setCollectionEnabled(false)\n"
                + "rec(pcall(perf.setCollectionEnabled, 'no'))\n"
                + "rec(pcall(require, 'plugin.nope'))\n");
        // The only child of the content view is the splash until Lua calls _removeSplash; the
        // second call checks that removing it again raises nothing.
        assertEquals(1, love.get().getContentView().getChildCount());
        lua("_removeSplash()");
        assertEquals(0, love.get().getContentView().getChildCount());
        lua("_removeSplash()");
        // The two frames are needed because love.update flushes the native callbacks, and only
        // then is applicationStart dispatched, so it lands as log[3], after the two pcall results
        // that the main chunk logged.
        frames(2);
        assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        // setCollectionEnabled checks its argument type, so a string fails with pcall returning
        // false and the message.
        assertTrue(lua("log[1]"), lua("log[1]").startsWith("false,") && lua("log[1]").contains("boolean expected, got string"));
        // A failed require reports both the Lua searchers and the missing Java class
        // plugin.nope.LuaLoader.
        assertTrue(lua("log[2]"), lua("log[2]").contains("module 'plugin.nope' not found")
                && lua("log[2]").contains("no Java class 'plugin.nope.LuaLoader'"));
        assertEquals("system,applicationStart,nil,nil", lua("log[3]"));
    }

    @Test
    public void launchIntentsReachLua() throws Exception {
        game(RECORD_EVENTS);
        Bundle custom = new Bundle();
        custom.putString("a", "1");
        launch(launcherIntent().setData(Uri.parse("https://example.com/x"))
                .putExtra("notification_type", "local").putExtra("custom", custom));
        frames(2);
        // A single launch intent produces two events, applicationOpen with its data URL and
        // notification with type local and custom.a 1, and both come before applicationStart.
        assertEquals("system,applicationOpen,https://example.com/x,nil|notification,local,nil,1|system,applicationStart,nil,nil",
                lua("table.concat(log, '|')"));
    }

    @Test
    public void aLinkWhileTheGameRunsReachesTheRunningGame() throws Exception {
        start(RECORD_EVENTS);
        Context app = RuntimeEnvironment.getApplication();
        // Because LoveActivity is singleTask, a later link goes to the running activity's
        // onNewIntent, which love.newIntent stands in for, and its applicationOpen follows
        // applicationStart.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, LoveActivity.class), 0).launchMode);
        love.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/y")));
        frames(2);
        assertEquals("system,applicationStart,nil,nil|system,applicationOpen,https://example.com/y,nil",
                lua("table.concat(log, '|')"));
    }

    @Test
    public void lifecycleResultsScreenOffAndFailingTasks() throws Exception {
        // Defining love.update again replaces the prelude's, so it must still flush callbacks; n
        // counts the frames that ran.
        start("n = 0 function love.update() n = n + 1 _flushNativeCallbacks() end");
        final List<String> seen = new ArrayList<>();
        TPNEnvironment.registerLifecycleListeners(new TPNLifecycleListener() {
            public void onCreate() { seen.add("create"); }
            public void onStart() { seen.add("start"); }
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
            public void onStop() { seen.add("stop"); }
            // The listener removes itself on destroy; it is registered after setup, so create,
            // start and the first resume never reach it.
            public void onDestroy() { seen.add("destroy"); TPNEnvironment.unregisterLifecycleListeners(this); }
        });
        int code = TPNEnvironment.registerPermissionListeners(new TPNPermissionListener() {
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                seen.add("permission " + requestCode + " " + permissions[0] + " " + grantResults[0]);
            }
        });
        TPNEnvironment.registerActivityResultListeners(new TPNActivityResultListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("result " + requestCode + " " + resultCode);
            }
        });
        love.get().onRequestPermissionsResult(code, new String[]{"p"}, new int[]{0});
        love.get().onActivityResult(7, -1, null);

        frames(3);
        // The screen-off broadcast stops the game loop: after one frame for it to take effect,
        // three more frames leave n unchanged, and pause then resume restarts the updates.
        love.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        frames(1);
        String paused = lua("n");
        frames(3);
        assertEquals(paused, lua("n"));
        love.pause().resume();
        frames(3);
        assertTrue(Integer.parseInt(lua("n")) > Integer.parseInt(paused));

        // The first task raises a Lua error; the test expects the second still to run and log
        // "next", and the error to be logged under the Crashlytics tag as a
        // HybridLuaRuntimeException containing "boom".
        TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
            public void executeUsing(TPNRuntime runtime) {
                runtime.getLuaState().getGlobal("error");
                runtime.getLuaState().pushString("boom");
                runtime.getLuaState().call(1, 0);
            }
        });
        TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
            public void executeUsing(TPNRuntime runtime) {
                runtime.getLuaState().getGlobal("rec");
                runtime.getLuaState().pushString("next");
                runtime.getLuaState().call(1, 0);
            }
        });
        frames(2);
        assertEquals("next", lua("log[1]"));
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Crashlytics");
        Throwable failure = logged.get(logged.size() - 1).throwable;
        assertTrue(failure instanceof HybridLuaRuntimeException && failure.getMessage().contains("boom"));
        // Ending here and clearing love keeps Game.end from destroying the activity a second time,
        // and adds the final pause, stop and destroy to seen.
        love.pause().stop().destroy();
        love = null;
        assertEquals("[permission " + code + " p 0, result 7 -1, pause, resume, pause, stop, destroy]", seen.toString());
    }

    @Test
    public void pushMessageEndsInANotificationEvent() throws Exception {
        start(RECORD_EVENTS);
        Context app = RuntimeEnvironment.getApplication();
        // The payload is the UTF-8 bytes of a JSON object with a = "1", which later comes back as
        // custom.a.
        Robolectric.buildService(IntentService.class, new Intent(app, IntentService.class)
                .putExtra("payload", "{\"a\":\"1\"}".getBytes(StandardCharsets.UTF_8))).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification can appear only after the service has done its work, so the loop waits
        // for it: up to 200 rounds of 10 ms, idling the main looper each time.
        for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The game is ended before the tap, so the content intent starts a new activity, which
        // launch sends through SplashActivity; the only event logged is notification with type
        // remote.
        love.pause().stop().destroy();
        notification.contentIntent.send();
        launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        frames(2);
        assertEquals("notification,remote,nil,1", lua("log[1]"));
    }
}
