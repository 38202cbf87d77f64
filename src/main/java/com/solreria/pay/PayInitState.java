/*
 * Setup stages of a payment module: not started, in progress, failed, succeeded.
 */
package com.solreria.pay;

public enum PayInitState {
	NOT_INIT, INIT_ING, INIT_FAIL, INIT_SUC
}
