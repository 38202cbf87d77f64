/* Stand-in for the Facebook SDK 3 graph response: the node that was asked for, or null. */
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * No getError(); the SDK's Response also carries a request error.
 */
public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
