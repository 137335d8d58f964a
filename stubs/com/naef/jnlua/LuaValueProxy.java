// Stand-in for JNLua's LuaValueProxy (the Java-Lua bridge; its native library is not served).
package com.naef.jnlua;

import org.luaj.vm2.LuaValue;

/**
 * Keeps a Lua value alive on the Java side, so that it can be pushed again later.
 */
public class LuaValueProxy {
    final LuaValue value;

    LuaValueProxy(LuaValue value) {
        this.value = value;
    }

    public void pushValue(LuaState luaState) {
        luaState.push(value);
    }
}
