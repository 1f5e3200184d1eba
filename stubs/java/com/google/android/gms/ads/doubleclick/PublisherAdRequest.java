package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' PublisherAdRequest (Ad Manager): a request carries nothing here,
 * since no ad is ever fetched.
 */
public class PublisherAdRequest extends AdRequest {

	private PublisherAdRequest() {
	}

	public static class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
