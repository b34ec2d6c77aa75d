/*
 * Plays the PrineRel SDK's part for the IronSource adapter and prints each callback and every call
 * IronSource received. It sets user data, initializes the network through the manager, and
 * advances the main looper three seconds so init completes before any ad is loaded. It then loads
 * and shows one ad of each full-screen zone type, spends credited offerwall currency, and forwards
 * a pause and a resume.
 */
package prinerel.sdk.networkadapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.base.PrineRelBannerResponseItem;
import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;
import prinerel.sdk.interfaces.PrineRelOfferwallSpendInterface;
import prinerel.sdk.listener.PrineRelAdListenerForNetworkAdapter;
import prinerel.sdk.listener.PrineRelVirtualCurrencyListener;

/**
 * The start: does the PrineRel SDK's part for the IronSource adapter under Robolectric, and prints
 * every callback that came back and each call IronSource received. The README's start command runs
 * it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class PrineRelSdkExample {
    private static final String NETWORK = "IRONSOURCE";

    @Test
    public void run() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sends the captured log lines, including IronSource's calls, to standard output.
        ShadowLog.stream = System.out;
        PrineRel.getInstance().setUserId("player-1");
        PrineRel.getInstance().setAge(30);
        // Gender 0 goes in here, where the tests use 1 and 2.
        PrineRel.getInstance().setGender(0);
        PrineRel.getInstance().setConfiguration(new PrineRel.Configuration(true));

        final PrineRelAdNetworkManager manager = PrineRelAdNetworkManager.getInstance();
        final PrineRelAdNetworkInitInterface initAdapter = manager.getInitAdapter(NETWORK);
        System.out.println("adapter " + initAdapter.getAdapterVersion() + ", min SDK " + initAdapter.getMinSdkVersion());
        // Initializes through the manager by network name rather than calling the init adapter
        // directly.
        manager.initialize(NETWORK, activity, new String[]{"example-app-key"});
        // Three seconds of main-looper time pass, after which the completion flag printed next
        // reads true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("init completed: " + initAdapter.isInitAdNetworkCompletedSuccessfully);

        // Each zone type gets a fresh adapter from the manager and ad space "1"; loading and
        // showing each idle the looper so their callbacks print in order.
        for (String zoneType : new String[]{PrineRelFullScreenInterface.FULLSCREEN_BANNER,
                PrineRelFullScreenInterface.FULLSCREEN_VIDEO, PrineRelFullScreenInterface.FULLSCREEN_OFFERWALL}) {
            final PrineRelFullScreenInterface adapter = manager.getFullScreenAdapter(NETWORK);
            adapter.load(new PrineRelBannerResponseItem(NETWORK, zoneType, "1"), listener(zoneType));
            shadowOf(Looper.getMainLooper()).idle();
            adapter.show();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Credits are added before the spend so it reports onSuccess with 25.
        IronSource.creditOfferwall(25);
        ((PrineRelOfferwallSpendInterface) initAdapter).spendVirtualCurrency(new PrineRelVirtualCurrencyListener() {
            @Override
            public void onSuccess(String network, String currency, int amount) {
                System.out.println("spend: onSuccess " + network + " " + amount);
            }

            @Override
            public void onError(String network, String error) {
                System.out.println("spend: onError " + network + " " + error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        initAdapter.onPause(activity);
        initAdapter.onResume(activity);
    }

    /**
     * Every printed line starts with the zone type, so output from the three ads can be told
     * apart.
     */
    private static PrineRelAdListenerForNetworkAdapter listener(final String zoneType) {
        return new PrineRelAdListenerForNetworkAdapter() {
            @Override
            public void onReady(String network, int eCPM) {
                System.out.println(zoneType + ": onReady " + network);
            }

            @Override
            public void onFail(int code) {
                System.out.println(zoneType + ": onFail " + code);
            }

            @Override
            public void onFailToShow(int code) {
                System.out.println(zoneType + ": onFailToShow " + code);
            }

            @Override
            public void onDismiss(String network) {
                System.out.println(zoneType + ": onDismiss " + network);
            }

            @Override
            public void onComplete(String network) {
                System.out.println(zoneType + ": onComplete " + network);
            }

            @Override
            public void onClicked(String network) {
                System.out.println(zoneType + ": onClicked " + network);
            }
        };
    }
}
