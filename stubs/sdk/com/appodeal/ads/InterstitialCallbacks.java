// Stand-in for the Appodeal ad SDK's interstitial listener (see Appodeal).
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialShown();

    void onInterstitialClosed();
}
