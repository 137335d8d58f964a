// Stand-in for JNLua's LuaRuntimeException (the Java-Lua bridge; its native library is not served).
package com.naef.jnlua;

/**
 * A Lua error seen from Java: thrown by LuaState.call and the check methods. Thrown out of a
 * JavaFunction, it becomes a Lua error with this message.
 */
public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String message) {
        super(message);
    }
}
