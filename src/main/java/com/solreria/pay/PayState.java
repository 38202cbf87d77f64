/*
 * Purchase-flow states; GooglePay.getPayState returns their ordinal, so declaration order matters.
 */
package com.solreria.pay;

public enum PayState {
	PAY_INITING, PAY_INITFAIL, PAY_WAIT, PAY_ING, PAY_SUC, PAY_FAIL
}
