package com.android.billingclient.api;

/**
 * Tests only: makes the billing stand-in paid (an owned subscription, or a purchase flow that
 * buys) or unpaid again.
 */
public class BillingTestAccess {

	/** The account already owns the subscription with this order id. */
	public static void setOwned(String orderId) {
		BillingClient.owned.add(new Purchase(orderId));
	}

	/** The next purchase flow buys, under this order id. */
	public static void setPaid(String orderId) {
		BillingClient.nextOrderId = orderId;
	}

	public static void reset() {
		BillingClient.owned.clear();
		BillingClient.nextOrderId = null;
	}
}
