package com.ogury.core;

/**
 * Stand-in for Ogury's OguryError: an error code and message of a failed Ogury call.
 */
public class OguryError extends Exception {

	private final int errorCode;

	public OguryError(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "OguryError " + errorCode + ": " + getMessage();
	}
}
