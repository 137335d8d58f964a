// Stand-in for JNLua's LuaType (the Java-Lua bridge; its native library is not served).
package com.naef.jnlua;

/**
 * The types of Lua values, in the order of Lua's own type codes.
 */
public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
