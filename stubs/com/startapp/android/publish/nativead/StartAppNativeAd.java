// Stand-in for the StartApp SDK, which is not rebuilt here: no ad network is reached.
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

	/** The ads there are to serve, handed in by a test's own call alone; none by default. */
	public static final ArrayList<NativeAdDetails> served = new ArrayList<>();

	private final ArrayList<NativeAdDetails> ads = new ArrayList<>();

	public StartAppNativeAd(Context context) {
	}

	// Answers later on the main looper, with at most the asked number of ads.
	public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			ads.clear();
			ads.addAll(served.subList(0, Math.min(preferences.adsNumber, served.size())));
			if (ads.isEmpty()) {
				listener.onFailedToReceiveAd(this);
			} else {
				listener.onReceiveAd(this);
			}
		});
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return ads;
	}
}
