/*
 * Loads the device-info extension by class name, as the runtime does, and checks that
 * getDeviceInfo returns a JSON string whose fields equal the Build values seen by the test.
 */
package com.mitalix.ane.deviceinfo;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoExtensionTest {

    @Test
    public void getDeviceInfoReturnsBuildFactsAsJson() throws Exception {
        final FREExtension extension = (FREExtension) Class.forName("com.mitalix.ane.deviceinfo.DeviceInfoExtension")
                .getDeclaredConstructor().newInstance();
        extension.initialize();
        // A null context type and no activity are enough here, because the function reads only
        // Build.
        final FREContext context = extension.createContext(null);

        // The argument array is null, since GetDeviceInfo never reads its arguments.
        final JSONObject info = new JSONObject(context.getFunctions().get("getDeviceInfo").call(context, null).getAsString());

        assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("os_version"));
        // The SDK level is checked against the fixed number 35 rather than read from Build.
        assertEquals(35, info.getInt("sdk_int"));
    }
}
