/*
 * A checked exception with an optional message; the no-argument form leaves the message null.
 */
package com.zenrevik.util;

public class BillingException extends Exception
{
    public BillingException() {}
    public BillingException(final String s) {
        super(s);
    }
}
