package it.ansa.www.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.peldatra.libreria.utilita.MyDebugger;

/**
 * Shows the Ogury yield interstitial, an Ad Manager unit: shown as soon as it loads; its listener
 * hears when it closes or fails.
 */
public class OguryAdHelper {

	public static void showOguryInterstitial(Context context, String unitId, final OguryAdListener listener) {
		final PublisherInterstitialAd interstitial = new PublisherInterstitialAd(context);
		interstitial.setAdUnitId(unitId);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				interstitial.show();
			}

			@Override
			public void onAdClosed() {
				listener.onClose();
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				listener.onFail();
			}
		});
		interstitial.loadAd(new PublisherAdRequest.Builder().build());
	}

	/**
	 * Callers override and call super.
	 */
	public static class OguryAdListener {

		public void onClose() {
			MyDebugger.print("OGURY: closed");
		}

		public void onFail() {
			MyDebugger.print("OGURY: failed");
		}
	}
}
