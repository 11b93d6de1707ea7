/*
 * Exercises three ad providers against the recorded state of the SDK classes: UnityAds through
 * SIFApplifierManager, PlayHaven through SIFPlayHavenInterstitialProvider and SponsorPay videos
 * through SIFSponsorPay. Each provider is built with an id that comes back as the first argument
 * of each engine call it makes. launch sets up a resumed activity and clears the engine calls.
 * Each Engine.callsUntil takes the calls up to and including the named one, so the next read
 * starts after it and expectations are compared as strings.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.playhaven.android.Placement;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.view.PlayHavenView.DismissType;
import com.playhaven.android.view.Windowed;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.unity3d.ads.android.UnityAds;

import engine.Engine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SIFAdsTest {
	private ActivityController<SIFActivity> controller;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(SIFActivity.class).setup();
		Engine.await("nativeResume");
		Engine.calls.clear();
	}


	@Test
	public void unityAdsShowsACampaignAndReportsItsReward() {
		// 5 is the id returned in each applifier engine call.
		SIFApplifierManager applifier = new SIFApplifierManager(5);
		// The boolean turns on both debug mode and test mode in UnityAds.
		applifier.Initialise("game-1", true);
		assertTrue(UnityAds.debugMode && UnityAds.testMode);
		assertTrue(applifier.IsCampaignAvailable());
		applifier.ShowImpact();
		assertEquals(true, UnityAds.shownWith.get("noOfferScreen"));
		assertEquals(true, UnityAds.shownWith.get("useDeviceOrientationForVideo"));
		// One show opens, completes the video with the default reward key and closes, and the
		// engine hears those three in that order.
		assertEquals("[nativeApplifierImpactOpened(5), nativeApplifierImpactVideoCompleted(5, default), nativeApplifierImpactClosed(5)]",
				Engine.callsUntil("nativeApplifierImpactClosed"));

		// The SDK's activity and listener are cleared by hand, and one pause and resume restores
		// both, so the manager registers again on resume.
		UnityAds.changeActivity(null);
		UnityAds.setListener(null);
		controller.pause().resume();
		assertSame(controller.get(), UnityAds.activity);
		assertSame(applifier, UnityAds.listener);
		assertEquals("default", applifier.getDefaultRewardItemKey());

		// Drains the resume calls so the next read starts after them.
		Engine.callsUntil("nativeResume");
		// After Destroy the completion reports nothing, and onHide reports a close with id 0
		// instead of 5.
		applifier.onVideoCompleted("default", true);
		applifier.Destroy();
		applifier.onHide();
		assertEquals("[nativeApplifierImpactClosed(0)]", Engine.callsUntil("nativeApplifierImpactClosed"));
	}

	@Test
	public void playHavenLoadsShowsAndReportsPlacements() throws Exception {
		PlayHaven.sent.clear();
		// Paused before Initialise, so the open and gcm sends go out on the next resume.
		controller.pause();
		SIFPlayHavenInterstitialProvider playHaven = new SIFPlayHavenInterstitialProvider(6);
		playHaven.Initialise("token", "secret", "gcm-id", false);
		assertEquals("token", PlayHaven.token);
		controller.resume();
		assertEquals(Arrays.asList("open", "gcm"), PlayHaven.sent);
		Engine.callsUntil("nativeResume");
		controller.pause().resume();
		// Each later resume sends another open but not gcm again.
		assertEquals(Arrays.asList("open", "gcm", "open"), PlayHaven.sent);
		Engine.callsUntil("nativeResume");
		// Another screen's result, without data
		controller.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
		// A null result intent must not make the provider log a failed onActivityResult.
		assertFalse(ShadowLog.getLogsForTag("Galvarex").toString().contains("onActivityResult failed"));

		// Show before Preload opens no dialog; after Preload the placement is ready and Show opens
		// a Windowed dialog for that tag.
		assertFalse(playHaven.IsReady("main"));
		playHaven.Show("main");
		assertNull(ShadowDialog.getLatestDialog());
		playHaven.Preload("main");
		assertTrue(playHaven.IsReady("main"));
		playHaven.Show("main");
		assertEquals("main", ((Windowed) ShadowDialog.getLatestDialog()).placement.getPlacementTag());
		// ClearAndNewAds reports received content even for a tag that was never preloaded.
		playHaven.ClearAndNewAds("main");
		playHaven.ClearAndNewAds("unknown");
		assertEquals("[nativePlayHavenContentReceived(6), nativePlayHavenContentReceived(6)]", Engine.callsUntil("nativePlayHavenContentReceived"));

		Engine.calls.clear();
		playHaven.contentDismissed(new Placement("main"), DismissType.SelfClose, null);
		// Dismissing the content leaves the placement no longer ready.
		assertFalse(playHaven.IsReady("main"));
		playHaven.contentFailed(new Placement("other"), new PlayHavenException("no fill"));
		Bundle rewards = new Bundle();
		rewards.putParcelableArrayList("data.reward", new ArrayList<Reward>(Arrays.asList(new Reward("coins", 50))));
		playHaven.viewDismissed(null, DismissType.Reward, rewards);
		// Together the dismissal, the failure and the reward dismissal give dismissed, clicked,
		// failed and the reward's tag and quantity, in that order.
		assertEquals("[nativePlayHavenDismissed(6), nativePlayHavenClicked(6), nativePlayHavenFailed(6), nativePlayHavenReward(6, coins, 50)]",
				Engine.callsUntil("nativePlayHavenReward"));
		// Two purchases stand in for their content's dismissal; the next dismissal is reported
		Purchase sword = new Purchase();
		sword.setSKU("sword");
		Purchase shield = new Purchase();
		shield.setSKU("shield");
		Bundle purchases = new Bundle();
		purchases.putParcelableArrayList("data.purchase", new ArrayList<Purchase>(Arrays.asList(sword, shield)));
		playHaven.viewDismissed(null, DismissType.Purchase, purchases);
		playHaven.contentDismissed(new Placement("main"), DismissType.NoThanks, null);
		playHaven.contentDismissed(new Placement("main"), DismissType.NoThanks, null);
		// One IAP request per purchase, in bundle order, then one dismissal for the two NoThanks
		// calls.
		assertEquals("[nativePlayHavenIAPRequest(6, sword), nativePlayHavenIAPRequest(6, shield), nativePlayHavenDismissed(6)]",
				Engine.callsUntil("nativePlayHavenDismissed"));

		PlayHaven.sent.clear();
		playHaven.TrackIAPPurchaseSuccess("gems", "order-1", 0.99);
		playHaven.TrackIAPPurchaseCancelled("gems", "order-2", 0.99);
		playHaven.TrackIAPPurchaseFailure("gems", "order-3", 0.99);
		// Success, cancel and failure map to Bought, Cancelled and Invalid, each with quantity 1,
		// the price and the order id.
		assertEquals(Arrays.asList("purchase gems Bought x1 0.99 order-1 StudioStore No Payload Info",
				"purchase gems Cancelled x1 0.99 order-2 StudioStore No Payload Info",
				"purchase gems Invalid x1 0.99 order-3 StudioStore No Payload Info"), PlayHaven.sent);

		// The static resource id is set before SetCloseBtnImg, which fills the private
		// close_button field from it.
		SIFPlayHavenInterstitialProvider.CloseBtnImgResource = R.drawable.close_button;
		playHaven.SetCloseBtnImg();
		assertNotNull(ReflectionHelpers.getField(playHaven, "close_button"));

		playHaven.Destroy();
		PlayHaven.sent.clear();
		controller.pause().resume();
		// After Destroy a resume sends nothing.
		assertEquals(Arrays.asList(), PlayHaven.sent);
	}

	@Test
	public void playHavenFullScreenStartsItsActivity() {
		SIFPlayHavenInterstitialProvider playHaven = new SIFPlayHavenInterstitialProvider(7);
		// true selects full screen, which starts an activity carrying the placement tag instead of
		// showing a dialog.
		playHaven.Initialise("token", "secret", "gcm-id", true);
		// Makes starting an activity fail unless the activity resolves, so a wrong intent fails
		// the test.
		shadowOf(controller.get().getApplication()).checkActivities(true);
		playHaven.Preload("full");
		playHaven.Show("full");
		Intent shown = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("full", shown.getStringExtra("placementTag"));
		playHaven.Destroy();
	}

	@Test
	public void sponsorPayVideosRewardOnlyWhenFinished() {
		SIFSponsorPay sponsorPay = new SIFSponsorPay(8);
		sponsorPay.PreloadVideo();
		// Before Initialise a preload reports not ready.
		assertEquals("[nativeVideoReady(8, false)]", Engine.callsUntil("nativeVideoReady"));

		sponsorPay.Initialise("app-1", "security", true);
		Engine.calls.clear();
		sponsorPay.PreloadVideo();
		assertEquals("[nativeVideoReady(8, true)]", Engine.callsUntil("nativeVideoReady"));
		assertTrue(sponsorPay.IsVideoReady());
		int requests = SponsorPayPublisher.requests;
		// A second preload while a video is ready makes no new publisher request.
		sponsorPay.PreloadVideo();
		assertEquals(requests, SponsorPayPublisher.requests);

		Engine.calls.clear();
		shadowOf(controller.get().getApplication()).checkActivities(true);
		// The last screen is left with back, so without data
		for (String status : new String[] { "CLOSE_FINISHED", "CLOSE_ABORTED", null }) {
			assertTrue(sponsorPay.ShowVideo());
			ShadowActivity.IntentForResult offer = shadowOf(controller.get()).getNextStartedActivityForResult();
			// Each show starts the offer screen for a result with request code 59021.
			assertEquals(59021, offer.requestCode);
			// A null status stands for leaving with back: RESULT_CANCELED and no data.
			shadowOf(controller.get()).receiveResult(offer.intent, (status == null) ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					(status == null) ? null : new Intent().putExtra("ENGAGEMENT_STATUS", status));
			// Nothing is reported right away; the report only comes once the main looper has run
			// for a second.
			assertEquals(Arrays.asList(), Engine.calls);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(sponsorPay.IsVideoReady());
			// Only CLOSE_FINISHED gives a reward before the close, and showing spends the ready
			// video in every case.
			assertEquals("CLOSE_FINISHED".equals(status) ? "[nativeRewardReceived(8), nativeVideoClosed(8)]" : "[nativeVideoClosed(8)]",
					Engine.callsUntil("nativeVideoClosed"));
			Engine.calls.clear();
			// Each round preloads again and waits for readiness, because the show spent the video.
			sponsorPay.PreloadVideo();
			Engine.await("nativeVideoReady");
			Engine.calls.clear();
		}
	}
}
