/* Stand-in for Google Play services (the old API; not served by any registry): keeps the scores and achievements it is sent; its screens are plain intents. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final Api API = new Api("games");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final class LeaderboardsApi {
		public final Map<String, Long> scores = new HashMap<String, Long>();

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			scores.put(leaderboardId, score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard", leaderboardId);
		}
	}

	public static final class AchievementsApi {
		// Steps taken per achievement; an unlocked one counts -1
		public final Map<String, Integer> steps = new HashMap<String, Integer>();

		public void unlock(GoogleApiClient client, String id) {
			steps.put(id, -1);
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			Integer taken = steps.get(id);
			steps.put(id, (taken == null ? 0 : taken) + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
