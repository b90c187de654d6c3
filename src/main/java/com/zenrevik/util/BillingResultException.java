/*
 * Every constructor leads to the last one. It takes the exception message from the BillingResult
 * and keeps that result for getResult().
 */
package com.zenrevik.util;

/**
 * Encapsulates an exception which occurred due to a contained result object.
 * 
 */
@SuppressWarnings("serial")
public class BillingResultException extends Exception {
	BillingResult result;

	public BillingResultException(int response, String message) {
		this(new BillingResult(response, message));
	}

	public BillingResultException(int response, String message, Exception e) {
		this(new BillingResult(response, message), e);
	}

	public BillingResultException(BillingResult r) {
		// Passing null leaves the exception without a cause.
		this(r, null);
	}

	public BillingResultException(BillingResult r, Exception cause) {
		super(r.getMessage(), cause);
		this.result = r;
	}

	public BillingResult getResult() { return this.result; }
}
