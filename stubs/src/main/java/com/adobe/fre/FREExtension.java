// Stand-in for the AIR runtime's FREExtension (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** What the runtime instantiates by class name: initialize(), then createContext(type). */
public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
