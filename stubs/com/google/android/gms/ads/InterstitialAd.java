// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	/** How many times show() was called, for tests to see. */
	public static int shows;

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	// The listener is read when the answer runs, so one set after loadAd still hears it.
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> request.answer(listener));
	}

	public void show() {
		// Counted even unloaded; the SDK shows none.
		shows++;
	}
}
