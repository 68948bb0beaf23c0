// Stand-in for the Appodeal ad SDK's native ad (see Appodeal); none is ever filled.
package com.appodeal.ads;

public class NativeAd {
}
