package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' PublisherInterstitialAd (Ad Manager): a load is answered "no fill"
 * through the listener's onAdFailedToLoad, posted on the main thread; the listener is read when the
 * answer runs. Nothing ever loads, so show() has nothing to show.
 */
public class PublisherInterstitialAd {

	private static final String TAG = "PublisherInterstitialAd";

	private String adUnitId;
	private AdListener adListener;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Log.d(TAG, "loadAd " + adUnitId + ": no fill");
			if (adListener != null)
				adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
		});
	}

	public void show() {
		Log.w(TAG, "show " + adUnitId + ": the ad has not loaded");
	}
}
