package com.zenrevik.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zenrevik.AppConfig;

/**
 * An activity that launches the purchase flow for the product passed in the "productId" extra.
 */
public class BuyItemsActivity extends FragmentActivity {	 
	private String TAG = "BuyItemsActivity";

	// The in-app billing helper
	BillingHelper helper;
	private PurchaseFinishedListener purchaseListener;
	
	// Has the billing helper finished its setup?
	boolean setupDone;

	/**
	 * The purchase listener exists before the helper, so launchPurchase can pass it as soon as
	 * setup succeeds.
	 */
	public BuyItemsActivity() {
		this.purchaseListener = new PurchaseListener(this);
	}
	
	/**
	 * A helper method that initialises the helper if necessary. 
	 */
	private void initHelper() {
		// Only the first call creates the helper. BuyItemsSetupListener calls launchPurchase only
		// after a successful setup.
		if (this.helper == null) {
			this.helper = new BillingHelper(this, AppConfig.getPublicKey()); 		
			this.helper.startSetup(new BuyItemsSetupListener(this));				
		}
	}
	
	/**
	 * Purchases a product that the user has selected. 
	 */
	final void launchPurchase() {				
		// The product comes from the launching intent, and a missing "productId" extra gives null.
		final String productId = this.getIntent().getStringExtra("productId");
		this.helper.launchPurchaseFlow(this, productId, AppConfig.purchaseRequestCode, this.purchaseListener);
	}
	
	/** 
	 * Called when an item purchase returns
	 */
	@Override 
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Pass on the activity result to the helper for handling
		if ((this.helper != null)) {
			if (!this.helper.handleActivityResult(requestCode, resultCode, data)) { 
				// Purchase wasn't processed; make a super call to parent class
				super.onActivityResult(requestCode, resultCode, data);
			}
			// Once a helper exists, every result finishes this activity with RESULT_OK, whether or
			// not the helper handled it.
			this.setResult(Activity.RESULT_OK, new Intent());
			this.finish();			
		}
	} 

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Request the indeterminate progress window feature.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// requestWindowFeature must come before any content is added, and setup starts only after
		// it.
		initHelper();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy(); 

		// Both billing listeners check helper, so nulling it here makes callbacks that arrive
		// after destroy do nothing.
		if (this.helper != null) {
			this.helper.dispose(); 
			this.helper = null;
		}
	}	
}
