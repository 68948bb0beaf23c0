package com.melvaro.minecraftpe.minecraftpeservers.constants;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.melvaro.minecraftpe.minecraftpeservers.servers.MinecraftUtil;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerDetailActivity;

/**
 * Shows an interstitial before the game is opened: the game starts when it closes, or at once
 * when none can be shown.
 */
public final class IntersitialManager {

    private static Activity waiting;

    public static void startIntersitial(Activity activity, boolean paced) {
        waiting = activity;
        if (!AppConstants.showInterstitial(activity, paced)) {
            onInterstitialClosed();
        }
    }

    /**
     * Posted, so the caller can still set ServerDetailActivity.launchMinecraftAfter.
     */
    static void onInterstitialClosed() {
        final Activity activity = waiting;
        waiting = null;
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ServerDetailActivity.launchMinecraftAfter) {
                    MinecraftUtil.instance.launchMCPE(activity);
                }
            }
        });
    }
}
