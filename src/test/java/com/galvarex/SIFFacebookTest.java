/*
 * Runs SIFFacebook against the static fields of Graph and the SDK's own login screen and web
 * dialogs, then checks the engine calls and what Graph saw posted or deleted. launch resets Graph
 * to one accepted token, a user, two friends and two app requests, clears the SDK's static state
 * and starts a fresh activity. logIn caches a token with the given permissions and authenticates
 * without UI until the engine hears a successful login. until, settle and finish let tests wait on
 * background work and complete web dialogs.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import engine.Engine;

import graph.Graph;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SIFFacebookTest {
	private SIFActivity activity;
	private SIFFacebook facebook;

	private static JSONObject person(String id, String name) throws Exception {
		return new JSONObject().put("id", id).put("name", name);
	}

	// A token cached by an earlier login
	private static void cache(String... permissions) {
		Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, "TOKEN");
		// Expires an hour after now, so the cached token is still valid when it is read.
		TokenCachingStrategy.putExpirationMilliseconds(token, System.currentTimeMillis() + 3600000);
		TokenCachingStrategy.putPermissions(token, Arrays.asList(permissions));
		TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
		TokenCachingStrategy.putLastRefreshDate(token, new Date());
		// Saved through the SDK's shared-preferences strategy, where a later Authenticate(false)
		// finds it.
		new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(token);
	}

	@Before
	public void launch() throws Exception {
		Graph.install();
		Graph.tokens.clear();
		// TOKEN is the only accepted token until a test clears or extends this list.
		Graph.tokens.add("TOKEN");
		Graph.granted.clear();
		Graph.me = person("100", "Me");
		Graph.friends.clear();
		Graph.friends.addAll(Arrays.asList(person("1", "Ann"), person("2", "Bob")));
		Graph.requests.clear();
		Graph.requests.add(new JSONObject().put("id", "r1").put("from", person("1", "Ann")).put("action_type", "send"));
		// Two requests from different senders with different action types, so the reported lists
		// can be checked in parallel.
		Graph.requests.add(new JSONObject().put("id", "r2").put("from", person("2", "Bob")).put("action_type", "askfor"));
		Graph.posted.clear();
		Graph.offline = false;
		// The SDK keeps its session, the first application it saw and the receivers of its local
		// broadcasts; each test has new ones
		Session.setActiveSession(null);
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		activity = Robolectric.setupActivity(SIFActivity.class);
		facebook = activity.getFacebook();
		Engine.await("nativeResume");
		Engine.calls.clear();
	}


	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
		// posted callbacks run; the final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void logIn(String... permissions) throws InterruptedException {
		cache(permissions);
		Engine.calls.clear();
		facebook.Authenticate(false);
		// Waits until the last engine call is a successful login.
		until(() -> Engine.calls.toString().endsWith("nativeOnFacebookLogIn(true)]"));
		Engine.calls.clear();
	}

	private String loginScreen() {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Takes the next activity started for a result off the shadow's list, so each call sees a
		// newer one.
		return started.intent.getComponent().getClassName() + " " + started.requestCode;
	}

	@Test
	public void loginOpensTheSessionFromACachedTokenOrTheLoginScreen() throws Exception {
		// With nothing cached, a silent Authenticate stays logged out, while Authenticate(true)
		// opens the SDK login screen.
		facebook.Authenticate(false);
		ShadowLooper.idleMainLooper();
		assertFalse(facebook.IsAuthenticated());
		facebook.Authenticate(true);
		ShadowLooper.idleMainLooper();
		assertTrue(loginScreen().startsWith("com.facebook.LoginActivity"));

		// The active session is cleared so logIn opens a new one from the cache.
		Session.setActiveSession(null);
		logIn("public_profile");
		assertTrue(facebook.IsAuthenticated());
		assertEquals("TOKEN", facebook.GetAuthenticationToken());
		facebook.Logout();
		assertFalse(facebook.IsAuthenticated());
		// Logout also wipes the cached token.
		assertFalse(TokenCachingStrategy.hasTokenInformation(new SharedPreferencesTokenCachingStrategy(activity).load()));
	}

	// Waits for the background tasks started so far, then runs what they posted back
	private static void settle() throws Exception {
		// The serial executor runs tasks in order, so the marker completes only after every task
		// queued before it.
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void validationKeepsAGoodTokenAndLogsOutOfARejectedOne() throws Exception {
		logIn("public_profile");
		facebook.ValidateAuthentication();
		// An accepted token keeps the session open.
		settle();
		assertTrue(facebook.IsAuthenticated());
		// Offline, nothing is known of the token
		Graph.offline = true;
		facebook.ValidateAuthentication();
		settle();
		assertTrue(facebook.IsAuthenticated());
		Graph.offline = false;
		// With no accepted token, validation logs out and then opens the login screen again.
		Graph.tokens.clear();
		facebook.ValidateAuthentication();
		until(() -> !facebook.IsAuthenticated());
		ShadowLooper.idleMainLooper();
		assertTrue(loginScreen().startsWith("com.facebook.LoginActivity"));
	}

	@Test
	public void friendsAndTheUserComeFromTheGraph() throws Exception {
		logIn("public_profile");
		facebook.GetFriendsList();
		// ids and names arrive as parallel lists in Graph's order.
		assertEquals("[nativeOnFacebookFriendsListRecieved([1, 2], [Ann, Bob])]", Engine.callsUntil("nativeOnFacebookFriendsListRecieved"));
		facebook.GetUserDetail();
		// User detail reports the user's id together with the current token.
		assertEquals("[nativeOnFacebookUserDetailRecieved(100, TOKEN)]", Engine.callsUntil("nativeOnFacebookUserDetailRecieved"));
		Graph.tokens.clear();
		facebook.GetFriendsList();
		// The SDK also closes a session whose token the Graph rejects
		assertTrue(Engine.callsUntil("nativeOnFacebookFriendsListRecieved").startsWith("[nativeOnFacebookFriendsListRecieved([], [])"));
	}

	@Test
	public void publishingPostsToTheGraph() throws Exception {
		// The cached token includes publish_stream for the four posts.
		logIn("public_profile", "publish_stream");
		facebook.PublishScore(1500);
		facebook.PublishAchievement("https://example.com/first");
		Bundle level = new Bundle();
		level.putString("level", "3");
		facebook.PublishStory("me/galvarex:beat", level);
		facebook.PublishCustomStory("me/galvarex:reach", level);
		// The posts finish in the background, so the test waits for all four and checks them with
		// containsAll, leaving their order unchecked.
		until(() -> Graph.posted.size() == 4);
		// The score is posted as a string, and the JSON text escapes each slash of the achievement
		// URL.
		assertTrue(Graph.posted.containsAll(Arrays.asList("me/scores {\"score\":\"1500\"}", "me/achievements {\"achievement\":\"https:\\/\\/example.com\\/first\"}",
				"me/galvarex:beat {\"level\":\"3\"}", "me/galvarex:reach {\"level\":\"3\"}")));
	}

	// Finishes the latest web dialog as its page would, by redirecting to the given URL
	private Dialog finish(String redirect) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The web dialog keeps its page in a private webView field.
		WebView page = ReflectionHelpers.getField(dialog, "webView");
		// Hands the redirect to the page's client, which the dialog treats as its final URL.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
		return dialog;
	}

	@Test
	public void webDialogsReportWhatTheyDid() throws Exception {
		logIn("public_profile");
		facebook.SendPlayAppRequest(new Bundle());
		ShadowLooper.idleMainLooper();
		// to[0] and to[1] name two recipients, so the invite reports 2, while a cancel reports 0.
		Dialog invite = finish("fbconnect://success?request=5&to%5B0%5D=1&to%5B1%5D=2");
		// The invite dialog is shown full screen.
		assertTrue((invite.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("[nativeOnFacebookInviteComplete(2)]", Engine.callsUntil("nativeOnFacebookInviteComplete"));
		facebook.SendPlayAppRequest(new Bundle());
		ShadowLooper.idleMainLooper();
		finish("fbconnect://cancel");
		assertEquals("[nativeOnFacebookInviteComplete(0)]", Engine.callsUntil("nativeOnFacebookInviteComplete"));

		facebook.SendBoost("1,2");
		ShadowLooper.idleMainLooper();
		// Boost and feed posts report true when the redirect is a success and false when it is a
		// cancel.
		finish("fbconnect://success?request=6&to%5B0%5D=1&to%5B1%5D=2");
		assertEquals("[nativeOnFacebookBoostSent(true)]", Engine.callsUntil("nativeOnFacebookBoostSent"));
		facebook.SendBoost("1");
		ShadowLooper.idleMainLooper();
		finish("fbconnect://cancel");
		assertEquals("[nativeOnFacebookBoostSent(false)]", Engine.callsUntil("nativeOnFacebookBoostSent"));

		Bundle post = new Bundle();
		post.putString("name", "Galvarex");
		facebook.PostToFeed(post);
		ShadowLooper.idleMainLooper();
		finish("fbconnect://success?post_id=100_7");
		assertEquals("[nativeOnFacebookShareComplete(true)]", Engine.callsUntil("nativeOnFacebookShareComplete"));
		facebook.PostToFeed(post);
		ShadowLooper.idleMainLooper();
		finish("fbconnect://cancel");
		assertEquals("[nativeOnFacebookShareComplete(false)]", Engine.callsUntil("nativeOnFacebookShareComplete"));

		facebook.SendRequest();
		ShadowLooper.idleMainLooper();
		// SendRequest is only checked for opening a showing dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void publishPermissionsAreAskedForAndReported() throws Exception {
		for (boolean granted : new boolean[] { false, true }) {
			Session.setActiveSession(null);
			// Each round caches either publish_stream or only public_profile.
			logIn(granted ? new String[] { "publish_stream" } : new String[] { "public_profile" });
			assertEquals(granted, facebook.HasPublishPermissions());
			facebook.AddPublishPermissions();
			ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
			// The permission request starts a screen with request code 12321; cancelling it makes
			// the report depend only on whether the cached token already held publish_stream.
			assertEquals(12321, asked.requestCode);
			shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
			assertTrue(Engine.callsUntil("nativeOnFacebookPermissionsGranted").startsWith("[nativeOnFacebookPermissionsGranted(" + granted + ")"));
		}
	}

	@Test
	public void publishPermissionsGrantedThroughTheLoginScreenAreReported() throws Exception {
		logIn("public_profile");
		// The user grants the permission on the login screen's page; the SDK reads the grant with
		// the old token
		Graph.tokens.add("NEW");
		Graph.granted.put("TOKEN", Arrays.asList("public_profile", "publish_stream"));
		facebook.AddPublishPermissions();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		// Granted at install on a device
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, asked.intent);
		// Lets the login screen see the app as the one that started it.
		shadowOf(screen.get()).setCallingPackage(activity.getPackageName());
		LoginActivity login = screen.setup().get();
		// The redirect carries NEW, which Graph accepts because it was added to tokens.
		finish("fbconnect://success?access_token=NEW&expires_in=3600");
		until(() -> login.isFinishing());
		// The login screen's own result code and intent are handed back to the app as its activity
		// result.
		shadowOf(activity).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(Engine.callsUntil("nativeOnFacebookPermissionsGranted").startsWith("[nativeOnFacebookPermissionsGranted(true)"));
		assertTrue(facebook.HasPublishPermissions());
	}

	@Test
	public void appRequestsAreReportedThenDeleted() throws Exception {
		logIn("public_profile");
		facebook.CheckForRequests();
		assertEquals("[nativeOnFacebookAppRequestListRecieved([1, 2], [Ann, Bob], [send, askfor])]", Engine.callsUntil("nativeOnFacebookAppRequestListRecieved"));
		// Once reported, each request is deleted from Graph, and until waits for both deletions.
		until(() -> Graph.requests.isEmpty());

		// launch runs again for a fresh activity and session for the deep-link half.
		launch();
		logIn("public_profile");
		facebook.DeleteRequest("r1");
		until(() -> Graph.requests.size() == 1);
		facebook.HandleDeepLink("https://apps.facebook.com/galvarex/");
		facebook.HandleDeepLink("https://apps.facebook.com/galvarex/?request_ids=r1,r2&ref=bookmark");
		facebook.HandleDeepLink("https://apps.facebook.com/galvarex/?request_ids=r2&ref=notif");
		// A link without request_ids reports nothing, and r1 was deleted first, so the reported
		// list holds r2 alone.
		assertEquals("[nativeOnFacebookAppRequestListRecieved([2], [Bob], [askfor])]", Engine.callsUntil("nativeOnFacebookAppRequestListRecieved"));
		until(() -> Graph.requests.isEmpty());
	}

	@Test
	public void storiesNeedTheFacebookApp() throws Exception {
		logIn("public_profile");
		// CanShareStory is false here, and both story posts then open neither a dialog nor an
		// activity.
		assertFalse(facebook.CanShareStory());
		Bundle story = new Bundle();
		story.putString("object_name", "level");
		facebook.PostStoryToFeed(story);
		facebook.PostCustomStoryToFeed(story);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
