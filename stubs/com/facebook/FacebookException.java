/* Stand-in for the Facebook SDK 3 error type. */
package com.facebook;

/**
 * Only the no-argument constructor; the SDK's also takes a message or cause.
 */
public class FacebookException extends RuntimeException {
}
