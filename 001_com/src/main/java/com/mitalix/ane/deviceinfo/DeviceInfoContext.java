/*
 * Exposes a single AIR-callable function, getDeviceInfo, that packs four android.os.Build values
 * into a JSON object and returns it to the ActionScript side as one string. The runtime fetches
 * the function from the name-to-function map that getFunctions builds, then invokes it, and the
 * function needs no arguments or activity.
 */
package com.mitalix.ane.deviceinfo;

import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Gives the AIR side the device's facts from android.os.Build. */
public class DeviceInfoContext extends FREContext {
    /**
     * Log tag for the error path in GetDeviceInfo.
     */
    private static final String TAG = "DeviceInfo";

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map is built on every call; the key is the name the ActionScript side calls the
        // function by.
        final Map<String, FREFunction> functionMap = new HashMap<>();
        functionMap.put("getDeviceInfo", new GetDeviceInfo());
        return functionMap;
    }

    @Override
    public void dispose() {
    }

    /** Returns one JSON string, or null after logging an exception. */
    private static class GetDeviceInfo implements FREFunction {

        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            // Any exception raised while building the JSON or the FREObject is logged with its
            // stack trace and becomes a null result, so nothing is thrown back to the caller.
            try {
                final JSONObject deviceInfoJson = new JSONObject();
                deviceInfoJson.put("manufacturer", Build.MANUFACTURER);
                deviceInfoJson.put("model", Build.MODEL);
                deviceInfoJson.put("os_version", Build.VERSION.RELEASE);
                // SDK_INT is an int, so it becomes a JSON number, while the other three fields are
                // strings.
                deviceInfoJson.put("sdk_int", Build.VERSION.SDK_INT);
                return FREObject.newObject(deviceInfoJson.toString());
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        }
    }
}
