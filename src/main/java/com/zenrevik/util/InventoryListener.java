package com.zenrevik.util;

import android.app.Activity;
import android.content.Intent;

import com.zenrevik.AppConfig;

/**
 * A listener for BillingInventoryActivity that stores the result of the inventory query.
 *
 */
class InventoryListener implements InventoryFinishedListener 
{
	final BillingInventoryActivity activity;
	
	InventoryListener(final BillingInventoryActivity activity) {
		this.activity = activity;
	}
	
	public void onInventoryFinished(final BillingResult result, final Inventory inventory) {  
		// On failure the activity stays open and AppConfig is left unchanged.
		if ((this.activity.helper == null) || (!result.isSuccess())) {
			return;
		}
		
		// Do we have the premium upgrade?
		final Purchase premiumPurchase = inventory.getPurchase(AppConfig.adRemovalProductId);
		// The upgrade only counts if its purchase passes verification.
		AppConfig.adRemoved = (premiumPurchase != null) && (AppConfig.verifyPurchase(premiumPurchase));

		// When present, the product's price becomes AppConfig.inaccessibleMessage, which the
		// settings dialog shows beside the upgrade entry.
		if (inventory.getSkuDetails(AppConfig.adRemovalProductId) != null) {
			AppConfig.inaccessibleMessage = inventory.getSkuDetails(AppConfig.adRemovalProductId).getPrice();
		}
		// billingConnected is set only after a successful query.
		AppConfig.billingConnected = true;
		
		// Report success and close this activity
		final Intent data = new Intent();
		this.activity.setResult(Activity.RESULT_OK, data); 
		this.activity.finish();
	}
}
