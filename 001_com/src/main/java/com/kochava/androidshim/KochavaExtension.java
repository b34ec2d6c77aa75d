package com.kochava.androidshim;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/** The extension class the AIR runtime loads; it hands out the Kochava bridge context. */
public class KochavaExtension implements FREExtension {

    @Override
    public FREContext createContext(String contextType) {
        // Each call gets a fresh context; the context type argument is ignored.
        return new KochavaExtensionContext();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void initialize() {

    }
}
