// Stand-in for JNLua's NamedJavaFunction (the Java-Lua bridge; its native library is not served).
package com.naef.jnlua;

/**
 * A Java function with the name that LuaState.register gives it in a module table.
 */
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
