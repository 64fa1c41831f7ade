package com.adobe.fre;

/** Stand-in for the AIR runtime's FREExtension: the entry point that creates extension contexts. */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
