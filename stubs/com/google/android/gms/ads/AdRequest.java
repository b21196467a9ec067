// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	/** Set by a test's own call alone: ads are filled, where by default nothing is served. */
	public static boolean fill;

	// Called on the main looper after loadAd, as the SDK answers later; a null listener hears none.
	void answer(AdListener listener) {
		if (listener == null) {
			return;
		}
		// Only fill decides; the SDK asks a network.
		if (fill) {
			listener.onAdLoaded();
		} else {
			listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
		}
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
