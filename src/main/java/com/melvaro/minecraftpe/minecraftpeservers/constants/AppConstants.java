package com.melvaro.minecraftpe.minecraftpeservers.constants;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServerNativeAd;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Ad settings and the ad calls of every screen. Nothing is shown once MainActivity.adsRemoved.
 */
public final class AppConstants {

    public static final boolean APPODEAL_ACTIVE = true;
    public static final String APPODEAL_APP_KEY = "appodeal-app-key";
    /**
     * Least time between two interstitials; an important one waits only the short pace.
     */
    public static final long INTERSTITIAL_PACE = 3 * 60 * 1000;
    public static final long INTERSTITIAL_SHORT_PACE = 60 * 1000;

    public static boolean interstitialIsAlive = false;

    /**
     * Native ad views waiting for an ad to load.
     */
    public static Stack<NativeAdViewAppWall> queuedNativeAdView = new Stack<NativeAdViewAppWall>();

    public static void initialise(Activity activity) {
        Appodeal.initialize(activity, APPODEAL_APP_KEY, Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.NATIVE);
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialShown() {
                interstitialIsAlive = true;
                ServerListFragment.lastInterstitial = System.currentTimeMillis();
            }

            @Override
            public void onInterstitialClosed() {
                interstitialIsAlive = false;
                // The pages that arrived while the interstitial was up go into the list now.
                // onServersLoaded counts the page again, so the count is taken back first.
                ServerListFragment list = ServerListFragment.instance;
                if (list != null && !ServerListFragment.queuedServersLoaded.isEmpty()) {
                    ArrayList<PocketServer> queued = new ArrayList<PocketServer>(ServerListFragment.queuedServersLoaded);
                    ServerListFragment.queuedServersLoaded.clear();
                    list.currentPage--;
                    list.onServersLoaded(queued);
                }
                IntersitialManager.onInterstitialClosed();
            }
        });
        Appodeal.setNativeCallbacks(new NativeCallbacks() {
            @Override
            public void onNativeLoaded() {
                fillNativeAds();
            }
        });
    }

    private static void fillNativeAds() {
        NativeAd ad;
        while (!ServerListFragment.serversWaitingForNativeAd.isEmpty() && (ad = getNativeAd()) != null) {
            PocketServerNativeAd row = ServerListFragment.serversWaitingForNativeAd.pop();
            row.nativeAd = ad;
            if (row.nativeAdView != null) {
                row.nativeAdView.setNativeAd(ad);
            }
        }
        while (!queuedNativeAdView.isEmpty() && (ad = getNativeAd()) != null) {
            queuedNativeAdView.pop().setNativeAd(ad);
        }
    }

    /**
     * A loaded native ad, or null when none is loaded or ads are removed.
     */
    public static NativeAd getNativeAd() {
        if (!adsAllowed()) {
            return null;
        }
        List<NativeAd> ads = Appodeal.getNativeAds(1);
        return ads.isEmpty() ? null : ads.get(0);
    }

    private static boolean adsAllowed() {
        return !MainActivity.adsRemoved && APPODEAL_ACTIVE;
    }

    public static boolean shouldShowInterstitial(boolean important) {
        if (!adsAllowed()) {
            return false;
        }
        long pace = important ? INTERSTITIAL_SHORT_PACE : INTERSTITIAL_PACE;
        return System.currentTimeMillis() - ServerListFragment.lastInterstitial > pace;
    }

    /**
     * Shows an interstitial; when paced, only once the pace since the last one has passed.
     * Returns whether one is shown.
     */
    public static boolean showInterstitial(Activity activity, boolean paced) {
        if (!adsAllowed() || (paced && !shouldShowInterstitial(true))) {
            return false;
        }
        return Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }

    public static void showAppodealAd(int adType, Activity activity) {
        showAppodealAd(adType, activity, false);
    }

    /**
     * Shows an ad of the given type; forced, it is shown even while APPODEAL_ACTIVE is off.
     */
    public static void showAppodealAd(int adType, Activity activity, boolean force) {
        if (!MainActivity.adsRemoved && (APPODEAL_ACTIVE || force)) {
            Appodeal.show(activity, adType);
        }
    }
}
