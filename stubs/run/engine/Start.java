/*
 * The start: SIFActivity launched under Robolectric, with the stand-ins, taken through create,
 * start, resume, pause, stop and destroy, printing the log and each engine call as it goes, with
 * the Graph stand-in set for https. An optional argument is a deep-link URL for the launching VIEW
 * intent.
 */
package engine;

import android.content.Intent;
import android.net.Uri;

import com.galvarex.SIFActivity;

import graph.Graph;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		System.setProperty("galvarex.url", (args.length > 0) ? args[0] : "");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Graph.install();
		String url = System.getProperty("galvarex.url", "");
		Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ActivityController<SIFActivity> controller = Robolectric.buildActivity(SIFActivity.class, intent);
		controller.create().start().resume().visible();
		ShadowLooper.idleMainLooper();
		Engine.await("nativeResume");
		controller.pause().stop().destroy();
		System.out.println("engine got " + Engine.calls.size() + " calls");
	}
}
