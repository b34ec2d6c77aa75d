/*
 * Bridges one ironSource ad space (the response item's AdSpaceId) to the base class's full-screen
 * lifecycle for demand-only interstitials, demand-only rewarded videos and the offerwall.
 * Interstitial and video loads register a listener in the ironSource init adapter under a
 * placement key; that adapter routes the SDK's callbacks back here, and they are turned into
 * onAmr* calls. Each load first asks the SDK whether an ad is already ready and, if not, sets a
 * waiting flag and starts a network load. Only a callback that arrives while the flag is set
 * reports ready or failed. Show methods check readiness again before showing.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;
import prinerel.sdk.listener.PrineRelAdListenerForNetworkAdapter;
import prinerel.sdk.listener.PrineRelInitializationListener;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class PrineRelIronsourceFullScreenAdapter extends PrineRelFullScreenInterface {

    /**
     * Set when a load has been sent to the network and cleared by the first ready or fail
     * callback, so later callbacks do not report a second result. One flag serves interstitial,
     * video and offerwall loads on this instance.
     */
    private boolean waitingResponseFromNetwork;

    public PrineRelIronsourceFullScreenAdapter() {
        isSingleton = true;
        isSingletonForIntAndRewardedBoth = false;
        isSingletonForPlacement = true;
    }

    @Override
    protected void loadInterstitial() {

        // The key must match the "interstitial" + instanceId lookup in the init adapter's
        // listener. For AdSpaceId "123" the key is "interstitial123". Registering again for the
        // same key replaces the earlier listener there.
        final String instanceId = mBannerResponseItem.AdSpaceId;
        PrineRelAdNetworkManager.getInstance().getInitAdapter("IRONSOURCE").setListenerForPlacement("interstitial" + instanceId, new PrineRelAdListenerForNetworkAdapter() {

            public void onShown(String network) {

            }

            @Override
            public void onReady(String network, int eCPM) {
                // Drops ready callbacks that arrive when no load is pending, such as the
                // immediate-ready path below, which never sets the flag.
                if (!waitingResponseFromNetwork) return;
                waitingResponseFromNetwork = false;
                onAmrReady();
            }

            @Override
            public void onFail(int code) {
                // A failure with no pending load is only logged with its code and is not passed to
                // the base class.
                if (!waitingResponseFromNetwork) {
                    PrineRelLog.e("Error code: " + code);
                    return;
                }
                waitingResponseFromNetwork = false;
                onAmrFail(mBannerResponseItem, code, "onFail");
            }

            @Override
            public void onFailToShow(int code) {
                // Show failures are not gated by the waiting flag, because they come after a
                // completed load.
                onAmrFailToShow(mBannerResponseItem, code, "onFailToShow");
            }

            @Override
            public void onDismiss(String network) {
                onAmrDismiss();
            }

            @Override
            public void onComplete(String network) {

            }

            @Override
            public void onClicked(String network) {
                onAmrClick();
            }
        });

        // If a cached ad exists, ready is reported at once and no network request is made.
        // Otherwise the flag is set before the load call so a fast callback still sees it.
        if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
            onAmrReady();
        } else {
            waitingResponseFromNetwork = true;
            IronSource.loadISDemandOnlyInterstitial(instanceId);
        }
    }

    @Override
    protected void showInterstitial() {
        // The SDK's readiness is checked again here, because the ad may have been used or expired
        // since the load reported ready.
        if (IronSource.isISDemandOnlyInterstitialReady(mBannerResponseItem.AdSpaceId)) {
            IronSource.showISDemandOnlyInterstitial(mBannerResponseItem.AdSpaceId);
        } else {
            onAmrFailToShow(mBannerResponseItem, "isISDemandOnlyInterstitialReady false");
        }
    }

    @Override
    protected void destroyInterstitial() {

    }

    @Override
    protected void loadVideo() {

        // Video loads wait for network init. The listener is stored and the method returns, and
        // loadVideo runs again from onInitialized. An init error is reported as a load failure.
        if(!PrineRelAdNetworkManager.getInstance().getInitAdapter("IRONSOURCE").isInitAdNetworkCompletedSuccessfully)
        {
            PrineRelAdNetworkManager.getInstance().getInitAdapter("IRONSOURCE").setInitListener(new PrineRelInitializationListener() {
                @Override
                public void onInitialized() {
                    loadVideo();
                }

                @Override
                public void onError(String errorData) {
                    onAmrFail(mBannerResponseItem, "onError: " + errorData);
                }
            });
            return;
        }

        final String instanceId = mBannerResponseItem.AdSpaceId;
        // The key is "rewarded" + instanceId, matching the init adapter's rewarded callbacks. For
        // AdSpaceId "123" it is "rewarded123".
        PrineRelAdNetworkManager.getInstance().getInitAdapter("IRONSOURCE").setListenerForPlacement("rewarded" + instanceId, new PrineRelAdListenerForNetworkAdapter() {

            public void onShown(String network) {

            }

            @Override
            public void onReady(String network, int eCPM) {
                if (!waitingResponseFromNetwork) return;
                waitingResponseFromNetwork = false;
                onAmrReady();
            }

            @Override
            public void onFail(int code) {
                // Unlike the interstitial path, a stray failure here is dropped without logging.
                if (!waitingResponseFromNetwork) return;
                waitingResponseFromNetwork = false;
                onAmrFail(mBannerResponseItem, "onFail: " + code);
            }

            @Override
            public void onFailToShow(int code) {
                onAmrFailToShow(mBannerResponseItem, code, "");
            }

            @Override
            public void onDismiss(String network) {
                onAmrDismiss();
            }

            @Override
            public void onComplete(String network) {
                // Reached from the network's rewarded callback, so completion means the reward was
                // granted, not just that the video was closed.
                onAmrComplete();
            }

            @Override
            public void onClicked(String network) {
                onAmrClick();
            }
        });

        // The same ready-or-load pattern as interstitials, using the rewarded availability check.
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
            onAmrReady();
        } else {
            waitingResponseFromNetwork = true;
            IronSource.loadISDemandOnlyRewardedVideo(instanceId);
        }
    }

    @Override
    protected void showVideo() {
        // The SDK's availability is checked again before showing, and a failure to show is
        // reported with a fixed message.
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(mBannerResponseItem.AdSpaceId)) {
            IronSource.showISDemandOnlyRewardedVideo(mBannerResponseItem.AdSpaceId);
        } else {
            onAmrFailToShow(mBannerResponseItem, "isISDemandOnlyRewardedVideoAvailable false");
        }
    }

    @Override
    protected void destroyVideo() {
        // Unused.
    }

    @Override
    protected void loadOfferwall() {

        // There is a single global offerwall listener. Installing it here replaces any listener
        // set before, including the one from the init adapter's spendVirtualCurrency, and that
        // method in turn replaces this one.
        IronSource.removeOfferwallListener();
        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallOpened() {
                // Unused.
            }

            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
                onAmrFailToShow(mBannerResponseItem, ironSourceError.getErrorCode(), "onOfferwallShowFailed: " + ironSourceError.getErrorMessage());
            }

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                // Unused.
                return false;
            }

            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
                // Unused.
            }

            @Override
            public void onOfferwallClosed() {
                onAmrDismiss();
            }

            @Override
            public void onOfferwallAvailable(boolean available) {
                // Availability callbacks count only while a load is waiting. A true value reports
                // ready, and a false value reports failure.
                if (!waitingResponseFromNetwork) return;
                waitingResponseFromNetwork = false;
                if (available) onAmrReady();
                else onAmrFail(mBannerResponseItem, "onOfferwallAvailable false");
            }
        });

        if (IronSource.isOfferwallAvailable()) {
            onAmrReady();
        } else {
            // Not available yet: fail if init already completed, otherwise wait for the availability callback
            if (PrineRelAdNetworkManager.getInstance().getInitAdapter("IRONSOURCE").isInitAdNetworkCompletedSuccessfully)
                onAmrFail(mBannerResponseItem, "isInitAdNetworkCompletedSuccessfully false");
            else
                waitingResponseFromNetwork = true;
        }
    }

    @Override
    protected void showOfferwall() {
        if (IronSource.isOfferwallAvailable()) {
            // The AdSpaceId is passed to showOfferwall as the placement name.
            IronSource.showOfferwall(mBannerResponseItem.AdSpaceId);
        } else {
            onAmrFailToShow(mBannerResponseItem, "isOfferwallAvailable() false");
        }
    }

}
