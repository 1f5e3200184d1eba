/*
 * Wraps a BillingClient so that each operation first opens a connection through connetti and then
 * reports an order id, or "", to the IOnCompleted listener. start() reads the purchases already
 * owned. buy() launches the purchase flow, whose outcome arrives later through the
 * PurchasesUpdatedListener set in the constructor.
 */
package it.ansa.www.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The subscription through the billing client: start() reports the order id the user owns, buy()
 * the one just bought; "" when there is none.
 */
public class PurchaseInitializer {

	private static final String SKU = "ansa_abbonamento";

	private final Activity activity;
	private final IOnCompleted listener;
	private final BillingClient client;

	public PurchaseInitializer(Activity activity, final IOnCompleted listener) {
		this.activity = activity;
		this.listener = listener;
		client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {

			@Override
			public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
				// Any non-OK code, a cancelled flow included, reports "" just as owning nothing
				// does.
				listener.onCompleted(responseCode == BillingClient.OK ? orderId(purchases) : "");
			}
		}).build();
	}

	public void start() {
		connetti(new Runnable() {

			@Override
			public void run() {
				listener.onCompleted(orderId(client.queryPurchases()));
			}
		});
	}

	public void buy() {
		connetti(new Runnable() {

			@Override
			public void run() {
				// Only a failed launch reports here; a launched flow reports through
				// onPurchasesUpdated.
				if (client.launchBillingFlow(activity, SKU) != BillingClient.OK) {
					listener.onCompleted("");
				}
			}
		});
	}

	public void stop() {
		client.endConnection();
	}

	/**
	 * Runs poi once connected; a failed connection reports "".
	 */
	private void connetti(final Runnable poi) {
		client.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(int responseCode) {
				if (responseCode == BillingClient.OK) {
					poi.run();
				} else {
					listener.onCompleted("");
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	private static String orderId(List<Purchase> purchases) {
		// Only the first purchase counts: with two owned purchases, the first one's order id is
		// reported.
		return purchases == null || purchases.isEmpty() ? "" : purchases.get(0).getOrderId();
	}
}
