/* Stand-in for Adobe AIR's FREFunction (the AIR runtime is not rebuilt here). */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
