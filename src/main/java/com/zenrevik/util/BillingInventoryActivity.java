package com.zenrevik.util;

import android.app.Activity;
import android.os.Bundle;

import com.zenrevik.AppConfig;

/**
 * An activity that queries the in-app billing inventory, stores the upgrade state in AppConfig
 * and then finishes.
 */
public class BillingInventoryActivity extends Activity {	 
	private String TAG = "BillingInventoryActivity";

	// The in-app billing helper
	BillingHelper helper;
	
	/**
	 * A helper method that initialises the helper if necessary. 
	 */
	private void initHelper() {
		// Only the first call creates the helper. Setup then continues in BillingSetupListener,
		// which starts the inventory query.
		if (this.helper == null) {
			this.helper = new BillingHelper(this, AppConfig.getPublicKey()); 		
			this.helper.startSetup(new BillingSetupListener(this));
		}
	}

	/**
	 * Provides a BillingInventoryActivity instance to an InventoryListener
	 *
	 */
	final InventoryFinishedListener createInventoryListener() {
		return new InventoryListener(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		initHelper();
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); 

		// Nulling the helper after dispose makes any late listener callbacks return early.
		if (this.helper != null) {
			this.helper.dispose();
			this.helper = null;
		}
	}	    
}
