/*
 * Plays the AIR runtime's role for both extensions and prints what comes back. Each extension is
 * loaded by class name, initialized and given a context wired to one activity and a printing
 * status listener. Functions are then looked up by name and called with string or boolean
 * arguments. Status events are posted to the main looper, so they print only once the looper is
 * idled. The Kochava run configures first, exercises each function, and ends by unconfiguring and
 * then resetting.
 */
package air.com.qublix.penguincubes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the AIR runtime's part for both extensions under Robolectric, and prints what
 * each function returned and each status event that came back; the log
 * lines show what the tracker stand-in sent. The README's start command runs
 * it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sends Robolectric's captured log lines to standard output, so the lines the tracker logs
        // appear between the printed results.
        ShadowLog.stream = System.out;

        // getDeviceInfo takes no arguments, so this prints the Build facts as a JSON string.
        final FREContext deviceInfo = start("com.mitalix.ane.deviceinfo.DeviceInfoExtension", activity);
        call(deviceInfo, "getDeviceInfo");

        final FREContext kochava = start("com.kochava.androidshim.KochavaExtension", activity);
        // Configure must come before the other Kochava calls; the tests show that the device ID
        // reads as empty while the tracker is not configured.
        call(kochava, "ffiConfigure", "{\"androidAppGUIDString\":\"koguid-example\",\"partner_name\":\"partner\","
                + "\"retrieveAttribution\":true,\"consentIntelligentManagement\":true,\"versionExtension\":\"AIR example\"}");
        call(kochava, "ffiGetVersion");
        call(kochava, "ffiGetDeviceId");
        call(kochava, "ffiSetIdentityLink", "{\"user\":\"player-1\"}");
        call(kochava, "ffiSetAppLimitAdTracking", false);
        call(kochava, "ffiSendDeepLink", "game://level/3");
        call(kochava, "ffiSendEventWithInfoString", "level_complete", "{\"level\":3}");
        // A null argument is passed through as a null string FREObject, because the conversion in
        // call casts anything that is not a Boolean to String.
        call(kochava, "ffiSendEventWithInfoDictionary", "tutorial_done", null);
        call(kochava, "ffiSendEventGooglePlayReceipt", "purchase", "{\"sku\":\"coins\"}", "receipt-data", "signature");
        call(kochava, "ffiAddPushToken", "push-token");
        call(kochava, "ffiRemovePushToken", "push-token");
        call(kochava, "ffiGetConsentStatus");
        call(kochava, "ffiSetConsentPrompted");
        call(kochava, "ffiSetConsentGranted", true);
        call(kochava, "ffiGetConsentStatus");
        // Status events are delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the idle, so the attribution status event has already been delivered and
        // printed above this line.
        call(kochava, "ffiGetAttribution");
        // These two calls use the internal keys, which unconfigure and then reset, so this run
        // leaves nothing configured.
        call(kochava, "ffiConfigure", "{\"INTERNAL_UNCONFIGURE\":true}");
        call(kochava, "ffiConfigure", "{\"INTERNAL_RESET\":true}");
    }

    private static FREContext start(String extensionClassName, Activity activity) throws Exception {
        // Needs a public no-argument constructor; initialize is called before createContext, in
        // the same order as the runtime.
        final FREExtension extension = (FREExtension) Class.forName(extensionClassName).getDeclaredConstructor().newInstance();
        extension.initialize();
        final FREContext context = extension.createContext("");
        // The activity is set before any function runs, since the Kochava tests read the bridge's
        // shared preferences back from this activity.
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> System.out.println("status event " + code + " " + level));
        return context;
    }

    private static void call(FREContext context, String function, Object... args) {
        final FREObject[] freObjects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            // Booleans become boolean FREObjects and everything else is cast to String, so null is
            // accepted but any other type throws ClassCastException.
            freObjects[i] = args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
        }
        // An unknown function name yields null from the map and a NullPointerException here.
        final FREObject result = context.getFunctions().get(function).call(context, freObjects);
        String shown;
        try {
            // A null result prints as "null"; getAsString throws IllegalStateException for a
            // boolean result, which is then printed through getAsBool.
            shown = result == null ? "null" : result.getAsString();
        } catch (IllegalStateException notAString) {
            shown = String.valueOf(result.getAsBool());
        }
        System.out.println(function + " -> " + shown);
    }
}
