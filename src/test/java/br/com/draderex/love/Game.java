package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the device's part: launches the app with a game, runs its frames and ends it. Tests extend
 * it; their games start with PRELUDE, which flushes the native callbacks every frame and gives
 * rec(...), which appends its arguments, joined by commas, to the global table log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {
    static final String PRELUDE = "log = {}\n"
            + "function rec(...) local t = {} for i = 1, select('#', ...) do t[i] = tostring((select(i, ...))) end"
            + " log[#log + 1] = table.concat(t, ',') end\n"
            + "function love.update(dt) _flushNativeCallbacks() end\n";

    protected SplashActivity splash;
    protected ActivityController<LoveActivity> love;

    /**
     * Writes main.lua, the prelude and the code, to a new folder that love.game names.
     */
    protected static void game(String lua) throws IOException {
        File folder = Files.createTempDirectory("game").toFile();
        Files.write(new File(folder, "main.lua").toPath(), (PRELUDE + lua).getBytes(StandardCharsets.UTF_8));
        System.setProperty("love.game", folder.getPath());
    }

    protected static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Launches SplashActivity with the intent, then the activity that it starts first (the
     * permission request comes after it).
     */
    protected LoveActivity launch(Intent intent) {
        splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent started = null;
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            started = next;
        }
        love = Robolectric.buildActivity(LoveActivity.class, started).setup();
        return love.get();
    }

    protected LoveActivity start(String lua) throws IOException {
        game(lua);
        return launch(launcherIntent());
    }

    /**
     * Starts the game, runs a few frames and gives its log, joined by '|'.
     */
    protected String play(String lua) throws Exception {
        start(lua);
        frames(4);
        return lua("table.concat(log, '|')");
    }

    /**
     * Runs frames on the main looper, letting the tasks sent to the Lua runtime land before each.
     */
    protected static void frames(int count) {
        for (int i = 0; i < count; i++) {
            CountDownLatch landed = new CountDownLatch(1);
            AsyncTask.execute(landed::countDown);
            try {
                landed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * @return tostring(expression), evaluated in the running game's Lua state.
     */
    protected String lua(String expression) throws Exception {
        Field field = GameActivity.class.getDeclaredField("luaState");
        field.setAccessible(true);
        LuaState L = (LuaState) field.get(love.get());
        L.load(new ByteArrayInputStream(("return tostring((" + expression + "))").getBytes(StandardCharsets.UTF_8)), "test");
        L.call(0, 1);
        String result = L.toString(-1);
        L.pop(1);
        return result;
    }

    @After
    public void end() {
        if (love != null) {
            love.pause().stop().destroy();
        }
        FirebaseApp.clearInstancesForTest();
    }
}
