// Stand-in for the LÖVE engine's org.love2d.android.GameActivity (the engine is not rebuilt). It
// runs the game's main.lua, from the folder that the system property love.game names, in the Lua
// state that the activity's createLuaState() makes, and calls love.load() and love.update(dt).
package org.love2d.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GameActivity extends Activity {
    private static final long FRAME_MILLIS = 16;

    /**
     * The view group that holds the game's views.
     */
    protected static ViewGroup mLayout;
    private static boolean paused;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LuaState luaState;
    private long lastFrameTime;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (!paused) {
                callLove("update", (now - lastFrameTime) / 1000.0);
            }
            lastFrameTime = now;
            if (luaState != null) {
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new RelativeLayout(this);
        setContentView(mLayout);
        paused = false;
        handleIntent(getIntent());
        // The engine starts the game on its own thread once the activity exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startGame();
            }
        });
    }

    private void startGame() {
        try {
            luaState = (LuaState) getClass().getMethod("createLuaState").invoke(this);
            luaState.newTable();
            luaState.setGlobal("love");
            String game = System.getProperty("love.game");
            if (game != null) {
                try (InputStream main = new FileInputStream(new File(game, "main.lua"))) {
                    luaState.load(main, "main.lua");
                }
                luaState.call(0, 0);
                callLove("load");
            }
        } catch (Exception e) {
            throw new RuntimeException("The game failed to start", e);
        }
        lastFrameTime = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    /**
     * Calls love[name](args) when the game defines it. A Lua error stops the game, as the
     * engine's error screen does.
     */
    private void callLove(String name, double... args) {
        luaState.getGlobal("love");
        luaState.getField(-1, name);
        if (luaState.type(-1) != LuaType.FUNCTION) {
            luaState.pop(2);
            return;
        }
        for (double arg : args) {
            luaState.pushNumber(arg);
        }
        try {
            luaState.call(args.length, 0);
            luaState.pop(1);
        } catch (LuaRuntimeException e) {
            Log.e("LOVE", "Error: " + e.getMessage());
            System.err.println("Error: " + e.getMessage());
            stopGame();
        }
    }

    private void stopGame() {
        handler.removeCallbacks(frame);
        if (luaState != null) {
            luaState.close();
            luaState = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
    }

    protected void logException(UnsatisfiedLinkError e) {
        Log.e("LOVE", "Native library not loaded", e);
    }

    public ViewGroup getContentView() {
        return mLayout;
    }

    /**
     * Pauses the game: love.update is not called until the activity resumes.
     */
    public static void handlePause() {
        paused = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onDestroy() {
        stopGame();
        super.onDestroy();
    }

    /**
     * The engine hides the system bars here; LoveActivity sets its own flags after this.
     */
    public void enterImmersiveMode() {
    }
}
