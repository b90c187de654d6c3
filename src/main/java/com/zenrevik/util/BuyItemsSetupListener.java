package com.zenrevik.util;

import android.widget.Toast;

import com.zenrevik.AppConfig;

/**
 * A listener for BuyItemsActivity that checks if the in-app billing is connected before trying to purchase anything.
 *
 */
class BuyItemsSetupListener implements SetupFinishedListener {
	final BuyItemsActivity activity;
	
	BuyItemsSetupListener(final BuyItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(final BillingResult result) {
		if (this.activity.helper == null) {
			return;
		}
		// On failure only a toast appears and no purchase starts.
		if (!result.isSuccess()) {
			AppConfig.showToast("Problem setting up in-app billing: " + result.getMessage(), Toast.LENGTH_LONG);
		} else {
			// setupDone is set before the purchase flow is launched.
			this.activity.setupDone = true;
			this.activity.launchPurchase();
		}
	}
}
