/*
 * Wraps the store's BillingService calls behind listener callbacks. startSetup answers at once on
 * the calling thread. queryInventoryAsync makes its store calls on a new thread and posts the
 * answer to the main looper. launchPurchaseFlow remembers its request code and listener; the buy
 * screen's result reaches the activity, which must pass it to handleActivityResult. After dispose,
 * inventory answers are dropped and a pending purchase result is ignored.
 */
package com.zenrevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.Collections;
import java.util.List;

import appstore.BillingService;

/**
 * Talks to the app store's billing service: checks that billing is supported, reads the owned
 * purchases and the products' prices, and runs the purchase flow through the store's buy screen.
 * Purchases are verified by their listeners (AppConfig.verifyPurchase), so the public key is not
 * kept here.
 */
public class BillingHelper {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean disposed;
	private int requestCode;
	private PurchaseFinishedListener purchaseListener;

	public BillingHelper(final Context context, final String publicKey) {
	}

	public void startSetup(final SetupFinishedListener listener) {
		final int response = BillingService.isBillingSupported();
		// Response 0 means supported; any other value is passed on with its number in the message.
		listener.onSetupFinished(new BillingResult(response, response == 0 ? "Setup successful." : "Billing not supported (store response " + response + ")"));
	}

	/** Reads the owned purchases and the skus' details off the main thread, and answers on it. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final InventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				// The result starts as success and becomes -1002 only if a purchase's JSON cannot
				// be parsed.
				BillingResult result = new BillingResult(0, "Inventory refreshed.");
				try {
					for (final String[] owned : BillingService.getPurchases()) {
						final Purchase purchase = new Purchase(owned[0], owned[1]);
						// Purchases are keyed by the sku read from their JSON, so two purchases of
						// one sku leave only the last.
						inventory.purchases.put(purchase.getSku(), purchase);
					}
				} catch (JSONException e) {
					result = new BillingResult(-1002, "Bad purchase data from the store");
				}
				// With querySkuDetails false the list is never read, so skus may then be null.
				for (final String sku : querySkuDetails ? skus : Collections.<String>emptyList()) {
					final String price = BillingService.getPrice(sku);
					// A product without a price gets no entry, so getSkuDetails returns null for
					// it.
					if (price != null) {
						inventory.skuDetails.put(sku, new SkuDetails(price));
					}
				}
				// The result is copied to a final local because the inner Runnable can capture
				// only effectively final variables.
				final BillingResult answer = result;
				BillingHelper.this.mainHandler.post(new Runnable() {
					public void run() {
						// The check runs on the main thread when the answer is delivered, so a
						// dispose before that drops the answer even if the query had already
						// finished.
						if (!BillingHelper.this.disposed) {
							listener.onInventoryFinished(answer, inventory);
						}
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode, final PurchaseFinishedListener listener) {
		// Only one flow is tracked; a second launch replaces the first one's code and listener.
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		activity.startActivityForResult(BillingService.getBuyIntent(sku), requestCode);
	}

	/**
	 * Hands the buy screen's result to the purchase listener. Returns false when the result is not
	 * for the purchase flow that this helper started.
	 */
	public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		final PurchaseFinishedListener listener = this.purchaseListener;
		// A result with another code, one after a result was already handled, or one after dispose
		// returns false and changes nothing.
		if (requestCode != this.requestCode || listener == null) {
			return false;
		}
		// The listener is cleared before the callback, so each result is delivered once.
		this.purchaseListener = null;
		// Missing data counts as response -1002.
		final int response = (data == null) ? -1002 : data.getIntExtra(BillingService.RESPONSE_CODE, -1002);
		final String json = (data == null) ? null : data.getStringExtra(BillingService.PURCHASE_DATA);
		// Cancel is checked first, so a cancelled result reports -1005 whatever response it
		// carries. An OK result with response 6 gives "Not paid (store response 6)".
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new BillingResult(-1005, "User cancelled."), null);
		} else if (response != 0) {
			listener.onPurchaseFinished(new BillingResult(response, "Not paid (store response " + response + ")"), null);
		} else if (json == null) {
			listener.onPurchaseFinished(new BillingResult(-1002, "No purchase data from the store"), null);
		} else {
			try {
				// The signature may be null; verifyPurchase then refuses the purchase.
				listener.onPurchaseFinished(new BillingResult(0, "Purchased."), new Purchase(json, data.getStringExtra(BillingService.PURCHASE_SIGNATURE)));
			} catch (JSONException e) {
				listener.onPurchaseFinished(new BillingResult(-1002, "Bad purchase data from the store"), null);
			}
		}
		return true;
	}

	/** No answer from the store reaches the listeners after this. */
	public void dispose() {
		this.disposed = true;
		this.purchaseListener = null;
	}
}
