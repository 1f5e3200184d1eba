/*
 * Checked exception that RestMethod throws for non-200 responses and I/O failures; each
 * constructor hands its message and/or cause to Exception.
 */
package com.peldatra.libreria.chiamate.rest;

public class RestMethodException extends Exception {


	public RestMethodException() {
	}


	/**
	 * Constructor
	 * 
	 * @param detailMessage
	 * @param throwable
	 */
	public RestMethodException(final String detailMessage,
			final Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Constructor
	 * 
	 * @param detailMessage
	 */
	public RestMethodException(final String detailMessage) {
		super(detailMessage);
	}

	
	
	/**
	 * Constructor
	 * 
	 * @param throwable
	 */
	public RestMethodException(final Throwable throwable) {
		super(throwable);
	}

}
