// Stand-in for the Kochava tracker (com.kochava.base.Tracker 3.x), which no registry serves.
// No server can be had: what the real tracker would send is logged under the tag "KochavaTracker",
// and the attribution it would fetch is the organic answer.
package com.kochava.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * Keeps its device id, attribution and consent state in the "kosp" preferences. Calls made while
 * it is not configured are dropped, and its getters then give empty values.
 */
public final class Tracker {
    private static final String TAG = "KochavaTracker";
    /**
     * A fixed version string, whereas the real tracker reports its own build's version.
     */
    private static final String VERSION = "AndroidTracker 3 (stand-in)";
    private static final String ORGANIC_ATTRIBUTION = "{\"attribution\":\"false\"}";

    private static Configuration configuration;
    private static String wrapperVersion;

    private Tracker() {
    }

    public static final class Configuration {
        private final Context context;
        private final JSONObject payload = new JSONObject();
        private AttributionListener attributionListener;
        private ConsentStatusChangeListener consentStatusChangeListener;
        private boolean intelligentConsentManagement;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setAppGuid(String appGuid) {
            put(payload, "app_guid", appGuid);
        }

        public void setPartnerName(String partnerName) {
            put(payload, "partner_name", partnerName);
        }

        public void setLogLevel(int logLevel) {
            put(payload, "log_level", logLevel);
        }

        public void setAttributionListener(AttributionListener listener) {
            attributionListener = listener;
        }

        public void setIntelligentConsentManagement(boolean enabled) {
            intelligentConsentManagement = enabled;
        }

        public void setConsentStatusChangeListener(ConsentStatusChangeListener listener) {
            consentStatusChangeListener = listener;
        }

        public void setAppLimitAdTracking(boolean limitAdTracking) {
            put(payload, "app_limit_tracking", limitAdTracking);
        }

        public void setIdentityLink(IdentityLink identityLink) {
            put(payload, "identity_link", identityLink.json);
        }

        public void addCustom(JSONObject custom) {
            putAll(payload, custom);
        }
    }

    public static final class IdentityLink {
        private final JSONObject json = new JSONObject();

        public IdentityLink add(String key, String value) {
            put(json, key, value);
            return this;
        }
    }

    public static final class Event {
        private final JSONObject json = new JSONObject();

        public Event(String eventName) {
            put(json, "event_name", eventName);
        }

        public Event setGooglePlayReceipt(String receiptData, String receiptSignature) {
            put(json, "receipt", receiptData);
            put(json, "receipt_signature", receiptSignature);
            return this;
        }

        public Event addCustom(JSONObject custom) {
            putAll(json, custom);
            return this;
        }
    }

    public static void configure(Configuration config) {
        if (configuration != null) {
            Log.w(TAG, "configure: already configured");
            return;
        }
        if (config.payload.optString("app_guid").isEmpty()) {
            Log.e(TAG, "configure: no app GUID");
            return;
        }
        configuration = config;
        final SharedPreferences prefs = prefs();
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", "KA" + UUID.randomUUID().toString().replace("-", "")).apply();
        }
        send("configure", config.payload);
        final AttributionListener listener = config.attributionListener;
        if (listener != null) {
            prefs.edit().putString("attribution", ORGANIC_ATTRIBUTION).apply();
            post(() -> listener.onAttributionReceived(ORGANIC_ATTRIBUTION));
        }
    }

    /** Private, as in the real tracker; the bridge reaches it by reflection. */
    private static void unConfigure() {
        configuration = null;
    }

    public static boolean isConfigured() {
        return configuration != null;
    }

    public static void ext(String versionExtension, String buildDate) {
        wrapperVersion = versionExtension == null ? null : versionExtension + (buildDate == null ? "" : " " + buildDate);
    }

    public static String getVersion() {
        return wrapperVersion == null ? VERSION : VERSION + " (" + wrapperVersion + ")";
    }

    public static String getDeviceId() {
        return isConfigured() ? prefs().getString("device_id", "") : "";
    }

    public static String getAttribution() {
        return isConfigured() ? prefs().getString("attribution", "") : "";
    }

    public static void sendEvent(String eventName, String eventInfo) {
        send("sendEvent", eventName + " " + eventInfo);
    }

    public static void sendEvent(Event event) {
        send("sendEvent", event.json);
    }

    public static void sendEventDeepLink(String uri) {
        send("sendEventDeepLink", uri);
    }

    public static void setAppLimitAdTracking(boolean limitAdTracking) {
        send("setAppLimitAdTracking", limitAdTracking);
    }

    public static void setIdentityLink(IdentityLink identityLink) {
        if (identityLink == null) {
            Log.w(TAG, "setIdentityLink: no identity link");
            return;
        }
        send("setIdentityLink", identityLink.json);
    }

    public static void addPushToken(String token) {
        send("addPushToken", token);
    }

    public static void removePushToken(String token) {
        send("removePushToken", token);
    }

    /** Consent is required while intelligent consent management is on. */
    public static boolean isConsentRequired() {
        return isConfigured() && configuration.intelligentConsentManagement;
    }

    public static boolean isConsentGranted() {
        return isConfigured() && prefs().getBoolean("consent_granted", false);
    }

    public static long getConsentResponseTime() {
        return isConfigured() ? prefs().getLong("consent_response_time", 0) : 0;
    }

    public static boolean isConsentShouldPrompt() {
        return isConsentRequired() && getConsentResponseTime() == 0 && !prefs().getBoolean("consent_prompted", false);
    }

    /**
     * Always empty in this stub, whereas the real tracker gives the consent text from its server
     * configuration.
     */
    public static String getConsentDescription() {
        return "";
    }

    /** No partners are known without the server. */
    public static String getConsentPartnersJson() {
        return "[]";
    }

    public static void setConsentGranted(boolean granted) {
        if (!isConsentRequired()) {
            Log.w(TAG, "setConsentGranted: consent is not required");
            return;
        }
        prefs().edit().putBoolean("consent_granted", granted)
                .putLong("consent_response_time", System.currentTimeMillis() / 1000).apply();
        send("setConsentGranted", granted);
        final ConsentStatusChangeListener listener = configuration.consentStatusChangeListener;
        if (listener != null) {
            post(listener::onConsentStatusChange);
        }
    }

    public static void clearConsentShouldPrompt() {
        if (isConfigured()) {
            prefs().edit().putBoolean("consent_prompted", true).apply();
        }
    }

    private static SharedPreferences prefs() {
        return configuration.context.getSharedPreferences("kosp", Context.MODE_PRIVATE);
    }

    private static void send(String action, Object data) {
        if (isConfigured()) {
            Log.i(TAG, action + " " + data);
        } else {
            Log.w(TAG, action + ": not configured, dropped");
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void putAll(JSONObject json, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            put(json, key, from.opt(key));
        }
    }
}
