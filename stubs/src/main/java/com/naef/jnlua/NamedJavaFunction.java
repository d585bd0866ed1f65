/* Stand-in for JNLua's NamedJavaFunction (the Lua binding that Corona ships), over LuaJ. */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
