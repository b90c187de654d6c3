/*
 * Two maps that BillingHelper.queryInventoryAsync fills; lookups return null for a product that is
 * not owned or has no known price.
 */
package com.zenrevik.util;

import java.util.HashMap;
import java.util.Map;

/** The owned purchases and the products' details, by product id. */
public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public Purchase getPurchase(final String sku) { return this.purchases.get(sku); }
	public SkuDetails getSkuDetails(final String sku) { return this.skuDetails.get(sku); }
}
