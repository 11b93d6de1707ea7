/*
 * Stand-in for Unity Ads 1.x (not served by any registry). One campaign is always there once init
 * has fetched it; show plays it through: shown, video started, completed (not skipped), hidden.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class UnityAds {
	public static boolean debugMode = false, testMode = false;
	public static Activity activity;
	public static IUnityAdsListener listener;
	public static Map<String, Object> shownWith;
	private static boolean fetched = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	public static void init(Activity a, String gameId, IUnityAdsListener l) {
		Log.i("UnityAds", "init " + gameId);
		activity = a;
		listener = l;
		fetched = true;
		listener.onFetchCompleted();
	}

	public static void changeActivity(Activity a) {
		activity = a;
	}

	public static void setListener(IUnityAdsListener l) {
		listener = l;
	}

	public static boolean canShow() {
		return fetched && activity != null;
	}

	public static boolean canShowAds() {
		return fetched;
	}

	public static String getDefaultRewardItemKey() {
		return "default";
	}

	public static boolean show(Map<String, Object> options) {
		if (!canShow()) {
			return false;
		}
		Log.i("UnityAds", "show " + options);
		shownWith = options;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(getDefaultRewardItemKey(), false);
		listener.onHide();
		return true;
	}
}
