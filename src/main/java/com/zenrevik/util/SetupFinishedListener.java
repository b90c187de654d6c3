/*
 * The callback for startSetup, called on the caller's thread before startSetup returns.
 */
package com.zenrevik.util;

public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
