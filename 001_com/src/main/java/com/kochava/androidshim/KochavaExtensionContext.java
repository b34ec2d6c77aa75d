/*
 * Bridges the native-extension host to the static Tracker API. getFunctions maps each
 * host-callable name to an inner FREFunction. Each function unwraps its FREObject arguments, calls
 * Tracker, and either wraps the result or returns null. ffiConfigure turns a JSON config string
 * into a Tracker.Configuration: it consumes each recognised key, stores network URL overrides in
 * the "koov" preferences, and passes the leftover keys through as custom values. The context also
 * serves as the attribution and consent listener and forwards those callbacks to the host as
 * asynchronous status events. Every function catches and logs its exceptions, so the host sees a
 * failure only as a null result.
 */
package com.kochava.androidshim;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kochava.base.AttributionListener;
import com.kochava.base.ConsentStatusChangeListener;
import com.kochava.base.Tracker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KochavaExtensionContext extends FREContext implements AttributionListener, ConsentStatusChangeListener {
    /**
     * Log tag prefix; ffiConfigure appends its own name, while the other methods log under the
     * bare prefix.
     */
    private static final String TAG = "KO/TR/AI/";
    /**
     * Preference keys under which ffiConfigure stores URL overrides in the "koov" file, which
     * resetTracker clears wholesale.
     */
    private static final String URL_INIT = "url_init";
    private static final String URL_PUSH_TOKEN_ADD = "url_push_token_add";
    private static final String URL_PUSH_TOKEN_REMOVE = "url_push_token_remove";
    private static final String URL_GET_ATTRIBUTION = "url_get_attribution";
    private static final String URL_INITIAL = "url_initial";
    private static final String URL_UPDATE = "url_update";
    private static final String URL_IDENTITY_LINK = "url_identity_link";
    private static final String URL_EVENT = "url_event";
    /**
     * Package-private, so only code in this package can create the context.
     */
    KochavaExtensionContext() {
    }

    @Override
    public final void onAttributionReceived(final String stringCompletionData) {
        // The attribution string is forwarded unchanged as the event level. This fires only if
        // ffiConfigure saw retrieveAttribution true and registered this object as the listener.
        this.dispatchStatusEventAsync("ATTRIBUTION_EVENT_TYPE", stringCompletionData);
    }

    @Override
    public final void onConsentStatusChange() {
        // The event carries an empty JSON object as payload, so the host has to call
        // ffiGetConsentStatus to learn the new state.
        this.dispatchStatusEventAsync("CONSENT_STATUS_CHANGE_EVENT_TYPE", "{}");
    }

    /**
     * Accepts a JSONObject as is and parses a String. Any other type, null, or a parse failure
     * yields null, which callers treat as "not supplied".
     */
    private static JSONObject optJsonObject(final Object obj) {
        if (obj instanceof JSONObject) {
            return (JSONObject)obj;
        }
        if (obj instanceof String) {
            try {
                return new JSONObject((String)obj);
            } catch (final Throwable t) {
                return null;
            }
        }
        return null;
    }

    /**
     * Only a real Boolean counts. The string "true" or the number 1 yields null, so the setting is
     * left untouched rather than guessed.
     */
    private static Boolean optBoolean(final Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean)obj;
        }
        return null;
    }

    /**
     * Integers 0 to 5 pass straight through, and the names NONE to TRACE map case-insensitively to
     * 0 to 5. For example, "warn" gives 2, while 7, "verbose", or a Double such as 3.0 all return
     * the fallback.
     */
    private static int optLogLevel(final Object obj, final int fallbackLevelInt) {
        if (obj instanceof Integer) {
            final int integerLevel = (Integer)obj;
            if (integerLevel >= 0 && integerLevel <= 5) {
                return integerLevel;
            }
        } else if (obj instanceof String) {
            final String stringLevel = (String)obj;
            if ("NONE".equalsIgnoreCase(stringLevel)) {
                return 0;
            }
            if ("ERROR".equalsIgnoreCase(stringLevel)) {
                return 1;
            }
            if ("WARN".equalsIgnoreCase(stringLevel)) {
                return 2;
            }
            if ("INFO".equalsIgnoreCase(stringLevel)) {
                return 3;
            }
            if ("DEBUG".equalsIgnoreCase(stringLevel)) {
                return 4;
            }
            if ("TRACE".equalsIgnoreCase(stringLevel)) {
                return 5;
            }
        }
        return fallbackLevelInt;
    }

    /**
     * Returns null for a null or empty object, so the caller skips setting a link. Non-string
     * values are dropped, so {"id":5} produces an empty IdentityLink rather than null.
     */
    private static Tracker.IdentityLink optIdentityLink(final JSONObject jsonObject) {
        Tracker.IdentityLink outputIdentityLink = null;
        if (jsonObject != null && jsonObject.length() != 0) {
            outputIdentityLink = new Tracker.IdentityLink();
            final Iterator<String> keysIterator = jsonObject.keys();
            while (keysIterator.hasNext()) {
                final String key = keysIterator.next();
                final Object value = jsonObject.opt(key);
                if (value instanceof String) {
                    outputIdentityLink.add(key, (String)value);
                }
            }
        }
        return outputIdentityLink;
    }

    /**
     * Returns false without configuring when the string is not a JSON object or carries a control
     * key; otherwise it returns Tracker.isConfigured(). Each recognised key is removed after it is
     * read, because whatever remains at the end is sent as custom configuration.
     */
    public boolean ffiConfigure(final String config) {
        Log.d(TAG + "ffiConfigure", config);
        final JSONObject jsonObject = optJsonObject(config);
        if (jsonObject == null) {
            return false;
        }

        // Only the presence of a control key matters, not its value. If both control keys are
        // present, unconfigure takes precedence and reset is skipped.
        if (jsonObject.has("INTERNAL_UNCONFIGURE")) {
            unConfigureTracker();
            return false;
        }

        if (jsonObject.has("INTERNAL_RESET")) {
            resetTracker();
            return false;
        }

        // The configuration is built from the host activity, which is also used below for
        // preferences.
        final Tracker.Configuration configuration = new Tracker.Configuration(getActivity());
        String appGuidString = jsonObject.optString("androidAppGUIDString", null);
        if (appGuidString != null) {
            configuration.setAppGuid(appGuidString);
        }
        // All three platform GUID keys are removed even though only the Android one is used, so
        // the others never leak into the custom values.
        jsonObject.remove("androidAppGUIDString");
        jsonObject.remove("iOSAppGUIDString");
        jsonObject.remove("windowsAppGUIDString");

        String appPartnerString = jsonObject.optString("partner_name", null);
        if (appPartnerString != null) {
            configuration.setPartnerName(appPartnerString);
        }
        jsonObject.remove("partner_name");

        // A value of -1 means the level was absent or unrecognised, and in that case the SDK
        // default is kept.
        final int logLevel = optLogLevel(jsonObject.opt("logLevelEnum"), -1);
        if (logLevel != -1) {
            configuration.setLogLevel(logLevel);
        }
        jsonObject.remove("logLevelEnum");

        // Attribution callback
        if (jsonObject.optBoolean("retrieveAttribution", false)) {
            // Unlike optBoolean above, org.json's optBoolean also coerces the strings "true" and
            // "false".
            configuration.setAttributionListener(this);
        }
        jsonObject.remove("retrieveAttribution");

        // An explicit false still turns management off; only true also registers this object for
        // consent-change callbacks.
        final Boolean consentIntelligentManagement = optBoolean(jsonObject.opt("consentIntelligentManagement"));
        if (consentIntelligentManagement != null) {
            configuration.setIntelligentConsentManagement(consentIntelligentManagement);
            if (consentIntelligentManagement) {
                configuration.setConsentStatusChangeListener(this);

            }
        }
        jsonObject.remove("consentIntelligentManagement");

        // Nullable limit_ad_tracking
        final Boolean limitAdTracking = optBoolean(jsonObject.opt("limitAdTracking"));
        if (limitAdTracking != null) {
            configuration.setAppLimitAdTracking(limitAdTracking);
        }
        jsonObject.remove("limitAdTracking");

        // Nullable identity_link
        final Tracker.IdentityLink identityLink = optIdentityLink(optJsonObject(jsonObject.opt("identityLink")));
        if (identityLink != null) {
            configuration.setIdentityLink(identityLink);
        }
        jsonObject.remove("identityLink");

        // The version and build date are reported before configure, and each is null when absent.
        Tracker.ext(
                jsonObject.optString("versionExtension", null),
                jsonObject.optString("wrapperBuildDateString", null));
        jsonObject.remove("versionExtension");
        jsonObject.remove("wrapperBuildDateString");

        // Stores the network transaction URL overrides
        final SharedPreferences.Editor netTransactionsEditor = getActivity().getSharedPreferences("koov", Context.MODE_PRIVATE).edit();

        // Each key is removed before its null check, so it is dropped even when absent. Because
        // the editor is never cleared here, an override stored by an earlier call survives if this
        // config omits that key.
        String urlString = jsonObject.optString("initNetTransactionURLString", null);
        jsonObject.remove("initNetTransactionURLString");
        if (urlString != null) {
            netTransactionsEditor.putString(URL_INIT, urlString);
        }

        urlString = jsonObject.optString("remoteNotificationsDeviceTokenAddNetTransactionURLString", null);
        jsonObject.remove("remoteNotificationsDeviceTokenAddNetTransactionURLString");
        if (urlString != null) {
            netTransactionsEditor.putString(URL_PUSH_TOKEN_ADD, urlString);
        }

        urlString = jsonObject.optString("remoteNotificationsDeviceTokenRemoveNetTransactionURLString", null);
        jsonObject.remove("remoteNotificationsDeviceTokenRemoveNetTransactionURLString");
        if (urlString != null) {
            netTransactionsEditor.putString(URL_PUSH_TOKEN_REMOVE, urlString);
        }

        urlString = jsonObject.optString("getAttributionNetTransactionURLString", null);
        jsonObject.remove("getAttributionNetTransactionURLString");
        if (urlString != null) {
            netTransactionsEditor.putString(URL_GET_ATTRIBUTION, urlString);
        }

        urlString = jsonObject.optString("initialNetTransactionURLString", null);
        jsonObject.remove("initialNetTransactionURLString");
        if (urlString != null) {
            netTransactionsEditor.putString(URL_INITIAL, urlString);
        }

        urlString = jsonObject.optString("updateNetTransactionURLString", null);
        jsonObject.remove("updateNetTransactionURLString");
        if (urlString != null) {
            netTransactionsEditor.putString(URL_UPDATE, urlString);
        }

        urlString = jsonObject.optString("identityLinkNetTransactionURLString", null);
        jsonObject.remove("identityLinkNetTransactionURLString");
        if (urlString != null) {
            netTransactionsEditor.putString(URL_IDENTITY_LINK, urlString);
        }

        urlString = jsonObject.optString("arrayNetTransactionURLString", null);
        jsonObject.remove("arrayNetTransactionURLString");
        if (urlString != null) {
            netTransactionsEditor.putString(URL_EVENT, urlString);
        }

        // apply updates the in-memory preferences immediately and writes to disk later, so the
        // overrides are visible to reads during the configure call below.
        netTransactionsEditor.apply();

        // These URL keys are accepted but not stored; removing them only keeps them out of the
        // custom configuration.
        jsonObject.remove("deepLinkNetTransactionURLString");
        jsonObject.remove("eventNetTransactionURLString");
        jsonObject.remove("sessionNetTransactionURLString");

        // Remaining keys are passed through as custom configuration
        configuration.addCustom(jsonObject);

        Tracker.configure(configuration);
        return Tracker.isConfigured();
    }

    /**
     * A null receiver means unConfigure is invoked as a static method, and it is reached through
     * reflection because it is not public. Any failure, such as the method not existing, is only
     * logged, and ffiConfigure returns false either way.
     */
    private void unConfigureTracker(){
        try{
            final Method unConfigureMethod = Tracker.class.getDeclaredMethod("unConfigure");
            unConfigureMethod.setAccessible(true);
            unConfigureMethod.invoke(null);
        }catch (final Exception e){
            Log.w(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Deletes the "kodb" database and clears both preference files, including the URL overrides
     * written by ffiConfigure. It makes no call on Tracker itself.
     */
    private void resetTracker(){
        getActivity().deleteDatabase("kodb");
        getActivity().getSharedPreferences("kosp", Context.MODE_PRIVATE).edit().clear().apply();
        getActivity().getSharedPreferences("koov", Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A fresh map and fresh function instances are built on each call; the keys must match the
        // names the host invokes.
        final Map<String, FREFunction> functionMap = new HashMap<>();

        functionMap.put("ffiConfigure", new KCConfigure());
        functionMap.put("ffiSetIdentityLink", new KCSetIdentityLink());
        functionMap.put("ffiGetAttribution", new KCGetAttribution());

        functionMap.put("ffiSetAppLimitAdTracking", new KCSetAppLimitAdTracking());
        functionMap.put("ffiSendDeepLink", new KCSendDeepLink());
        functionMap.put("ffiGetDeviceId", new KCDeviceId());
        functionMap.put("ffiSendEventWithInfoString", new KCSendEventWithInfoString());
        functionMap.put("ffiSendEventWithInfoDictionary", new KCSendEventWithInfoDictionary());
        functionMap.put("ffiSendEventGooglePlayReceipt", new KCSendEventGooglePlayReceipt());
        functionMap.put("ffiGetVersion", new KCVersion());
        functionMap.put("ffiAddPushToken", new KCAddPushToken());
        functionMap.put("ffiRemovePushToken", new KCRemovePushToken());
        functionMap.put("ffiSetConsentGranted", new KCSetConsentGranted());
        functionMap.put("ffiSetConsentPrompted", new KCSetConsentPrompted());
        functionMap.put("ffiGetConsentStatus", new KCGetConsentStatus());


        return functionMap;
    }

    @Override
    public void dispose() {
    }


    private class KCVersion implements FREFunction {
        @Override
        public FREObject call(final FREContext freContext, final FREObject[] freObjects) {
            try {
                return FREObject.newObject(Tracker.getVersion());
            } catch (final Exception exception) {
                Log.e(TAG, Log.getStackTraceString(exception));
                return null;
            }
        }
    }

    private class KCDeviceId implements FREFunction {
        @Override
        public FREObject call(final FREContext freContext, final FREObject[] freObjects) {
            try {
                return FREObject.newObject(Tracker.getDeviceId());
            } catch (final Exception exception) {
                Log.e(TAG, Log.getStackTraceString(exception));
                return null;
            }
        }
    }

    private class KCConfigure implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                // A missing first argument throws, which is caught below, and the host then
                // receives null instead of false.
                final String config = freObjects[0].getAsString();
                return FREObject.newObject(KochavaExtensionContext.this.ffiConfigure(config));
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        }
    }

    private class KCGetAttribution implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                return FREObject.newObject(Tracker.getAttribution());
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        }
    }

    private class KCSendDeepLink implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                // An absent argument or a null string reaches Tracker as is, and only a thrown
                // exception is logged.
                Tracker.sendEventDeepLink(freObjects[0].getAsString());
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            return null;
        }
    }

    private class KCSetAppLimitAdTracking implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                // getAsBool throws if the argument is not a Boolean, in which case nothing is set.
                Tracker.setAppLimitAdTracking(freObjects[0].getAsBool());
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            return null;
        }
    }

    private class KCSetIdentityLink implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                final String stringIdentityLink = freObjects[0].getAsString();
                // Unlike the config path, invalid JSON throws here and nothing is set. An empty
                // object yields a null link, which is passed to setIdentityLink.
                final Tracker.IdentityLink identityLink = optIdentityLink(new JSONObject(stringIdentityLink));
                Tracker.setIdentityLink(identityLink);
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            return null;
        }
    }

    private class KCSendEventWithInfoString implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                final String eventType = freObjects[0].getAsString();
                final String infoString = freObjects[1].getAsString();
                // A null info string is sent as an empty string instead.
                if (infoString == null) {
                    Tracker.sendEvent(eventType, "");
                } else {
                    Tracker.sendEvent(eventType, infoString);
                }
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            return null;
        }
    }

    private class KCSendEventWithInfoDictionary implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                // Identical to the string variant; the host passes the dictionary already
                // serialised as a string.
                final String eventType = freObjects[0].getAsString();
                final String infoString = freObjects[1].getAsString();
                if (infoString == null) {
                    Tracker.sendEvent(eventType, "");
                } else {
                    Tracker.sendEvent(eventType, infoString);
                }
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            return null;
        }
    }

    private class KCSendEventGooglePlayReceipt implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                final String eventType = freObjects[0].getAsString();
                final String infoString = freObjects[1].getAsString();
                // Four arguments are required, and fewer throws before any event is built.
                final String receiptString = freObjects[2].getAsString();
                final String signatureString = freObjects[3].getAsString();
                final Tracker.Event event = new Tracker.Event(eventType);
                event.setGooglePlayReceipt(receiptString, signatureString);

                // Info that is not a JSON object becomes null here, and that null is passed to
                // addCustom.
                event.addCustom(optJsonObject(infoString));
                Tracker.sendEvent(event);
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            return null;
        }
    }

    private class KCAddPushToken implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                // The token string is passed unchanged; when ffiConfigure supplied a push-token
                // URL override, it is stored in "koov".
                Tracker.addPushToken(freObjects[0].getAsString());
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return null;
        }
    }

    private class KCRemovePushToken implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                Tracker.removePushToken(freObjects[0].getAsString());
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return null;
        }
    }

    private class KCSetConsentGranted implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                // A non-Boolean argument throws, so consent is left unchanged.
                Tracker.setConsentGranted(freObjects[0].getAsBool());
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return null;
        }
    }

    private class KCSetConsentPrompted implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                // The host's "prompted" call clears the should-prompt flag and ignores any
                // arguments.
                Tracker.clearConsentShouldPrompt();
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return null;
        }
    }

    private class KCGetConsentStatus implements FREFunction {
        @Override
        public FREObject call(final FREContext context, final FREObject[] freObjects) {
            try {
                // Builds a snapshot that the host parses as JSON. The partners string must be a
                // JSON array; otherwise the constructor throws and null is returned.
                final JSONObject consentStatusJson = new JSONObject();
                consentStatusJson.put("description", Tracker.getConsentDescription());
                consentStatusJson.put("required", Tracker.isConsentRequired());
                consentStatusJson.put("granted", Tracker.isConsentGranted());
                consentStatusJson.put("response_time", Tracker.getConsentResponseTime());
                consentStatusJson.put("should_prompt", Tracker.isConsentShouldPrompt());
                consentStatusJson.put("partners", new JSONArray(Tracker.getConsentPartnersJson()));

                return FREObject.newObject(consentStatusJson.toString());
            } catch (final Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        }
    }

}
