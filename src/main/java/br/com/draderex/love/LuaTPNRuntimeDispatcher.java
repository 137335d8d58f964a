/*
 * Queues tasks sent from the native side and runs them on the Lua side only when Lua calls the
 * function returned by getLuaFlushNativeCallbacks. send adds each task to pendingTasks from a
 * background thread. The flush walks that list under the same lock, running every task against a
 * runtime that wraps the calling LuaState, and then empties it. A task that throws is logged and
 * does not stop the tasks after it.
 */
package br.com.draderex.love;

import android.os.AsyncTask;

import br.com.draderex.tpnlibrary.TPNRuntime;
import br.com.draderex.tpnlibrary.TPNRuntimeTask;
import br.com.draderex.tpnlibrary.TPNRuntimeTaskDispatcher;

import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

/**
 * Encapsulate the communication and management of tasks to be reproduced
 * in the Lua runtime.
 */
public class LuaTPNRuntimeDispatcher implements TPNRuntimeTaskDispatcher {
    /**
     * Pending tasks to be execute.
     */
    private final ArrayList<TPNRuntimeTask> pendingTasks = new ArrayList<>();

    /**
     * Flushes all pending tasks.
     *
     * @param runtime target runtime for the task.
     */
    private void flushNativeCallbacks(TPNRuntime runtime) {
        // Holding the lock for the whole loop keeps a concurrent add from send from changing the
        // list mid-iteration, which would otherwise throw ConcurrentModificationException.
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                for (TPNRuntimeTask task : pendingTasks) {
                    try {
                        task.executeUsing(runtime);
                    } catch (LuaRuntimeException e) {
                        Crashlytics.logException(new HybridLuaRuntimeException(e));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

                // Cleared only after every task has been attempted, so each queued task runs once
                // per flush even if it threw.
                pendingTasks.clear();
            }
        }
    }

    /**
     * @return flush native callbacks to be used in the Lua runtime.
     */
    public JavaFunction getLuaFlushNativeCallbacks() {
        return new JavaFunction() {

            @Override
            public int invoke(final LuaState L) {
                TPNRuntime runtime = new TPNRuntime() {
                    @Override
                    public LuaState getLuaState() {
                        return L;
                    }
                };
                flushNativeCallbacks(runtime);
                return 0;
            }
        };
    }

    @Override
    public void send(final TPNRuntimeTask task) {
        // The add happens on the AsyncTask pool, not on the caller's thread, so a task sent just
        // before a flush may only run on the following flush.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingTasks) {
                    pendingTasks.add(task);
                }
            }
        });

    }
}
