/*
 * Checks the Facebook login, friends, share and logout paths on shadowWar. The graph responses
 * come from Request.GRAPH, a shared map keyed by path that also records posts under "me/feed".
 * Each test begins logged out with an empty graph. idle runs what was posted to the main looper
 * and then joins any threads the login started.
 */
package com.solreria.thirdPlat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;
import com.solreria.shadowWar.Start;
import com.solreria.shadowWar.shadowWar;

import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceBookTest {
	private shadowWar activity;
	private Set<Thread> atLaunch;

	@Before
	public void launchLoggedOut() {
		// GRAPH and the active session are static and outlive a test, so both are reset before
		// each launch.
		Request.GRAPH.clear();
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		activity = Start.launch();
		// Threads alive at launch are recorded so that idle only waits for the ones started
		// afterwards.
		atLaunch = Thread.getAllStackTraces().keySet();
	}

	private static void account(boolean withFriends) throws Exception {
		// "me" gives the profile and "me/friends" the friend list. Leaving out "me/friends" makes
		// only the friends request fail.
		Request.GRAPH.put("me", new JSONObject("{\"id\":\"42\",\"name\":\"Ada\"}"));
		if (withFriends) {
			Request.GRAPH.put("me/friends", new JSONObject(
					"{\"data\":[{\"id\":\"id1\",\"name\":\"Bo\"},{\"id\":\"id2\",\"name\":\"Cy\"}]}"));
		}
	}

	/** Runs what was posted to the main thread, then waits for the threads started since launch. */
	private void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Each new thread gets up to 5 s to finish; a thread still running after that is left
		// alone.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!atLaunch.contains(thread)) {
				thread.join(5000);
			}
		}
	}

	@Test
	public void loginReadsProfileAndFriends() throws Exception {
		account(true);
		assertTrue(activity.loginThirdPlat());
		idle();
		assertEquals(ThirdLoginState.LOGINSUC.ordinal(), activity.getThirdPlatState());
		assertEquals("42", activity.getThirdPlatId());
		assertEquals("Ada", activity.getThridPlatName());
		assertEquals("id1;id2;", activity.getThirdPlatFriends());
	}

	@Test
	public void loginWithoutAccountOrFriendsSaysWhichPartFailed() throws Exception {
		// With no "me" entry the login itself fails, although loginThirdPlat still returns true.
		assertTrue(activity.loginThirdPlat());
		idle();
		assertEquals(ThirdLoginState.LOGINFAIL.ordinal(), activity.getThirdPlatState());

		account(false);
		activity.loginThirdPlat();
		idle();
		assertEquals(ThirdLoginState.LOGSUC_FRIENDFAIL.ordinal(), activity.getThirdPlatState());
		// With the profile found but no friends, the state is LOGSUC_FRIENDFAIL and the id, name
		// and friends all read as "".
		assertEquals("", activity.getThirdPlatId());
		assertEquals("", activity.getThridPlatName());
		assertEquals("", activity.getThirdPlatFriends());
	}

	@Test
	public void friendArraysKeepOrderAndAreNullForNone() {
		Friend[] friends = { new Friend("Bo", "id1"), new Friend("Cy", "id2") };
		assertArrayEquals(new String[] { "id1", "id2" }, Friend.getFriendIds(friends));
		assertArrayEquals(new String[] { "Bo", "Cy" }, Friend.getFriendNames(friends));
		// An empty or null array gives null, not an empty array.
		assertNull(Friend.getFriendIds(new Friend[0]));
		assertNull(Friend.getFriendNames(null));
	}

	@Test
	public void shareAsksForPublishOnceAndPosts() throws Exception {
		account(true);
		activity.loginThirdPlat();
		idle();
		// Sharing while logged in asks for publish permission, then posts the fields to "me/feed".
		activity.shareThirdPlat("Won!", "shadowWar", "Level 3", "http://pic", "http://link");
		idle();
		assertEquals("id1;id2;", activity.getThirdPlatFriends());
		JSONObject post = Request.GRAPH.get("me/feed");
		assertEquals("Won!", post.getString("description"));
		assertEquals("shadowWar", post.getString("name"));
		assertEquals("Level 3", post.getString("caption"));
		assertEquals("http://pic", post.getString("picture"));
		assertEquals("http://link", post.getString("link"));

		Request.GRAPH.remove("me/feed");
		// The second share posts without idling and doesn't add publish_actions again, so the
		// permission appears once.
		activity.shareThirdPlat("Again", "shadowWar", "Level 4", "http://pic", "http://link");
		assertEquals("Again", Request.GRAPH.get("me/feed").getString("description"));
		assertEquals(1, Collections.frequency(Session.getActiveSession().getPermissions(), "publish_actions"));
	}

	@Test
	public void shareWhileLoggedOutLogsInFirst() throws Exception {
		account(false);
		// Logged out, the share waits for the login to finish, so nothing is posted until idle.
		activity.shareThirdPlat("Won!", "shadowWar", "Level 3", "http://pic", "http://link");
		assertNull(Request.GRAPH.get("me/feed"));
		idle();
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals("Won!", Request.GRAPH.get("me/feed").getString("description"));
	}

	@Test
	public void logoutClosesTheSession() throws Exception {
		account(true);
		activity.loginThirdPlat();
		idle();
		// Logout closes the session and resets the state to NOTLOGIN.
		activity.deleteThirdPlat();
		assertEquals(ThirdLoginState.NOTLOGIN.ordinal(), activity.getThirdPlatState());
		assertFalse(Session.getActiveSession().isOpened());
	}
}
