/*
 * Robolectric tests for opening URLs with SIFWebBrowse and for downloads with SIFWebDownloader,
 * whose results reach the engine through shadowed callbacks. The download test serves a body and
 * an empty reply from a local JDK HttpServer. It then covers a malformed URL and a stopped server.
 */
package com.galvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import engine.Engine;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SIFWebTest {
	@Test
	public void browsingOpensTheUrlAndTellsWhetherAnythingCan() {
		SIFActivity activity = Robolectric.setupActivity(SIFActivity.class);
		new SIFWebBrowse().LaunchWebBrowserWithURL("https://example.com/news");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/news", started.getDataString());
		// The manifest's deep-link filter handles the game's own scheme; nothing here browses the web
		assertTrue(new SIFWebBrowse().CanOpenURL("galvarex://level?id=3"));
		assertFalse(new SIFWebBrowse().CanOpenURL("https://example.com/news"));
	}

	@Test
	public void downloadsHandTheBodyOrAnErrorToTheEngine() throws Exception {
		Robolectric.setupActivity(SIFActivity.class);
		// A distinct final byte means the comparison checks the end of the body as well as its
		// length.
		final byte[] body = new byte[3000];
		Arrays.fill(body, (byte) 'x');
		body[2999] = 'z';
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/body", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/empty", exchange -> {
			// A length of -1 tells HttpServer that the reply has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String local = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Engine.calls.clear();
			new SIFWebDownloader(7).Download(local + "/body");
			assertEquals("OnConnectionSuccess(7)", Engine.await("OnConnectionSuccess").toString());
			assertArrayEquals(body, (byte[]) Engine.await("OnDownloadComplete").args()[1]);

			Engine.calls.clear();
			new SIFWebDownloader(8).Download("not a url");
			// A string that is not a URL gives an error with no connection success before it.
			assertEquals("[OnDownloadError(8)]", Engine.callsUntil("OnDownloadError"));
			new SIFWebDownloader(9).Download(local + "/empty");
			Engine.await("OnDownloadError");
			// The record was cleared after the call above, so this shows that an empty body gives
			// only an error, with no OnConnectionSuccess.
			assertEquals("[OnDownloadError(9)]", Engine.calls.toString());

			Engine.calls.clear();
			server.stop(0);
			SIFWebDownloader gone = new SIFWebDownloader(10);
			gone.Download(local + "/body");
			// The error for the stopped server arrives with 0 rather than 10 once Destroy has run.
			gone.Destroy();
			assertEquals("OnDownloadError(0)", Engine.await("OnDownloadError").toString());
		} finally {
			server.stop(0);
		}
	}
}
