// Stand-in for Google Play Billing's Purchase: an owned product's order.
package com.android.billingclient.api;

public class Purchase {

	private final String orderId;

	Purchase(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
