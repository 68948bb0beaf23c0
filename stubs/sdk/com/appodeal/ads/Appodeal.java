// Stand-in for the Appodeal ad SDK, which no registry serves: no ad is ever filled or shown.
// The callbacks the app registers are kept so that a test's own call can fire them.
package com.appodeal.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Appodeal {

    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;
    public static final int NATIVE = 512;

    public static InterstitialCallbacks interstitialCallbacks;
    public static NativeCallbacks nativeCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    /** Nothing is ever filled, so nothing is shown. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<NativeAd>();
    }
}
