/*
 * Stand-in for JNLua's LuaState (the Lua binding that Corona ships): the stack API that the
 * plug-in calls, over a LuaJ VM. Each call into Java gets a stack of its own holding its arguments.
 */
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    private final Globals globals = JsePlatform.standardGlobals();
    private ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

    /** Compiles a chunk and pushes it as a function. */
    public void load(String source, String chunkName) {
        stack.add(globals.load(source, chunkName));
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(toLuaFunction(function));
    }

    /** A Lua function that runs the Java function on a stack of its arguments. */
    private LuaValue toLuaFunction(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                ArrayList<LuaValue> caller = stack;
                stack = new ArrayList<LuaValue>();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        stack.add(args.arg(i));
                    }
                    int results = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - results, stack.size())
                            .toArray(new LuaValue[results]));
                } finally {
                    stack = caller;
                }
            }
        };
    }

    private LuaValue value(int index) {
        int absolute = index > 0 ? index : stack.size() + index + 1;
        return absolute >= 1 && absolute <= stack.size() ? stack.get(absolute - 1) : LuaValue.NIL;
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    public int getTop() {
        return stack.size();
    }

    public String toString(int index) {
        LuaValue value = value(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public String checkString(int index) {
        LuaValue value = value(index);
        if (!value.isstring()) {
            throw new LuaError("bad argument #" + index + " (string expected, got " + value.typename() + ")");
        }
        return value.tojstring();
    }

    public void pushString(String value) {
        stack.add(LuaValue.valueOf(value));
    }

    public void pushBoolean(boolean value) {
        stack.add(LuaValue.valueOf(value));
    }

    public void pushValue(int index) {
        stack.add(value(index));
    }

    public void newTable() {
        stack.add(new LuaTable());
    }

    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    public void getField(int index, String key) {
        stack.add(value(index).get(key));
    }

    /** Sets t[key] to the value on top, popping it, where t is the value at index. */
    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, pop());
    }

    /**
     * Makes the module's table from the functions, keeps it as package.loaded[name] and leaves it on
     * the stack.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), toLuaFunction(function));
        }
        globals.get("package").get("loaded").set(moduleName, module);
        stack.add(module);
    }

    /** Calls the function below the nargs arguments on top, leaving nresults results. */
    public void call(int nargs, int nresults) {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = pop();
        }
        Varargs results = pop().invoke(args);
        // A negative nresults pushes nothing here; JNLua takes LuaState.MULTRET (-1) as all
        // results.
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }
}
