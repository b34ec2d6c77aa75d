// Stand-in for the PrineRel ad SDK's PrineRelAdNetworkManager (prinerel.sdk.base), the adapters' host, which is not published.
package prinerel.sdk.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;

/**
 * Finds a network's adapters by class name: IRONSOURCE gives
 * prinerel.sdk.networkadapter.PrineRelIronsourceInitAdapter and PrineRelIronsourceFullScreenAdapter.
 */
public final class PrineRelAdNetworkManager {
    private static final PrineRelAdNetworkManager instance = new PrineRelAdNetworkManager();

    private final Map<String, PrineRelAdNetworkInitInterface> initAdapters = new HashMap<>();

    private PrineRelAdNetworkManager() {
    }

    public static PrineRelAdNetworkManager getInstance() {
        return instance;
    }

    /** Loaded once, then the same instance. */
    public PrineRelAdNetworkInitInterface getInitAdapter(String network) {
        PrineRelAdNetworkInitInterface adapter = initAdapters.get(network);
        if (adapter == null) {
            adapter = (PrineRelAdNetworkInitInterface) newAdapter(network, "InitAdapter");
            initAdapters.put(network, adapter);
        }
        return adapter;
    }

    /** Initializes the network unless its init adapter has been initialized already. */
    public void initialize(String network, Activity activity, String[] initData) {
        final PrineRelAdNetworkInitInterface adapter = getInitAdapter(network);
        if (!adapter.isInitialized()) {
            adapter.initialize(activity, initData);
        }
    }

    public PrineRelFullScreenInterface getFullScreenAdapter(String network) {
        return (PrineRelFullScreenInterface) newAdapter(network, "FullScreenAdapter");
    }

    private static Object newAdapter(String network, String kind) {
        final String className = "prinerel.sdk.networkadapter.PrineRel" + network.charAt(0)
                + network.substring(1).toLowerCase(Locale.ROOT) + kind;
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No adapter " + className, e);
        }
    }
}
