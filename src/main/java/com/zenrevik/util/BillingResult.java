/*
 * An immutable pair of a store response code and its message. isSuccess holds only for 0, so
 * BillingHelper's -1002 and -1005 and any positive store code are all failures.
 */
package com.zenrevik.util;

/** The store's answer to a billing request: a response code (0 is success) and its message. */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(final int response, final String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() { return this.response; }
	public String getMessage() { return this.message; }
	public boolean isSuccess() { return this.response == 0; }
}
