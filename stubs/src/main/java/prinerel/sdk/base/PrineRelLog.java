// Stand-in for the PrineRel ad SDK's PrineRelLog (prinerel.sdk.base), the adapters' host, which is not published.
package prinerel.sdk.base;

import android.util.Log;

public final class PrineRelLog {
    private static final String TAG = "PrineRel";
    private static boolean adNetworkLogsEnabled;

    private PrineRelLog() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static boolean isAdNetworkLogsEnabled() {
        return adNetworkLogsEnabled;
    }

    public static void setAdNetworkLogsEnabled(boolean enabled) {
        adNetworkLogsEnabled = enabled;
    }
}
