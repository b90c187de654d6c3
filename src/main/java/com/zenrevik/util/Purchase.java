/*
 * Keeps a purchase's raw JSON and signature unchanged for verification, and reads its productId at
 * construction. JSON without a productId string throws JSONException, and no Purchase is made.
 */
package com.zenrevik.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store signed it: its JSON and the signature over it. */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String sku;

	Purchase(final String originalJson, final String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.sku = new JSONObject(originalJson).getString("productId");
	}

	public String getSku() { return this.sku; }
	public String getOriginalJson() { return this.originalJson; }
	public String getSignature() { return this.signature; }
}
