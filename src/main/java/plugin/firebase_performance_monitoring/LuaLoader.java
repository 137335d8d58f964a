/*
 * Registers a Lua module whose single function, setCollectionEnabled, takes a boolean and passes
 * it to the shared FirebasePerformance instance to turn performance data collection on or off.
 */
package plugin.firebase_performance_monitoring;

import br.com.draderex.tpnlibrary.JF;

import com.google.firebase.perf.FirebasePerformance;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {

    @Override
    public int invoke(LuaState luaState) {

        JF[] myfunctions = new JF[] {
                new JF("setCollectionEnabled", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return setCollectionEnabled(luaState);
                    }
                })
        };

        // The module name comes from argument 1; the registered table is the single return value.
        String libName = luaState.toString(1);

        luaState.register(libName, myfunctions);
        return 1;
    }

    private int setCollectionEnabled(LuaState luaState) {
        // checkBoolean raises a Lua error when argument 1 is not a boolean; nothing is returned to
        // Lua.
        boolean value = luaState.checkBoolean(1);
        FirebasePerformance instance = FirebasePerformance.getInstance();
        instance.setPerformanceCollectionEnabled(value);
        return 0;
    }
}
