package br.com.draderex.love;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * The loader that LoveActivity adds to package.loaders: for module M it finds the Java class
 * M.LuaLoader and returns an instance of it as M's loader, else the message that require adds to
 * its "module not found" error.
 */
public class JavaLuaPluginLoader implements JavaFunction {
    private static final JavaLuaPluginLoader instance = new JavaLuaPluginLoader();

    public static JavaLuaPluginLoader getInstance() {
        return instance;
    }

    @Override
    public int invoke(LuaState luaState) {
        String className = luaState.checkString(1) + ".LuaLoader";
        try {
            Object loader = Class.forName(className).getDeclaredConstructor().newInstance();
            if (loader instanceof JavaFunction) {
                luaState.pushJavaFunction((JavaFunction) loader);
                return 1;
            }
        } catch (ReflectiveOperationException e) {
            // No such class: require goes on with its message.
        }
        luaState.pushString("\n\tno Java class '" + className + "'");
        return 1;
    }
}
