/*
 * Drives the IronSource adapter through the objects PrineRelAdNetworkManager hands out, the way
 * the PrineRel SDK does. User data is set on the PrineRel singleton before the shared init adapter
 * is initialized, and full-screen ads are then loaded and shown with hostListener receiving the
 * outcomes. Calls that reached IronSource are read from log lines tagged IronSource. Posted work
 * runs only when a test idles the main looper, and init completion arrives only once the looper
 * has advanced three seconds, so each test chooses when every step happens.
 */
package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.base.PrineRelBannerResponseItem;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;
import prinerel.sdk.interfaces.PrineRelOfferwallSpendInterface;
import prinerel.sdk.listener.PrineRelAdListenerForNetworkAdapter;
import prinerel.sdk.listener.PrineRelInitializationListener;
import prinerel.sdk.listener.PrineRelVirtualCurrencyListener;

/** Drives the adapters as the PrineRel SDK does; IronSource's calls are its log lines. */
@RunWith(RobolectricTestRunner.class)
public class PrineRelIronsourceAdapterTest {
    private static final String NETWORK = "IRONSOURCE";

    /** An activity whose lifecycle the host keeps from the network. */
    public static class IgnoredActivity extends Activity {
    }

    /**
     * Host callbacks in arrival order, as short strings such as "ready IRONSOURCE" or "fail 508".
     */
    private final List<String> outcomes = new ArrayList<>();
    private final PrineRelAdListenerForNetworkAdapter hostListener = new PrineRelAdListenerForNetworkAdapter() {
        @Override
        public void onReady(String network, int eCPM) {
            outcomes.add("ready " + network);
        }

        @Override
        public void onFail(int code) {
            outcomes.add("fail " + code);
        }

        @Override
        public void onFailToShow(int code) {
            outcomes.add("failToShow " + code);
        }

        @Override
        public void onDismiss(String network) {
            outcomes.add("dismiss");
        }

        @Override
        public void onComplete(String network) {
            outcomes.add("complete");
        }

        @Override
        public void onClicked(String network) {
            outcomes.add("click");
        }
    };
    private Activity activity;
    private PrineRelAdNetworkInitInterface initAdapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter reads these values during initialize: gender 1 is sent as female, and
        // Configuration(true) becomes setConsent true.
        PrineRel.getInstance().setUserId("player-1");
        PrineRel.getInstance().setAge(30);
        PrineRel.getInstance().setGender(1);
        PrineRel.getInstance().setConfiguration(new PrineRel.Configuration(true));
        // Kept off so setAdaptersDebug is not called; only the first test turns it on.
        PrineRelLog.setAdNetworkLogsEnabled(false);
        initAdapter = PrineRelAdNetworkManager.getInstance().getInitAdapter(NETWORK);
        // The SDK keeps one init adapter for the process, so each test starts it anew.
        initAdapter.isInitAdNetworkCompletedSuccessfully = false;
    }

    private void initialize(String appKey) {
        // An empty app key makes IronSource's init fail, which later load and spend calls report
        // as code 508.
        initAdapter.initialize(activity, new String[]{appKey});
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void passInitDelay() {
        // Three seconds is the delay after which the adapter reports init completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private PrineRelFullScreenInterface load(String zoneType, String adSpaceId) {
        final PrineRelFullScreenInterface adapter = PrineRelAdNetworkManager.getInstance().getFullScreenAdapter(NETWORK);
        // The item carries the network name, the zone type that picks interstitial, rewarded video
        // or offerwall, and the ad space id.
        adapter.load(new PrineRelBannerResponseItem(NETWORK, zoneType, adSpaceId), hostListener);
        idle();
        return adapter;
    }

    private static void show(PrineRelFullScreenInterface adapter) {
        adapter.show();
        idle();
    }

    private static List<String> ironSourceCalls() {
        return ShadowLog.getLogsForTag("IronSource").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void initializeConfiguresIronSourceAndTellsInitListenersAfterThreeSeconds() {
        PrineRelLog.setAdNetworkLogsEnabled(true);
        final List<String> told = new ArrayList<>();
        initAdapter.setInitListener(new PrineRelInitializationListener() {
            @Override
            public void onInitialized() {
                told.add("initialized");
            }

            @Override
            public void onError(String errorData) {
                told.add(errorData);
            }
        });
        initialize("app-key");

        assertTrue(initAdapter.isInitialized());
        // Rewarded video and interstitial go through the demand-only init and the offerwall
        // through the regular init, both with the same key.
        assertEquals("[setUserId player-1, setAge 30, setGender female, setConsent true, "
                + "initISDemandOnly app-key [REWARDED_VIDEO, INTERSTITIAL], init app-key [OFFERWALL], setAdaptersDebug true]",
                ironSourceCalls().toString());
        // Before the delay, completion is neither flagged nor reported to the init listener.
        assertFalse(initAdapter.isInitAdNetworkCompletedSuccessfully);
        assertTrue(told.isEmpty());
        passInitDelay();
        assertTrue(initAdapter.isInitAdNetworkCompletedSuccessfully);
        assertEquals("[initialized]", told.toString());
    }

    @Test
    public void initializeLeavesUnknownSettingsUnsetAndFallsBackToTheGuid() {
        // An empty user id, age 0, gender 2 and no configuration mean no setAge, setGender or
        // setConsent, and the user id falls back to the stored GUID.
        PrineRel.getInstance().setUserId("");
        PrineRel.getInstance().setAge(0);
        PrineRel.getInstance().setGender(2);
        PrineRel.getInstance().setConfiguration(null);
        initialize("app-key");

        assertEquals("[setUserId " + PrineRelPreferences.getInstance().getGUID() + ", initISDemandOnly app-key [REWARDED_VIDEO, INTERSTITIAL], "
                + "init app-key [OFFERWALL]]", ironSourceCalls().toString());
    }

    @Test
    public void setUserIdFallsBackToTheGuid() {
        initAdapter.setUserId("player-2");
        // A null id is replaced with the stored GUID.
        initAdapter.setUserId(null);
        assertEquals("[setUserId player-2, setUserId " + PrineRelPreferences.getInstance().getGUID() + "]", ironSourceCalls().toString());
    }

    @Test
    public void lifecycleIsForwardedUnlessTheActivityIsIgnored() {
        // Calls for the ignored activity class are dropped, while the plain activity's pause and
        // resume are logged by class name.
        initAdapter.ignoreActivityInLifeCycle(IgnoredActivity.class);
        final Activity ignored = Robolectric.buildActivity(IgnoredActivity.class).setup().get();
        initAdapter.onPause(ignored);
        initAdapter.onResume(ignored);
        initAdapter.onPause(activity);
        initAdapter.onResume(activity);
        assertEquals("[onPause android.app.Activity, onResume android.app.Activity]", ironSourceCalls().toString());
    }

    @Test
    public void reportsAdapterAndMinSdkVersions() {
        assertEquals(".a16", initAdapter.getAdapterVersion());
        assertEquals("2.0.7", initAdapter.getMinSdkVersion());
    }

    @Test
    public void interstitialLoadsShowsIsClickedAndDismissed() {
        initialize("app-key");
        // The click is raised by calling the listener stored under "interstitial" plus the ad
        // space id, before showing.
        final PrineRelFullScreenInterface adapter = load(PrineRelFullScreenInterface.FULLSCREEN_BANNER, "int-1");
        ((PrineRelAdListenerForNetworkAdapter) initAdapter.placementListeners.get("interstitialint-1")).onClicked(NETWORK);
        show(adapter);
        // A second show after the dismiss has no loaded ad and reports failToShow -1.
        show(adapter);
        assertEquals("[ready IRONSOURCE, click, dismiss, failToShow -1]", outcomes.toString());
    }

    @Test
    public void interstitialLoadFailsWithTheNetworksCode() {
        initialize("");
        // IronSource's init failure code 508 is passed to the host unchanged.
        load(PrineRelFullScreenInterface.FULLSCREEN_BANNER, "int-2");
        assertEquals("[fail 508]", outcomes.toString());
    }

    @Test
    public void cachedInterstitialIsReadyAtOnceAndLateCallbacksAreDropped() {
        initialize("app-key");
        load(PrineRelFullScreenInterface.FULLSCREEN_BANNER, "int-3");
        // The second load is ready at once from the cache; the count of two covers the first load
        // and the test's direct call, and that direct result causes no third ready.
        load(PrineRelFullScreenInterface.FULLSCREEN_BANNER, "int-3");
        // A network result that no load waits for.
        IronSource.loadISDemandOnlyInterstitial("int-3");
        idle();
        assertEquals("[ready IRONSOURCE, ready IRONSOURCE]", outcomes.toString());
        assertEquals(2, ironSourceCalls().stream().filter(call -> call.equals("loadISDemandOnlyInterstitial int-3")).count());
    }

    @Test
    public void rewardedVideoWaitsForInitThenCompletes() {
        initialize("app-key");
        final PrineRelFullScreenInterface adapter = load(PrineRelFullScreenInterface.FULLSCREEN_VIDEO, "rv-1");
        // A rewarded load waits until init completes, so ready comes only after the delay.
        assertTrue(outcomes.isEmpty());
        passInitDelay();
        show(adapter);
        assertEquals("[ready IRONSOURCE, complete, dismiss]", outcomes.toString());
    }

    @Test
    public void rewardedVideoLoadFailureReachesTheAdapterAs400() {
        initialize("");
        passInitDelay();
        // The host receives -1, while the adapter logs the network's failure as 400 under the
        // PrineRel tag.
        load(PrineRelFullScreenInterface.FULLSCREEN_VIDEO, "rv-2");
        assertEquals("[fail -1]", outcomes.toString());
        assertTrue(ShadowLog.getLogsForTag("PrineRel").stream().anyMatch(log -> log.msg.endsWith("onFail: 400")));
    }

    @Test
    public void offerwallIsReadyOnceAvailableAndShows() {
        initialize("");
        // The offerwall is not available after a failed init, so the load waits; the second
        // initialize with a key makes it ready.
        final PrineRelFullScreenInterface adapter = load(PrineRelFullScreenInterface.FULLSCREEN_OFFERWALL, "ow-1");
        assertTrue(outcomes.isEmpty());
        initialize("app-key");
        show(adapter);
        // Loading again after the dismiss reports ready again.
        load(PrineRelFullScreenInterface.FULLSCREEN_OFFERWALL, "ow-1");
        assertEquals("[ready IRONSOURCE, dismiss, ready IRONSOURCE]", outcomes.toString());
    }

    @Test
    public void offerwallFailsAfterInitWhenNotAvailable() {
        initialize("");
        passInitDelay();
        // Once init has completed without the offerwall becoming available, the load fails and
        // show reports failToShow -1.
        final PrineRelFullScreenInterface adapter = load(PrineRelFullScreenInterface.FULLSCREEN_OFFERWALL, "ow-2");
        show(adapter);
        assertEquals("[fail -1, failToShow -1]", outcomes.toString());
    }

    @Test
    public void spendVirtualCurrencyReportsCreditsAndErrors() {
        final List<String> results = new ArrayList<>();
        final PrineRelVirtualCurrencyListener listener = new PrineRelVirtualCurrencyListener() {
            @Override
            public void onSuccess(String network, String currency, int amount) {
                results.add(network + " " + amount);
            }

            @Override
            public void onError(String network, String error) {
                results.add(network + " " + error);
            }
        };
        // The init adapter also implements the offerwall spend interface.
        final PrineRelOfferwallSpendInterface spender = (PrineRelOfferwallSpendInterface) initAdapter;
        initialize("app-key");
        IronSource.creditOfferwall(5);
        spender.spendVirtualCurrency(listener);
        idle();
        // The second spend finds no credits left and produces no callback, so results holds only
        // two entries.
        spender.spendVirtualCurrency(listener);
        idle();
        initialize("");
        // After a failed init, spending reports IronSource's error code and message.
        spender.spendVirtualCurrency(listener);
        idle();
        assertEquals("[IRONSOURCE 5, IRONSOURCE errorCode:508, errorMessage:Init has not succeeded]", results.toString());
    }
}
