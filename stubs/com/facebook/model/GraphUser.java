/* Stand-in for the Facebook SDK 3 user profile. */
package com.facebook.model;

/**
 * The SDK's GraphUser also gives first and last name, link and more.
 */
public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
