package br.com.draderex.tpnads;

import android.os.Bundle;

import br.com.draderex.tpnlibrary.JF;
import br.com.draderex.tpnlibrary.LuaTools;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.TPNLifecycleListener;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.LuaValueProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of an ad network's Lua module: registers init(params, listener) and its wrappers'
 * functions, and listens to the activity's lifecycle until the activity is destroyed. The
 * listener gets each event as a table: type, the ad kind ("interstitial",
 * "incentivizedInterstitial", or "video" for video start and end); phase, what happened
 * ("loaded", "clicked", "closed", "invalidated", "failed", "availabilityChanged", "started",
 * "ended"); value, the call's boolean where it has one (loaded, rewarded, available).
 */
public abstract class TPNAdNetwork implements JavaFunction, TPNLifecycleListener {
    protected final List<Wrapper> wrappers = new ArrayList<>();
    private LuaValueProxy listener;

    /**
     * Adds this network's wrappers to {@code wrappers}.
     */
    protected abstract void addWrappers();

    /**
     * Starts the network with the table that Lua passed to init.
     */
    protected abstract void init(Bundle parameters);

    @Override
    public int invoke(LuaState luaState) {
        addWrappers();
        List<JF> functions = new ArrayList<>();
        functions.add(new JF("init", new JavaFunction() {
            @Override
            public int invoke(LuaState luaState) {
                Bundle parameters = LuaTools.checkBundle(luaState, 1);
                luaState.checkType(2, LuaType.FUNCTION);
                listener = luaState.getProxy(2);
                init(parameters);
                return 0;
            }
        }));
        for (Wrapper wrapper : wrappers) {
            functions.addAll(Arrays.asList(wrapper.getFunctions()));
        }
        luaState.register(luaState.toString(1), functions.toArray(new JF[0]));
        TPNEnvironment.registerLifecycleListeners(this);
        return 1;
    }

    /**
     * Queues the event for the listener that init got.
     */
    void dispatchEvent(String type, String phase, Boolean value) {
        Map<Object, Object> event = new HashMap<>();
        event.put("type", type);
        event.put("phase", phase);
        event.put("value", value);
        LuaTools.dispatchInvokeCallbackTask(listener, event);
    }

    protected void notifyVideoStarted() {
        dispatchEvent("video", "started", null);
    }

    protected void notifyVideoEnded() {
        dispatchEvent("video", "ended", null);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * The activity that loaded this module is gone: its module stops listening.
     */
    @Override
    public void onDestroy() {
        TPNEnvironment.unregisterLifecycleListeners(this);
    }

    /**
     * The Lua functions of one ad kind, and the sender of that kind's events.
     */
    public abstract static class Wrapper {
        private final TPNAdNetwork network;
        private final String type;

        Wrapper(TPNAdNetwork network, String type) {
            this.network = network;
            this.type = type;
        }

        abstract JF[] getFunctions();

        void sendEvent(String phase, Boolean value) {
            network.dispatchEvent(type, phase, value);
        }
    }
}
