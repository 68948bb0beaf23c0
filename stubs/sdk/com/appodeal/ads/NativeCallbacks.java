// Stand-in for the Appodeal ad SDK's native ad listener (see Appodeal).
package com.appodeal.ads;

public interface NativeCallbacks {
    void onNativeLoaded();
}
