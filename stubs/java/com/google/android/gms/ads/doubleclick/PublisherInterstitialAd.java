package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Stand-in for Google Mobile Ads' PublisherInterstitialAd (Ad Manager): loads like the
 * InterstitialAd stand-in, answering "no fill".
 */
public class PublisherInterstitialAd extends InterstitialAd {

	public PublisherInterstitialAd(Context context) {
		super(context);
	}
}
