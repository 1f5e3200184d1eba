package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: a request carries nothing here, since no ad is ever
 * fetched.
 */
public class AdRequest {

	protected AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
