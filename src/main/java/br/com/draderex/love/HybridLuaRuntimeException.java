package br.com.draderex.love;

import com.naef.jnlua.LuaRuntimeException;

/**
 * Wraps a Lua error that a native callback task met, for the crash log: its message and cause.
 */
public class HybridLuaRuntimeException extends RuntimeException {
    public HybridLuaRuntimeException(LuaRuntimeException cause) {
        super(cause.getMessage(), cause);
    }
}
