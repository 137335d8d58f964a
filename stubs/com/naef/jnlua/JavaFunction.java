// Stand-in for JNLua's JavaFunction (the Java-Lua bridge; its native library is not served).
package com.naef.jnlua;

/**
 * A Java function that Lua can call. It sees its arguments at stack indices 1..n and returns how
 * many values it left on top of the stack as its results.
 */
public interface JavaFunction {
    int invoke(LuaState luaState);
}
