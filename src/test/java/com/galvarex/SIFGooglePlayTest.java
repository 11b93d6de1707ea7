package com.galvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import engine.Engine;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SIFGooglePlayTest {
	private SIFActivity activity;
	private SIFGooglePlay play;

	@Before
	public void launch() {
		Plus.account = "player@example.com";
		Plus.me = new Person("me", "Me", "me.png");
		Plus.visible.clear();
		Plus.visible.addAll(Arrays.asList(new Person("ann", "Ann", "ann.png"), new Person("bob", "Bob", "bob.png"), new Person("cy", null, "cy.png")));
		Plus.pageSize = 2;
		activity = Robolectric.setupActivity(SIFActivity.class);
		play = new SIFGooglePlay(9);
		// The render thread runs apart, so the test waits for resume to reach the engine before
		// clearing the record.
		Engine.await("nativeResume");
		Engine.calls.clear();
	}

	@After
	public void unhook() {
		// MabActivity's events are static, so handlers left registered would carry this instance
		// into later tests.
		MabActivity.OnStart.remove(play, "onStart");
		MabActivity.OnStop.remove(play, "onStop");
		MabActivity.OnActivityResult.remove(play, "onActivityResult");
	}


	private void connect() {
		play.Connect(false);
		play.Connect(false);
		assertEquals("[OnLogin(9, true)]", Engine.callsUntil("OnLogin"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[OnToken(9, token:player@example.com:oauth2:https://www.googleapis.com/auth/plus.login)]", Engine.callsUntil("OnToken"));
	}

	@Test
	public void connectingLogsInAndFetchesTheToken() {
		connect();
		play.Disconnect();
		assertEquals("[OnLogin(9, false)]", Engine.callsUntil("OnLogin"));
		play.Reconnect();
		assertEquals("[OnLogin(9, true)]", Engine.callsUntil("OnLogin"));
		assertArrayEquals(new String[] { "https://www.googleapis.com/auth/plus.login" }, play.GetScopes());
	}

	@Test
	public void failuresAndResolutionsEndInALoginOrNot() {
		// FLAG_IMMUTABLE is required for PendingIntent on newer Android levels.
		PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
		play.Connect(false);
		play.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		// A failure that carries a resolution is started for result with request code 909. An OK
		// result then gives a login, and a cancelled result gives a failed one.
		assertEquals(909, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(909, Activity.RESULT_OK, null);
		assertEquals("[OnLogin(9, true)]", Engine.callsUntil("OnLogin"));
		activity.onActivityResult(909, Activity.RESULT_CANCELED, null);
		assertEquals("[OnLogin(9, false)]", Engine.callsUntil("OnLogin"));

		// With Connect(true), the same failure ends in a failed login once the main looper has
		// run.
		play.Connect(true);
		play.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		ShadowLooper.idleMainLooper();
		assertEquals("[OnLogin(9, false)]", Engine.callsUntil("OnLogin"));

		play.onCancel(null);
		assertEquals("[OnLogin(9, false)]", Engine.callsUntil("OnLogin"));
		connect();
		// A successful result under request code 910 fetches the token again, which arrives after
		// a second's idling.
		activity.onActivityResult(910, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Engine.callsUntil("OnToken").contains("player@example.com"));
	}

	private long nextRefreshSeconds() {
		play.RefreshToken();
		// Gives the delay of the refresh just posted to the main looper, in whole seconds (integer
		// division truncates).
		return (shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis()) / 1000;
	}

	@Test
	public void tokenRefreshesBackOffUpToAMinuteAndReset() {
		long[] waits = new long[8];
		for (int i = 0; i < waits.length; ++i) {
			waits[i] = nextRefreshSeconds();
		}
		// The wait doubles from 1 s and reaches 64 s on the seventh call, where it stays.
		assertArrayEquals(new long[] { 1, 2, 4, 8, 16, 32, 64, 64 }, waits);
		play.OnTokenRefreshed("token");
		// Idling 65 s, past the longest 64 s wait, lets what is already scheduled run before the
		// wait is measured again after the reset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals(1, nextRefreshSeconds());
	}

	@Test
	public void gamesStateFriendsAndSharesReachTheService() {
		assertFalse(play.LoadState(1));
		play.SaveState(1, new byte[] { 1 });
		assertFalse(AppStateManager.states.containsKey(1));
		connect();
		play.SubmitScore("board", 1200);
		play.UnlockAchievement("first");
		play.IncrementAchievement("tenth", 3);
		assertEquals(Long.valueOf(1200), Games.Leaderboards.scores.get("board"));
		assertEquals(Integer.valueOf(-1), Games.Achievements.steps.get("first"));
		assertEquals(Integer.valueOf(3), Games.Achievements.steps.get("tenth"));
		play.DisplayLeaderboard("board");
		assertEquals("board", shadowOf(activity).getNextStartedActivity().getStringExtra("leaderboard"));
		play.DisplayAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());

		play.SaveState(2, new byte[] { 4, 5 });
		assertTrue(play.LoadState(2));
		// The fourth argument of OnStateLoaded is the data.
		assertArrayEquals(new byte[] { 4, 5 }, (byte[]) Engine.await("OnStateLoaded").args()[3]);
		Engine.calls.clear();

		play.GetFriendsList();
		// The player's own profile comes first, followed by the visible people from every page.
		// Cy's null name is kept in place.
		assertEquals("[OnFriendsListRecieved(9, [me, ann, bob, cy], [Me, Ann, Bob, null], [me.png, ann.png, bob.png, cy.png])]",
				Engine.callsUntil("OnFriendsListRecieved"));

		play.SendAppRequest("bob", "Come and play");
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("Come and play", share.intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://market.android.com/details?id=com.galvarex", share.intent.getStringExtra("com.google.android.apps.plus.CONTENT_URL"));
		assertEquals(Arrays.asList("bob"), share.intent.getStringArrayListExtra("com.google.android.apps.plus.RECIPIENT_IDS"));
	}
}
