/*
 * Registers the extension entry point, which returns a new DeviceInfoContext for any context type
 * and does nothing on initialize or dispose.
 */
package com.mitalix.ane.deviceinfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DeviceInfoExtension implements FREExtension {

    @Override
    public FREContext createContext(String contextType) {
        return new DeviceInfoContext();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void initialize() {


    }
}
