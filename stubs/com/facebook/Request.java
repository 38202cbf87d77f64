/*
 * Stand-in for the Facebook SDK 3 graph request. Facebook's servers are the in-memory GRAPH (path
 * to JSON) that the run fills: a GET answers from it, a POST stores its parameters under its path.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Request {
	public static final Map<String, JSONObject> GRAPH = new HashMap<String, JSONObject>();
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		// The session is ignored; the SDK sends its access token with the request.
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	/** Android refuses network on the main thread, so there the SDK answers with an error. */
	public Response executeAndWait() {
		Response response = Looper.myLooper() == Looper.getMainLooper() ? new Response(null) : respond();
		callback.onCompleted(response);
		return response;
	}

	/** Asks at once, as the SDK does on its worker thread, and answers on the main thread. */
	public void executeAsync() {
		final Response response = respond();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}

	private Response respond() {
		if (httpMethod == HttpMethod.POST) {
			Map<String, Object> post = new HashMap<String, Object>();
			for (String key : parameters.keySet()) {
				post.put(key, parameters.get(key));
			}
			// Here a POST answers with its own parameters, not the server's reply.
			GRAPH.put(graphPath, new JSONObject(post));
		}
		final JSONObject node = GRAPH.get(graphPath);
		return new Response(node == null ? null : new GraphUser() {
			public JSONObject getInnerJSONObject() {
				return node;
			}

			public String getId() {
				return node.optString("id");
			}

			public String getName() {
				return node.optString("name");
			}
		});
	}
}
