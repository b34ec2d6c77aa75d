// Stand-in for the PrineRel ad SDK's PrineRelFullScreenInterface (prinerel.sdk.interfaces), the adapters' host, which is not published.
package prinerel.sdk.interfaces;

import prinerel.sdk.base.PrineRelBannerResponseItem;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.listener.PrineRelAdListenerForNetworkAdapter;

/**
 * A network's full-screen adapter. The host loads, shows and destroys an ad by its zone type and
 * hears the outcomes through the listener it hands in; a failure without a code reports -1.
 */
public abstract class PrineRelFullScreenInterface {
    public static final String FULLSCREEN_BANNER = "fullscreen_banner";
    public static final String FULLSCREEN_VIDEO = "fullscreen_video";
    public static final String FULLSCREEN_OFFERWALL = "fullscreen_offerwall";

    protected boolean isSingleton;
    protected boolean isSingletonForIntAndRewardedBoth;
    protected boolean isSingletonForPlacement;
    protected PrineRelBannerResponseItem mBannerResponseItem;

    private PrineRelAdListenerForNetworkAdapter listener;

    public void load(PrineRelBannerResponseItem item, PrineRelAdListenerForNetworkAdapter listener) {
        mBannerResponseItem = item;
        this.listener = listener;
        switch (item.ZoneType) {
            case FULLSCREEN_BANNER:
                loadInterstitial();
                break;
            case FULLSCREEN_VIDEO:
                loadVideo();
                break;
            case FULLSCREEN_OFFERWALL:
                loadOfferwall();
                break;
            default:
                onAmrFail(item, "unknown zone type " + item.ZoneType);
        }
    }

    public void show() {
        switch (mBannerResponseItem.ZoneType) {
            case FULLSCREEN_BANNER:
                showInterstitial();
                break;
            case FULLSCREEN_VIDEO:
                showVideo();
                break;
            case FULLSCREEN_OFFERWALL:
                showOfferwall();
                break;
            default:
                onAmrFailToShow(mBannerResponseItem, "unknown zone type " + mBannerResponseItem.ZoneType);
        }
    }

    public void destroy() {
        if (FULLSCREEN_BANNER.equals(mBannerResponseItem.ZoneType)) {
            destroyInterstitial();
        } else if (FULLSCREEN_VIDEO.equals(mBannerResponseItem.ZoneType)) {
            destroyVideo();
        }
    }

    protected abstract void loadInterstitial();

    protected abstract void showInterstitial();

    protected abstract void destroyInterstitial();

    protected abstract void loadVideo();

    protected abstract void showVideo();

    protected abstract void destroyVideo();

    protected abstract void loadOfferwall();

    protected abstract void showOfferwall();

    protected void onAmrReady() {
        listener.onReady(mBannerResponseItem.AdNetwork, 0);
    }

    protected void onAmrFail(PrineRelBannerResponseItem item, int code, String message) {
        PrineRelLog.e(item.AdNetwork + " " + item.AdSpaceId + ": " + message);
        listener.onFail(code);
    }

    protected void onAmrFail(PrineRelBannerResponseItem item, String message) {
        onAmrFail(item, -1, message);
    }

    protected void onAmrFailToShow(PrineRelBannerResponseItem item, int code, String message) {
        PrineRelLog.e(item.AdNetwork + " " + item.AdSpaceId + ": " + message);
        listener.onFailToShow(code);
    }

    protected void onAmrFailToShow(PrineRelBannerResponseItem item, String message) {
        onAmrFailToShow(item, -1, message);
    }

    protected void onAmrDismiss() {
        listener.onDismiss(mBannerResponseItem.AdNetwork);
    }

    protected void onAmrClick() {
        listener.onClicked(mBannerResponseItem.AdNetwork);
    }

    protected void onAmrComplete() {
        listener.onComplete(mBannerResponseItem.AdNetwork);
    }
}
