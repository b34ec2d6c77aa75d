/*
 * Sets up the ironSource SDK and acts as the hub for its callbacks. initialize pushes user data
 * and consent, then installs global demand-only rewarded and interstitial listeners. Those
 * listeners look up a per-placement listener by "rewarded"/"interstitial" + instanceId and forward
 * ready, fail, show-fail, click, dismiss and reward events to it. The init-completed flag is set
 * by any rewarded load result or by a 3-second timer, whichever comes first. Offerwall credits are
 * fetched on demand through a temporary global offerwall listener, and activity pause/resume are
 * forwarded to the SDK.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.base.PrineRelPreferences;
import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;
import prinerel.sdk.interfaces.PrineRelOfferwallSpendInterface;
import prinerel.sdk.listener.PrineRelAdListenerForNetworkAdapter;
import prinerel.sdk.listener.PrineRelVirtualCurrencyListener;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class PrineRelIronsourceInitAdapter extends PrineRelAdNetworkInitInterface implements PrineRelOfferwallSpendInterface {

    public PrineRelIronsourceInitAdapter() {
        // The string array names the three full-screen kinds this adapter serves. The other
        // arguments go to the base constructor unchanged.
        super(true, 1, 11, true, new String[]{"fullscreen_banner", "fullscreen_video", "fullscreen_offerwall"});
    }

    @Override
    public void initialize(Activity activity, String[] initData) {
        // The adapter is marked initialized before any SDK call, so it counts as initialized even
        // if a later step throws.
        setAsInitialized();
        setUserId(PrineRel.getInstance().getUserId());
        // Age is sent only when positive, so 0 or a negative value leaves the SDK's age unset.
        if (PrineRel.getInstance().getAge() > 0)
            IronSource.setAge(PrineRel.getInstance().getAge());

        // Gender 0 maps to "male" and 1 maps to "female". Any other value sets no gender.
        switch (PrineRel.getInstance().getGender()) {
            case 0: {
                IronSource.setGender("male");
            }
            break;
            case 1: {
                IronSource.setGender("female");
            }
            break;
        }


        // The listeners are installed before initISDemandOnly so that callbacks from the first
        // loads have somewhere to go.
        IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {

            @Override
            public void onRewardedVideoAdLoadSuccess(final String instanceId) {
                // A rewarded load result also marks the network as initialized. A success or
                // failure here can therefore complete init before the 3-second timer does.
                isInitAdNetworkCompletedSuccessfully = true;
                if (placementListeners.containsKey("rewarded" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("rewarded" + instanceId)).onReady("IRONSOURCE", 0);
            }

            @Override
            public void onRewardedVideoAdLoadFailed(final String instanceId, IronSourceError ironSourceError) {
                isInitAdNetworkCompletedSuccessfully = true;
                PrineRelLog.e(ironSourceError.getErrorMessage());
                // The failure is forwarded with a fixed 400, not the ironSource error code. The
                // interstitial path forwards the real code.
                if (placementListeners.containsKey("rewarded" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("rewarded" + instanceId)).onFail(400);
            }

            @Override
            public void onRewardedVideoAdOpened(final String instanceId) {
            }

            @Override
            public void onRewardedVideoAdClosed(final String instanceId) {
                if (placementListeners.containsKey("rewarded" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("rewarded" + instanceId)).onDismiss("IRONSOURCE");
            }

            @Override
            public void onRewardedVideoAdShowFailed(final String instanceId, IronSourceError ironSourceError) {
                PrineRelLog.e(ironSourceError.getErrorMessage());
                if (placementListeners.containsKey("rewarded" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("rewarded" + instanceId)).onFailToShow(ironSourceError.getErrorCode());
            }

            @Override
            public void onRewardedVideoAdClicked(final String instanceId) {
                if (placementListeners.containsKey("rewarded" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("rewarded" + instanceId)).onClicked("IRONSOURCE");
            }

            @Override
            public void onRewardedVideoAdRewarded(final String instanceId) {
                // The rewarded callback maps to onComplete. Opened events are not forwarded for
                // either ad type.
                if (placementListeners.containsKey("rewarded" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("rewarded" + instanceId)).onComplete("IRONSOURCE");
            }
        });

        IronSource.setISDemandOnlyInterstitialListener(new ISDemandOnlyInterstitialListener() {
            @Override
            public void onInterstitialAdReady(final String instanceId) {
                // Interstitial callbacks never touch the init flag. The base app passes eCPM 0
                // because no price is read from the SDK.
                if (placementListeners.containsKey("interstitial" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("interstitial" + instanceId)).onReady("IRONSOURCE", 0);
            }

            @Override
            public void onInterstitialAdLoadFailed(final String instanceId, IronSourceError ironSourceError) {
                PrineRelLog.e(ironSourceError.getErrorMessage());
                if (placementListeners.containsKey("interstitial" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("interstitial" + instanceId)).onFail(ironSourceError.getErrorCode());
            }

            @Override
            public void onInterstitialAdOpened(final String instanceId) {
            }

            @Override
            public void onInterstitialAdClosed(final String instanceId) {
                if (placementListeners.containsKey("interstitial" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("interstitial" + instanceId)).onDismiss("IRONSOURCE");
            }

            @Override
            public void onInterstitialAdShowFailed(final String instanceId, IronSourceError ironSourceError) {
                PrineRelLog.e(ironSourceError.getErrorMessage());
                if (placementListeners.containsKey("interstitial" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("interstitial" + instanceId)).onFailToShow(ironSourceError.getErrorCode());
            }

            @Override
            public void onInterstitialAdClicked(final String instanceId) {
                if (placementListeners.containsKey("interstitial" + instanceId))
                    ((PrineRelAdListenerForNetworkAdapter) placementListeners.get("interstitial" + instanceId)).onClicked("IRONSOURCE");
            }
        });

        // Consent follows the configuration's personalized-ad setting. Any exception while reading
        // it is printed, and consent stays unset.
        try {

            if(PrineRel.getInstance().getConfiguration().showPersonalizedAd())
                IronSource.setConsent(true);
            else
                IronSource.setConsent(false);

	    } catch (Exception e) {
            e.printStackTrace();
        }

        // initData[0] is used as the app key for both init calls, so initData must hold at least
        // one element or this throws. Rewarded and interstitial use demand-only mode, while the
        // offerwall uses regular init.
        IronSource.initISDemandOnly(activity, initData[0], IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

        IronSource.init(activity, initData[0], IronSource.AD_UNIT.OFFERWALL);

        // Mark init as completed after a fixed delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                isInitAdNetworkCompletedSuccessfully = true;
                sendSuccessToInitListeners();
            }
        }, 3000);

        if (PrineRelLog.isAdNetworkLogsEnabled())
            IronSource.setAdaptersDebug(true);
    }

    @Override
    public void setUserId(String userId) {
        // A null or empty id falls back to the stored GUID, so ironSource always gets some id.
        // Exceptions are printed and swallowed.
        try {
            if (userId == null || userId.equals(""))
                IronSource.setUserId(PrineRelPreferences.getInstance().getGUID());
            else
                IronSource.setUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void spendVirtualCurrency(final PrineRelVirtualCurrencyListener listener) {
        // This replaces the global offerwall listener, including the one installed by the
        // full-screen adapter's loadOfferwall. After this runs, availability and close events no
        // longer reach that adapter.
        IronSource.removeOfferwallListener();
        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallOpened() {
            }

            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
                listener.onError("IRONSOURCE", ironSourceError.toString());
            }

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                // A callback with zero or negative credits does not notify the caller. Both paths
                // return true.
                if (credits <= 0) return true;
                listener.onSuccess("IRONSOURCE", "", credits);
                return true;
            }

            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
                listener.onError("IRONSOURCE", ironSourceError.toString());
            }

            @Override
            public void onOfferwallClosed() {
            }

            @Override
            public void onOfferwallAvailable(boolean available) {
            }
        });
        // This requests the credit balance. The outcome arrives through onOfferwallAdCredited or
        // onGetOfferwallCreditsFailed above, and the listener is called once per credit callback.
        IronSource.getOfferwallCredits();
    }

    @Override
    public void onPause(Activity activity) {
        // The call is skipped when the base class's ignoreInLifeCycle reports true for this
        // activity. onResume uses the same rule.
        if (ignoreInLifeCycle(activity))
            return;
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (ignoreInLifeCycle(activity))
            return;
        IronSource.onResume(activity);
    }

    @Override
    public String getAdapterVersion() {
        // Both version strings are constants reported to the base SDK.
        return ".a16";
    }

    @Override
    public String getMinSdkVersion() {
        return "2.0.7";
    }

}
