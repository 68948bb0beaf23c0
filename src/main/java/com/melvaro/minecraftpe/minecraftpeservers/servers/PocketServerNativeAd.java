/*
 * Extends the server entry with a native ad and its app-wall view, both held in public fields for
 * the code that displays the entry.
 */
package com.melvaro.minecraftpe.minecraftpeservers.servers;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;

public final class PocketServerNativeAd extends PocketServer {
	

	public NativeAd nativeAd;
	public NativeAdViewAppWall nativeAdView;
	
	public PocketServerNativeAd(int id, String name, String ip, int port, String banner, int players, int slots, String description, String version, int votes, String apiKey, int commentCount)
	{
			super(1, name, ip, 1, banner, 1, 1, description, version, 1, apiKey, 1);
	}
	
}
