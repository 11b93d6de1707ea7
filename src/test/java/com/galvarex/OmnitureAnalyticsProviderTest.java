/*
 * Checks that OmnitureAnalyticsProvider hands its keys and foreground state to comScore and hands
 * events and app states to ADMS_Measurement. The tracked list of ADMS_Measurement holds each call
 * as text, so one equality check covers the order and the parameters.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.comscore.analytics.comScore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OmnitureAnalyticsProviderTest {
	@Test
	public void sessionsGoToComScoreAndEventsToAdms() {
		// An activity is set up first so the provider runs while one exists.
		Robolectric.setupActivity(SIFActivity.class);
		OmnitureAnalyticsProvider analytics = new OmnitureAnalyticsProvider();
		analytics.Init("c2-key", "secret", "Galvarex");
		assertEquals(Arrays.asList("c2-key", "secret", "Galvarex"), Arrays.asList(comScore.customerC2, comScore.publisherSecret, comScore.appName));
		analytics.ResumeSession();
		assertTrue(comScore.foreground);
		analytics.SuspendSession();
		assertFalse(comScore.foreground);

		// Cleared after the session calls, so only the three entries below are compared.
		ADMS_Measurement.sharedInstance().tracked.clear();
		analytics.Event("level_start");
		Bundle params = new Bundle();
		params.putString("level", "3");
		analytics.EventWithBundle("level_end", params);
		analytics.TrackCustomAppState("shop");
		// A bare event carries an empty map, a bundle's pairs become the map, and
		// TrackCustomAppState adds a fixed contextKey entry.
		assertEquals(Arrays.asList("event level_start {}", "event level_end {level=3}", "state shop {contextKey=value}"),
				ADMS_Measurement.sharedInstance().tracked);
	}
}
