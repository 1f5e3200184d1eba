// Stand-in for Google Play Billing's BillingClientStateListener: the billing connection's state.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(int responseCode);

	void onBillingServiceDisconnected();
}
