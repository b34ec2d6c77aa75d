// Stand-in for the IronSource SDK (com.ironsource.mediationsdk 7.x), which no registry serves.
// No ad server can be had: once initialized with an app key every instance fills, showing an ad
// calls its callbacks, and the offerwall credits only what a test's own creditOfferwall call grants.
// Each call the adapters make is logged under the tag "IronSource". Callbacks come on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL }

    private static final String TAG = "IronSource";
    private static final IronSourceError NOT_INITIALIZED = new IronSourceError(508, "Init has not succeeded");
    private static final IronSourceError NO_ADS_TO_SHOW = new IronSourceError(509, "No ads to show");

    private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewardedVideos = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static int pendingCredits;
    private static int totalCredits;

    private IronSource() {
    }

    public static void setUserId(String userId) {
        log("setUserId " + userId);
    }

    public static void setAge(int age) {
        log("setAge " + age);
    }

    public static void setGender(String gender) {
        log("setGender " + gender);
    }

    public static void setConsent(boolean consent) {
        log("setConsent " + consent);
    }

    public static void setAdaptersDebug(boolean enabled) {
        log("setAdaptersDebug " + enabled);
    }

    /**
     * Only logs the activity here, while the real SDK uses these pause and resume calls to follow
     * the activity's lifecycle.
     */
    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getName());
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getName());
    }

    /**
     * Both init calls drop the activity, which the real SDK takes for its initialization; here
     * success rests only on the app key not being null or empty.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        init("initISDemandOnly", appKey, adUnits);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        init("init", appKey, adUnits);
    }

    /** An init without an app key fails and leaves its ad units uninitialized. */
    private static void init(String call, String appKey, AD_UNIT[] adUnits) {
        log(call + " " + appKey + " " + Arrays.toString(adUnits));
        final List<AD_UNIT> units = Arrays.asList(adUnits);
        final boolean succeeded = appKey != null && !appKey.isEmpty();
        if (succeeded) {
            initializedUnits.addAll(units);
        } else {
            initializedUnits.removeAll(units);
        }
        if (units.contains(AD_UNIT.OFFERWALL)) {
            post(() -> {
                if (offerwallListener != null) {
                    offerwallListener.onOfferwallAvailable(succeeded);
                }
            });
        }
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        log("loadISDemandOnlyInterstitial " + instanceId);
        final ISDemandOnlyInterstitialListener listener = interstitialListener;
        if (initializedUnits.contains(AD_UNIT.INTERSTITIAL)) {
            readyInterstitials.add(instanceId);
            post(() -> listener.onInterstitialAdReady(instanceId));
        } else {
            post(() -> listener.onInterstitialAdLoadFailed(instanceId, NOT_INITIALIZED));
        }
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        log("showISDemandOnlyInterstitial " + instanceId);
        final ISDemandOnlyInterstitialListener listener = interstitialListener;
        if (readyInterstitials.remove(instanceId)) {
            // Opened and closed are posted together with no ad on screen, unlike the real SDK,
            // which reports closed only after the user dismisses the ad.
            post(() -> {
                listener.onInterstitialAdOpened(instanceId);
                listener.onInterstitialAdClosed(instanceId);
            });
        } else {
            post(() -> listener.onInterstitialAdShowFailed(instanceId, NO_ADS_TO_SHOW));
        }
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        log("loadISDemandOnlyRewardedVideo " + instanceId);
        final ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
        if (initializedUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
            readyRewardedVideos.add(instanceId);
            post(() -> listener.onRewardedVideoAdLoadSuccess(instanceId));
        } else {
            post(() -> listener.onRewardedVideoAdLoadFailed(instanceId, NOT_INITIALIZED));
        }
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        log("showISDemandOnlyRewardedVideo " + instanceId);
        final ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
        if (readyRewardedVideos.remove(instanceId)) {
            // Opened, rewarded and closed all come at once in this stub, whereas the real SDK
            // reports them as the user watches and then closes the video.
            post(() -> {
                listener.onRewardedVideoAdOpened(instanceId);
                listener.onRewardedVideoAdRewarded(instanceId);
                listener.onRewardedVideoAdClosed(instanceId);
            });
        } else {
            post(() -> listener.onRewardedVideoAdShowFailed(instanceId, NO_ADS_TO_SHOW));
        }
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void removeOfferwallListener() {
        offerwallListener = null;
    }

    public static boolean isOfferwallAvailable() {
        return initializedUnits.contains(AD_UNIT.OFFERWALL);
    }

    public static void showOfferwall(String placementName) {
        log("showOfferwall " + placementName);
        final OfferwallListener listener = offerwallListener;
        if (isOfferwallAvailable()) {
            post(() -> {
                listener.onOfferwallOpened();
                listener.onOfferwallClosed();
            });
        } else {
            post(() -> listener.onOfferwallShowFailed(NO_ADS_TO_SHOW));
        }
    }

    /** Reports the credits not yet acknowledged; they stay pending until the listener returns true. */
    public static void getOfferwallCredits() {
        log("getOfferwallCredits");
        final OfferwallListener listener = offerwallListener;
        if (!isOfferwallAvailable()) {
            post(() -> listener.onGetOfferwallCreditsFailed(NOT_INITIALIZED));
            return;
        }
        final int credits = pendingCredits;
        post(() -> {
            if (listener.onOfferwallAdCredited(credits, totalCredits, false)) {
                pendingCredits -= credits;
            }
        });
    }

    /** The network's server crediting the user for a completed offer: only a test's own call does this. */
    public static void creditOfferwall(int credits) {
        pendingCredits += credits;
        totalCredits += credits;
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
