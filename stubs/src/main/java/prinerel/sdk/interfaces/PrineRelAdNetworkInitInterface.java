// Stand-in for the PrineRel ad SDK's PrineRelAdNetworkInitInterface (prinerel.sdk.interfaces), the adapters' host, which is not published.
package prinerel.sdk.interfaces;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prinerel.sdk.listener.PrineRelAdListenerForNetworkAdapter;
import prinerel.sdk.listener.PrineRelInitializationListener;

/** A network's init adapter: initializes the network once and routes its callbacks to placements. */
public abstract class PrineRelAdNetworkInitInterface {
    /** True once the network has finished initializing. */
    public boolean isInitAdNetworkCompletedSuccessfully;
    /** Each placement's ad listener, by the key its full-screen adapter gives. */
    public final Map<String, Object> placementListeners = new HashMap<>();

    private final List<PrineRelInitializationListener> initListeners = new ArrayList<>();
    private final Set<Class<?>> lifeCycleIgnoredActivities = new HashSet<>();
    private boolean initialized;

    /** The network's settings and the zone types it serves; this stand-in reads none of them. */
    protected PrineRelAdNetworkInitInterface(boolean setting1, int setting2, int setting3, boolean setting4, String[] zoneTypes) {
    }

    public abstract void initialize(Activity activity, String[] initData);

    public abstract void setUserId(String userId);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract String getAdapterVersion();

    public abstract String getMinSdkVersion();

    public boolean isInitialized() {
        return initialized;
    }

    protected void setAsInitialized() {
        initialized = true;
    }

    public void setListenerForPlacement(String key, PrineRelAdListenerForNetworkAdapter listener) {
        placementListeners.put(key, listener);
    }

    /** Told once, at the next sendSuccessToInitListeners. */
    public void setInitListener(PrineRelInitializationListener listener) {
        initListeners.add(listener);
    }

    protected void sendSuccessToInitListeners() {
        final List<PrineRelInitializationListener> listeners = new ArrayList<>(initListeners);
        initListeners.clear();
        for (PrineRelInitializationListener listener : listeners) {
            listener.onInitialized();
        }
    }

    /** The host's part: lifecycle events of this activity class are not passed to the network. */
    public void ignoreActivityInLifeCycle(Class<? extends Activity> activityClass) {
        lifeCycleIgnoredActivities.add(activityClass);
    }

    protected boolean ignoreInLifeCycle(Activity activity) {
        return lifeCycleIgnoredActivities.contains(activity.getClass());
    }
}
