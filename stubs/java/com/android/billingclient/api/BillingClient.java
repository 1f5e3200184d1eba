// Stand-in for Google Play Billing's BillingClient (com.android.billingclient): the account owns
// nothing and a purchase flow ends unbought. Only test code in this package can change that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	public static final int OK = 0;
	public static final int USER_CANCELED = 1;

	/* what the account owns, and the order id the next purchase flow buys (null: it ends unbought) */
	static final List<Purchase> owned = new ArrayList<Purchase>();
	static String nextOrderId = null;

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		main.post(new Runnable() {
			public void run() {
				stateListener.onBillingSetupFinished(OK);
			}
		});
	}

	public List<Purchase> queryPurchases() {
		return new ArrayList<Purchase>(owned);
	}

	/**
	 * Runs the purchase of sku; the listener hears the result on the main thread.
	 */
	public int launchBillingFlow(Activity activity, String sku) {
		final List<Purchase> bought = new ArrayList<Purchase>();
		if (nextOrderId != null) {
			bought.add(new Purchase(nextOrderId));
			owned.addAll(bought);
			nextOrderId = null;
		}
		main.post(new Runnable() {
			public void run() {
				listener.onPurchasesUpdated(bought.isEmpty() ? USER_CANCELED : OK, bought);
			}
		});
		return OK;
	}

	public void endConnection() {
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
