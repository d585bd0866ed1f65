/* Stand-in for JNLua's JavaFunction (the Lua binding that Corona ships), over LuaJ. */
package com.naef.jnlua;

/**
 * A Java function that Lua calls: it reads its arguments from the state's stack and returns how
 * many values it left on top of it.
 */
public interface JavaFunction {
    int invoke(LuaState luaState);
}
