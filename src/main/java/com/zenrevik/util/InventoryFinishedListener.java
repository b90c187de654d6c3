/*
 * The callback for queryInventoryAsync, run on the main thread with the result and the inventory.
 */
package com.zenrevik.util;

public interface InventoryFinishedListener {
	void onInventoryFinished(BillingResult result, Inventory inventory);
}
