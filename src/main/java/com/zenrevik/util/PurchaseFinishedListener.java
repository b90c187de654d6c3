/*
 * The callback for a purchase flow; the purchase is null unless the result is a success.
 */
package com.zenrevik.util;

public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
