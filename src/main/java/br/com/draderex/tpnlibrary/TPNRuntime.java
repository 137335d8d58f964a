package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * The Lua runtime that a task runs in.
 */
public interface TPNRuntime {
    LuaState getLuaState();
}
