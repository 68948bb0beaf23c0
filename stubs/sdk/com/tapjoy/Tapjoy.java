// Stand-in for the Tapjoy ad SDK, which no registry serves: it shows nothing.
package com.tapjoy;

import android.app.Activity;

public final class Tapjoy {
    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
