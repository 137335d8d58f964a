package br.com.draderex.tpnlibrary;

/**
 * Takes tasks for the Lua runtime.
 */
public interface TPNRuntimeTaskDispatcher {
    void send(TPNRuntimeTask task);
}
