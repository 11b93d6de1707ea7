/*
 * Starts SIFActivity with a VIEW intent, then checks the version name and that the link reaches
 * the engine through nativeHandleURLRequest, followed by two empty strings.
 */
package com.galvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SIFActivityTest {
	@Test
	public void startReadsTheVersionAndHandsTheDeepLinkToTheEngine() {
		// Cleared first so the await can only match the call made by this start.
		Engine.calls.clear();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galvarex://level?id=3"));
		Robolectric.buildActivity(SIFActivity.class, link).create().start();
		assertEquals("1.1", SIFActivity.GetVersionName());
		assertArrayEquals(new Object[] { "galvarex://level?id=3", "", "" }, Engine.await("nativeHandleURLRequest").args());
	}
}
