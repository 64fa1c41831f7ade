package com.adobe.fre;

/** Stand-in for the AIR runtime's FREFunction: a native function that the AS3 side calls. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
