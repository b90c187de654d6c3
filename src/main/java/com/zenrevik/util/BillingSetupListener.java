package com.zenrevik.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.zenrevik.AppConfig;

/**
 * A listener for BillingHelper that launches an asynchronous inventory check after it is set up.
 *
 */
class BillingSetupListener implements SetupFinishedListener {
	final BillingInventoryActivity activity;
	
	BillingSetupListener(final BillingInventoryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSetupFinished(final BillingResult result) {
		// A null helper means the activity was destroyed before setup finished.
		if (this.activity.helper == null) {
			return;
		}
		if (!result.isSuccess()) {
			Log.e(this.activity.getApplicationInfo().name, ("Problem setting up in-app billing: " + result.getMessage()));
		} else {	
			// Only the ad-removal product is listed, so InventoryListener can read its details and
			// price.
			final List<String> additionalSkuList = new ArrayList<String>();
			// Query the ads removal upgrade
			additionalSkuList.add(AppConfig.adRemovalProductId);
			this.activity.helper.queryInventoryAsync(true, additionalSkuList, this.activity.createInventoryListener());
		}
	}
}
