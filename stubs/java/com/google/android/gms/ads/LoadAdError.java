package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError: why a load failed. The stand-ins answer every load
 * with Google's no-fill code, 3.
 */
public class LoadAdError {

	private final int code;
	private final String message;

	public LoadAdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "LoadAdError{code=" + code + ", message=" + message + "}";
	}
}
