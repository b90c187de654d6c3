/*
 * Holds only the price string the store gave for a product.
 */
package com.zenrevik.util;

/** A product's details in the store. */
public class SkuDetails {
	private final String price;

	SkuDetails(final String price) {
		this.price = price;
	}

	public String getPrice() { return this.price; }
}
