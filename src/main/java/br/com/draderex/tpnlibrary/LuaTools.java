package br.com.draderex.tpnlibrary;

import android.os.Bundle;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.LuaValueProxy;

import java.util.Map;

/**
 * Helpers that move values between Lua and Java.
 */
public class LuaTools {
    /**
     * Reads a table of string keys to strings, numbers or booleans into a Bundle, numbers as
     * doubles. Any other argument or value is a Lua error.
     */
    public static Bundle checkBundle(LuaState L, int idx) {
        L.checkType(idx, LuaType.TABLE);
        Bundle bundle = new Bundle();
        Map<?, ?> table = L.checkJavaObject(idx, Map.class);
        for (Map.Entry<?, ?> entry : table.entrySet()) {
            if (!(entry.getKey() instanceof String)) {
                throw new LuaRuntimeException("bad argument #" + idx + " (table key " + entry.getKey() + " is not a string)");
            }
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                throw new LuaRuntimeException("bad argument #" + idx + " (unsupported value for key '" + key + "')");
            }
        }
        return bundle;
    }

    /**
     * @return the index as a positive one, which stays valid while values are pushed.
     */
    public static int normalizeIndex(LuaState L, int idx) {
        return idx < 0 && idx > LuaState.REGISTRYINDEX ? L.getTop() + idx + 1 : idx;
    }

    /**
     * Pushes a Java value as a Lua value: null as nil, a Map as a table of converted keys and
     * values, any other object as its string.
     */
    private static void pushValue(LuaState L, Object value) {
        if (value == null) {
            L.pushNil();
        } else if (value instanceof Boolean) {
            L.pushBoolean((Boolean) value);
        } else if (value instanceof Number) {
            L.pushNumber(((Number) value).doubleValue());
        } else if (value instanceof Map) {
            L.newTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                pushValue(L, entry.getKey());
                pushValue(L, entry.getValue());
                L.rawSet(-3);
            }
        } else {
            L.pushString(value.toString());
        }
    }

    /**
     * Queues a call of the Lua callback with the arguments as Lua values. Nothing is queued for a
     * null callback.
     */
    public static void dispatchInvokeCallbackTask(final LuaValueProxy callback, final Object... args) {
        if (callback == null) {
            return;
        }
        TPNEnvironment.dispatchTask(new TPNRuntimeTask() {
            @Override
            public void executeUsing(TPNRuntime runtime) {
                LuaState L = runtime.getLuaState();
                callback.pushValue(L);
                for (Object arg : args) {
                    pushValue(L, arg);
                }
                L.call(args.length, 0);
            }
        });
    }

    /**
     * @return a task that hands the event, as a table, to the game's Runtime:dispatchEvent.
     */
    public static TPNRuntimeTask createRuntimeEventDispatchTask(final Map<Object, Object> event) {
        return new TPNRuntimeTask() {
            @Override
            public void executeUsing(TPNRuntime runtime) {
                LuaState L = runtime.getLuaState();
                L.getGlobal("Runtime");
                L.getField(-1, "dispatchEvent");
                L.pushValue(-2);
                pushValue(L, event);
                L.call(2, 0);
                L.pop(1);
            }
        };
    }
}
