/*
 * Stand-in for the Facebook SDK 3 session (sign-in service): no login screen and no server. The
 * account is the one in Request.GRAPH: with a "me" profile a session opens, without one it fails.
 * The callback given at opening hears every later change of the session's state.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession;
	private final List<String> permissions = new ArrayList<String>();
	private StatusCallback statusCallback;
	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public void setCallback(StatusCallback callback) {
			this.callback = callback;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		activeSession = new Session();
		activeSession.statusCallback = callback;
		if (Request.GRAPH.containsKey("me")) {
			activeSession.permissions.addAll(permissions);
			activeSession.setState(SessionState.OPENED);
		} else {
			activeSession.setState(SessionState.CLOSED_LOGIN_FAILED);
		}
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// Every permission asked for is granted at once with no dialog; the SDK asks the user and
		// answers later.
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
		request.callback.call(this, state, null);
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState state) {
		this.state = state;
		statusCallback.call(this, state, null);
	}

	/** This session starts no login screen, so no activity result is its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
