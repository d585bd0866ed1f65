/* Stand-in for Adobe AIR's FREObject (the AIR runtime is not rebuilt here): here only a string. */
package com.adobe.fre;

public class FREObject {
    private final String value;

    private FREObject(String value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return value;
    }
}
