package br.com.draderex.tpnlibrary;

/**
 * Work for the Lua runtime, sent from the native side and run on the Lua thread.
 */
public interface TPNRuntimeTask {
    void executeUsing(TPNRuntime runtime);
}
