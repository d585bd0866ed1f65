/* Stand-in for Adobe AIR's FREExtension (the AIR runtime is not rebuilt here). */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
