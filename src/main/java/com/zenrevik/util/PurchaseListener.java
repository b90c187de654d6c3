/*
 * Checks the purchase result in order. A disposed helper or a response of -1005 returns silently.
 * A failed result or a failed verification shows an error toast. Only a verified purchase of the
 * ads-removal product sets AppConfig.adRemoved to true.
 */
package com.zenrevik.util;

import android.widget.Toast;

import com.zenrevik.AppConfig;

/**
 * A listener that handles the result of an item purchase. 
 *
 */
class PurchaseListener implements PurchaseFinishedListener {
	final BuyItemsActivity activity;
	
	PurchaseListener(final BuyItemsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPurchaseFinished(final BillingResult result, final Purchase purchase) {
		// if we were disposed of in the meantime, quit. 
		if (this.activity.helper == null) {
			return;
		}
		if (result.getResponse() == -1005) {
			return;
		}
		if (!result.isSuccess()) {
			AppConfig.showToast("Error purchasing: " + result.getMessage(), 1);
		} else if (!AppConfig.verifyPurchase(purchase)) {
			Toast.makeText(this.activity, "Error purchasing. Authenticity verification failed.", Toast.LENGTH_LONG).show();
		} else if (purchase.getSku().equals(AppConfig.adRemovalProductId)) {
			Toast.makeText(this.activity, "Thank you for upgrading!", Toast.LENGTH_LONG).show();
			AppConfig.adRemoved = true;
		}
	}
}
