/* Stand-in for the Facebook SDK 3 graph object. */
package com.facebook.model;

import org.json.JSONObject;

/**
 * The SDK's GraphObject also has getProperty, setProperty and cast.
 */
public interface GraphObject {
	JSONObject getInnerJSONObject();
}
