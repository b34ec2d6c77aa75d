/*
 * Tests the Kochava bridge by calling its functions through the map that getFunctions returns, the
 * same way the AIR runtime does. What the bridge passed on to the tracker is read from log lines
 * tagged KochavaTracker, each an action name followed by its data. Status events are gathered in
 * events, but only after a test idles the main looper. Each test gets a new activity and context
 * and unconfigures first, because the tracker's state outlives a single test.
 */
package com.kochava.androidshim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Calls the bridge's functions by name, as the AIR runtime does; the tracker's sends are its log lines. */
@RunWith(RobolectricTestRunner.class)
public class KochavaExtensionContextTest {
    /**
     * A JSON fragment without braces, spliced into the configuration literals so that each test
     * builds a valid configuration.
     */
    private static final String GUID = "\"androidAppGUIDString\":\"koguid-123\"";

    /**
     * Each status event is recorded as its code and level joined by one space.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FREContext context;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FREExtension extension = (FREExtension) Class.forName("com.kochava.androidshim.KochavaExtension")
                .getDeclaredConstructor().newInstance();
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> events.add(code + " " + level));
        // The tracker is static and outlives a test.
        call("ffiConfigure", "{\"INTERNAL_UNCONFIGURE\":true}");
    }

    /**
     * Builds the same argument array as the runtime: Boolean values become boolean FREObjects and
     * any other value is cast to String, which lets null through.
     */
    private FREObject call(String function, Object... args) {
        final FREObject[] freObjects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            freObjects[i] = args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
        }
        return context.getFunctions().get(function).call(context, freObjects);
    }

    private boolean configure(String json) {
        // Throws NullPointerException when the function returns null, as it does when called
        // without arguments, so that case goes through call instead.
        return call("ffiConfigure", json).getAsBool();
    }

    private String callString(String function) {
        return call(function).getAsString();
    }

    /** What the tracker sent, one "action data" line each. */
    private List<String> sent() {
        return ShadowLog.getLogsForTag("KochavaTracker").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void configureBuildsTheConfigurationAndPassesUnknownKeysOn() throws Exception {
        // Mixes keys the bridge maps, an iOS GUID, version and URL keys, and an unknown key,
        // shard, to show what is renamed, what is dropped and what is passed on.
        assertTrue(configure("{" + GUID + ",\"iOSAppGUIDString\":\"ios\",\"partner_name\":\"partner\",\"logLevelEnum\":\"warn\","
                + "\"limitAdTracking\":true,\"identityLink\":{\"user\":\"u1\",\"level\":3},\"versionExtension\":\"AIR 1.2\","
                + "\"initNetTransactionURLString\":\"https://init.example\",\"eventNetTransactionURLString\":\"x\",\"shard\":\"eu\"}"));

        // The first line is the configure action, and its data is the JSON payload given to the
        // tracker.
        final String line = sent().get(0);
        assertTrue(line, line.startsWith("configure "));
        final JSONObject payload = new JSONObject(line.substring("configure ".length()));
        assertEquals("koguid-123", payload.getString("app_guid"));
        assertEquals("partner", payload.getString("partner_name"));
        // The name "warn" arrives as log level 2.
        assertEquals(2, payload.getInt("log_level"));
        assertTrue(payload.getBoolean("app_limit_tracking"));
        // Only string values survive in the identity link, so the numeric level 3 is dropped.
        assertEquals("{\"user\":\"u1\"}", payload.getJSONObject("identity_link").toString());
        assertEquals("eu", payload.getString("shard"));
        // Six keys in all: app_guid, partner_name, log_level, app_limit_tracking, identity_link
        // and shard; the iOS GUID, the version extension and both URL keys stay out of the
        // payload.
        assertEquals(6, payload.length());
        // The init URL is kept in the koov preferences under url_init rather than sent.
        assertEquals("https://init.example",
                activity.getSharedPreferences("koov", Context.MODE_PRIVATE).getString("url_init", null));
    }

    @Test
    public void configureRejectsBadInput() {
        // Malformed JSON returns false, no argument at all returns null, and a configuration
        // without the Android GUID returns false.
        assertFalse(configure("{not json"));
        assertNull(call("ffiConfigure"));
        assertFalse(configure("{\"partner_name\":\"partner\"}"));
        // A numeric log level is still accepted, but the payload of that last configure carries no
        // log_level.
        assertTrue(configure("{" + GUID + ",\"logLevelEnum\":7}"));
        final List<String> sent = sent();
        assertFalse(sent.get(sent.size() - 1).contains("log_level"));
    }

    @Test
    public void unconfigureAndResetControlTheTracker() {
        assertTrue(configure("{" + GUID + "}"));
        final String deviceId = callString("ffiGetDeviceId");

        // A configuration holding both internal keys returns false, and the device ID then reads
        // as empty.
        assertFalse(configure("{\"INTERNAL_UNCONFIGURE\":true,\"INTERNAL_RESET\":true}"));
        assertEquals("", callString("ffiGetDeviceId"));
        assertTrue(configure("{" + GUID + "}"));
        // Configuring again after only an unconfigure restores the same device ID.
        assertEquals(deviceId, callString("ffiGetDeviceId"));

        // Reset alone also returns false and empties the kosp preferences, so the next configure
        // yields a different device ID.
        assertFalse(configure("{\"INTERNAL_RESET\":true}"));
        assertTrue(activity.getSharedPreferences("kosp", Context.MODE_PRIVATE).getAll().isEmpty());
        configure("{\"INTERNAL_UNCONFIGURE\":true}");
        assertTrue(configure("{" + GUID + "}"));
        assertNotEquals(deviceId, callString("ffiGetDeviceId"));
    }

    @Test
    public void setIdentityLinkSendsStringValuesOnly() {
        configure("{" + GUID + "}");
        // Only string values are kept; broken JSON logs nothing, and an empty object logs the
        // no-identity-link line.
        call("ffiSetIdentityLink", "{\"user\":\"u2\",\"level\":3}");
        call("ffiSetIdentityLink", "{broken");
        call("ffiSetIdentityLink", "{}");
        assertEquals("[configure {\"app_guid\":\"koguid-123\"}, setIdentityLink {\"user\":\"u2\"}, setIdentityLink: no identity link]",
                sent().toString());
    }

    @Test
    public void attributionIsSentAsStatusEventAndReadBack() {
        // With retrieveAttribution set, the bridge posts an attribution status event, and it
        // arrives only after the idle.
        configure("{" + GUID + ",\"retrieveAttribution\":true}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[ATTRIBUTION_EVENT_TYPE {\"attribution\":\"false\"}]", events.toString());
        // The attribution the event reported can also be read back as the same JSON string.
        assertEquals("{\"attribution\":\"false\"}", callString("ffiGetAttribution"));
    }

    @Test
    public void trackerCallsAreForwarded() {
        configure("{" + GUID + "}");
        // subList(1, 7) skips the configure line; a null info argument ends in "sendEvent purchase
        // " with empty data.
        call("ffiSetAppLimitAdTracking", true);
        call("ffiSendDeepLink", "game://level/3");
        call("ffiAddPushToken", "token-1");
        call("ffiRemovePushToken", "token-1");
        call("ffiSendEventWithInfoString", "level_up", "{\"level\":3}");
        call("ffiSendEventWithInfoDictionary", "purchase", null);

        assertEquals("[setAppLimitAdTracking true, sendEventDeepLink game://level/3, addPushToken token-1, "
                + "removePushToken token-1, sendEvent level_up {\"level\":3}, sendEvent purchase ]", sent().subList(1, 7).toString());
    }

    @Test
    public void googlePlayReceiptEventCarriesReceiptAndInfo() throws Exception {
        configure("{" + GUID + "}");
        // One of the two later calls sends nothing, since sent holds only configure and two
        // events.
        call("ffiSendEventGooglePlayReceipt", "purchase", "{\"sku\":\"coins\"}", "receipt-data", "signature");
        call("ffiSendEventGooglePlayReceipt", "purchase", "not json", "receipt-data", "signature");
        call("ffiSendEventGooglePlayReceipt", "purchase", "{}");

        final List<String> sent = sent();
        assertEquals(3, sent.size());
        // The info keys are merged with the event name, receipt and signature into one event
        // object.
        final JSONObject event = new JSONObject(sent.get(1).substring("sendEvent ".length()));
        assertEquals("purchase", event.getString("event_name"));
        assertEquals("receipt-data", event.getString("receipt"));
        assertEquals("signature", event.getString("receipt_signature"));
        assertEquals("coins", event.getString("sku"));
        assertEquals(3, new JSONObject(sent.get(2).substring("sendEvent ".length())).length());
    }

    @Test
    public void deviceIdAndVersionComeFromTheTracker() {
        // Before any configure, the device ID is an empty string.
        assertEquals("", callString("ffiGetDeviceId"));
        configure("{" + GUID + ",\"versionExtension\":\"AIR 1.2\",\"wrapperBuildDateString\":\"2024-05-01\"}");
        assertTrue(callString("ffiGetDeviceId").startsWith("KA"));
        // The version ends with the version extension and the wrapper build date in parentheses,
        // separated by one space.
        assertTrue(callString("ffiGetVersion").endsWith("(AIR 1.2 2024-05-01)"));
    }

    @Test
    public void consentIsReportedAndItsChangeSentAsStatusEvent() throws Exception {
        // With intelligent consent management on, consent is required, a prompt is due and the
        // partner list is empty.
        configure("{" + GUID + ",\"consentIntelligentManagement\":true}");
        JSONObject status = new JSONObject(callString("ffiGetConsentStatus"));
        assertTrue(status.getBoolean("required"));
        assertTrue(status.getBoolean("should_prompt"));
        assertEquals(0, status.getJSONArray("partners").length());

        call("ffiSetConsentPrompted");
        call("ffiSetConsentGranted", true);
        // Granting consent posts a change event; after the idle the prompt is no longer due and
        // the response time is set.
        shadowOf(Looper.getMainLooper()).idle();

        status = new JSONObject(callString("ffiGetConsentStatus"));
        assertFalse(status.getBoolean("should_prompt"));
        assertTrue(status.getBoolean("granted"));
        assertTrue(status.getLong("response_time") > 0);
        assertEquals("[CONSENT_STATUS_CHANGE_EVENT_TYPE {}]", events.toString());
    }
}
