/*
 * Stand-in for Corona's CoronaRuntime, the host side of a Corona app: one Lua state in which
 * require "plugin.X" loads plugin.X.LuaLoader, the Lua global Runtime with addEventListener and
 * dispatchEvent, and the listeners added to CoronaEnvironment told of load, start and resume.
 */
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime {
    private static final Map<LuaState, CoronaRuntime> runtimes = new WeakHashMap<LuaState, CoronaRuntime>();
    private static final String RUNTIME_LUA = ""
            + "table.insert(package.searchers, 1, ...)\n"
            + "Runtime = { listeners = {} }\n"
            + "function Runtime:addEventListener(name, listener)\n"
            + "  self.listeners[name] = self.listeners[name] or {}\n"
            + "  table.insert(self.listeners[name], listener)\n"
            + "end\n"
            + "function Runtime:dispatchEvent(event)\n"
            + "  for _, listener in ipairs(self.listeners[event.name] or {}) do\n"
            + "    if type(listener) == 'function' then listener(event) else listener[event.name](listener, event) end\n"
            + "  end\n"
            + "end\n";

    private final LuaState luaState = new LuaState();

    public CoronaRuntime() {
        runtimes.put(luaState, this);
        luaState.load(RUNTIME_LUA, "=CoronaRuntime");
        luaState.pushJavaFunction(this::searchPlugin);
        luaState.call(1, 0);
    }

    static CoronaRuntime of(LuaState luaState) {
        return runtimes.get(luaState);
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /**
     * The package searcher for "plugin.X": a loader that runs plugin.X.LuaLoader, then tells the
     * runtime listeners that its creation added that the runtime is loaded.
     */
    private int searchPlugin(LuaState state) {
        String name = state.toString(1);
        try {
            final int known = CoronaEnvironment.runtimeListeners.size();
            final JavaFunction loader = (JavaFunction) Class.forName(name + ".LuaLoader")
                    .getDeclaredConstructor().newInstance();
            state.pushJavaFunction(loaderState -> {
                int results = loader.invoke(loaderState);
                List<CoronaRuntimeListener> all = CoronaEnvironment.runtimeListeners;
                for (CoronaRuntimeListener listener : all.subList(known, all.size())) {
                    listener.onLoaded(this);
                }
                return results;
            });
        } catch (ReflectiveOperationException | ClassCastException e) {
            state.pushString("\n\tno plug-in class '" + name + ".LuaLoader'");
        }
        return 1;
    }

    /** Runs the app's main chunk, then tells the listeners that the app has started. */
    public void run(String mainLua, String chunkName) {
        luaState.load(mainLua, chunkName);
        luaState.call(0, 0);
        for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.runtimeListeners)) {
            listener.onStarted(this);
        }
    }

    /**
     * Only resume is passed on here; Corona also tells listeners of suspend and exit, which this
     * stub never does.
     */
    void resume() {
        for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.runtimeListeners)) {
            listener.onResumed(this);
        }
    }
}
