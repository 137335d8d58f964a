// Stand-in for JNLua's LuaState (the Java-Lua bridge; its native library is not served). It keeps
// JNLua's stack API, with only the members that the project calls, and hands all Lua work to LuaJ.
package com.naef.jnlua;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * A Lua state seen through a value stack. A JavaFunction called from Lua gets a fresh stack with
 * its arguments at 1..n; negative indices count from the top; REGISTRYINDEX is the registry.
 */
public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private LuaTable globals = new LuaTable();
    private final LuaTable registry = new LuaTable();
    private ArrayList<LuaValue> stack = new ArrayList<>();

    public void openLibs() {
        globals = JsePlatform.standardGlobals();
    }

    public void close() {
        stack.clear();
    }

    // Stack

    void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    private int absIndex(int index) {
        return index < 0 ? stack.size() + index + 1 : index;
    }

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absIndex(index);
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NONE;
    }

    public int getTop() {
        return stack.size();
    }

    public void setTop(int index) {
        int top = absIndex(index);
        while (stack.size() > top) {
            pop();
        }
        while (stack.size() < top) {
            push(LuaValue.NIL);
        }
    }

    public void pop(int count) {
        setTop(-count - 1);
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushBytes(byte[] bytes) {
        push(LuaString.valueOf(bytes.clone()));
    }

    public void newTable() {
        push(new LuaTable());
    }

    public void pushJavaFunction(final JavaFunction function) {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                ArrayList<LuaValue> callerStack = stack;
                stack = new ArrayList<>();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    int count = Math.min(function.invoke(LuaState.this), stack.size());
                    return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size())
                            .toArray(new LuaValue[0]));
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    stack = callerStack;
                }
            }
        });
    }

    // Types and argument checks

    public LuaType type(int index) {
        LuaValue v = value(index);
        return v == LuaValue.NONE ? null : LuaType.values()[v.type()];
    }

    public boolean isNoneOrNil(int index) {
        return value(index).isnil();
    }

    private LuaRuntimeException argError(int index, String expected) {
        return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got "
                + (value(index) == LuaValue.NONE ? "no value" : value(index).typename()) + ")");
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argError(index, type.name().toLowerCase());
        }
    }

    public String toString(int index) {
        LuaValue v = value(index);
        return v.isstring() ? v.tojstring() : null;
    }

    /**
     * Takes a string only: unlike Lua's own check, a number where a string is due is an error.
     */
    public String checkString(int index) {
        if (value(index).type() != LuaValue.TSTRING) {
            throw argError(index, "string");
        }
        return value(index).tojstring();
    }

    public byte[] checkBytes(int index) {
        checkString(index);
        LuaString s = value(index).checkstring();
        byte[] bytes = new byte[s.m_length];
        s.copyInto(0, bytes, 0, bytes.length);
        return bytes;
    }

    public double checkNumber(int index) {
        if (!value(index).isnumber()) {
            throw argError(index, "number");
        }
        return value(index).todouble();
    }

    public int checkInteger(int index) {
        return (int) checkNumber(index);
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return value(index).toboolean();
    }

    /**
     * Converts the value to Java: number to Double, string, boolean, table to a Map of converted
     * keys and values, nil to null. A value that the class doesn't take is a Lua error.
     */
    public <T> T checkJavaObject(int index, Class<T> type) {
        Object object = toJava(value(index));
        if (object != null && !type.isInstance(object)) {
            throw argError(index, type.getSimpleName());
        }
        return type.cast(object);
    }

    private static Object toJava(LuaValue v) {
        switch (v.type()) {
            case LuaValue.TNUMBER:
                return v.todouble();
            case LuaValue.TSTRING:
                return v.tojstring();
            case LuaValue.TBOOLEAN:
                return v.toboolean();
            case LuaValue.TTABLE:
                Map<Object, Object> map = new HashMap<>();
                for (LuaValue key : ((LuaTable) v).keys()) {
                    map.put(toJava(key), toJava(v.get(key)));
                }
                return map;
            default:
                return null;
        }
    }

    public LuaValueProxy getProxy(int index) {
        return new LuaValueProxy(value(index));
    }

    // Tables

    public int length(int index) {
        return value(index).length();
    }

    /**
     * Counts all the entries of the table, in its array part and its hash part.
     */
    public int tableSize(int index) {
        return ((LuaTable) value(index).checktable()).keys().length;
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void setGlobal(String name) {
        globals.set(name, pop());
    }

    public void getField(int index, String key) {
        try {
            push(value(index).get(key));
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
    }

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = value(index);
        table.rawset(key, pop());
    }

    public void rawSet(int index) {
        LuaValue table = value(index);
        LuaValue v = pop();
        table.rawset(pop(), v);
    }

    /**
     * Pops the top value into the table and returns its new integer key; nil is not stored and
     * gives -1, as luaL_ref does.
     */
    public int ref(int index) {
        LuaValue table = value(index);
        LuaValue v = pop();
        if (v.isnil()) {
            return -1;
        }
        int ref = 1;
        while (!table.rawget(ref).isnil()) {
            ref++;
        }
        table.rawset(ref, v);
        return ref;
    }

    public void unref(int index, int ref) {
        value(index).rawset(ref, LuaValue.NIL);
    }

    /**
     * Makes the module table of the functions, stores it in package.loaded and under its dotted
     * global name, and leaves it on the stack.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            pushJavaFunction(function);
            module.set(function.getName(), pop());
        }
        globals.get("package").get("loaded").set(moduleName, module);
        LuaValue owner = globals;
        String[] names = moduleName.split("\\.");
        for (int i = 0; i < names.length - 1; i++) {
            if (!owner.get(names[i]).istable()) {
                owner.set(names[i], new LuaTable());
            }
            owner = owner.get(names[i]);
        }
        owner.set(names[names.length - 1], module);
        push(module);
    }

    // Calls

    public void load(InputStream chunk, String chunkName) throws IOException {
        try {
            push(LoadState.load(chunk, chunkName, globals));
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
    }

    /**
     * Calls the function below the arguments and pushes nresults results. A Lua error becomes a
     * LuaRuntimeException.
     */
    public void call(int nargs, int nresults) {
        LuaValue[] args = stack.subList(stack.size() - nargs, stack.size()).toArray(new LuaValue[0]);
        setTop(-nargs - 1);
        LuaValue function = pop();
        Varargs results;
        try {
            results = function.invoke(LuaValue.varargsOf(args));
        } catch (LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
        for (int i = 1; i <= nresults; i++) {
            push(results.arg(i));
        }
    }
}
