/*
 * Drives a SIFActivity through Robolectric and checks two things: the engine calls, read as text
 * from Engine.calls, and the calls that reach Java listeners on the static MabActivity and
 * MabInput events. launch clears the engine calls once the activity has resumed, so each test
 * starts from an empty list. unhook removes every listener name this class uses, because the
 * events outlive the test instance. engineCalls first awaits nativeCleanUp, so tests destroy the
 * activity before reading it. The config chooser is run against Configs, which answers EGL queries
 * from rows of numbers.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import engine.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MabGLSurfaceViewTest {
	/**
	 * Gives each test its own activity, which the tests move through pause, stop and destroy.
	 */
	private ActivityController<SIFActivity> controller;
	private MabGLSurfaceView view;
	/**
	 * Each listener method appends one entry, so the list records the order in which listeners
	 * fired.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void launch() {
		// Cleared before launching, so the await on nativeResume cannot match a call left over
		// from an earlier test.
		Engine.calls.clear();
		controller = Robolectric.buildActivity(SIFActivity.class).create().start().resume().visible();
		Engine.await("nativeResume");
		// Cleared again so each test sees only the calls it causes.
		Engine.calls.clear();
		// setContentView placed the GL view as the only child of the content frame.
		view = (MabGLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void unhook() {
		// Every name is removed from every event; removing a pair that was never added finds
		// nothing and does nothing.
		for (String name : new String[] { "started", "stopped", "resumed", "paused", "result", "broken" }) {
			MabActivity.OnStart.remove(this, name);
			MabActivity.OnStop.remove(this, name);
			MabActivity.OnResume.remove(this, name);
			MabActivity.OnPause.remove(this, name);
			MabActivity.OnActivityResult.remove(this, name);
		}
		MabInput.OnTouchEvent.remove(this, "touched");
	}

	void started() { heard.add("start"); }
	void stopped() { heard.add("stop"); }
	void resumed() { heard.add("resume"); }
	/**
	 * Private, yet still called, because MabEvent searches declared methods up the class chain and
	 * makes them accessible.
	 */
	private void paused() { heard.add("pause"); }
	/**
	 * data.getAction needs a non-null intent, and the test always passes one.
	 */
	protected void result(int request, int result, Intent data) { heard.add("result " + request + " " + result + " " + data.getAction()); }
	void broken() { throw new IllegalStateException("broken"); }
	/**
	 * Records how many engine calls existed at the moment the Java listener ran.
	 */
	void touched(MotionEvent event) { heard.add("touch " + event.getActionMasked() + " with " + Engine.calls.size() + " calls"); }

	private List<String> engineCalls() {
		// Lists the calls only after nativeCleanUp, so the list runs through destroy.
		Engine.await("nativeCleanUp");
		List<String> names = new ArrayList<String>();
		for (Engine.Call call : Engine.calls) {
			names.add(call.toString());
		}
		return names;
	}

	@Test
	public void lifecycleReachesTheEngineAndTheListenersInOrder() {
		MabActivity.OnStart.add(this, "started");
		MabActivity.OnStop.add(this, "stopped");
		MabActivity.OnResume.add(this, "resumed");
		// With unique set and the pair already registered, OnResume still holds one entry, so
		// resume is heard once.
		MabActivity.OnResume.add(this, "resumed", true);
		MabActivity.OnPause.add(this, "paused");
		MabActivity.OnActivityResult.add(this, "result");

		// Restart reaches only the engine and start only the listeners, which is why
		// nativeRestarted appears in the engine list and start appears in heard.
		controller.pause().stop().restart().resume().windowFocusChanged(true);
		controller.get().onBackPressed();
		Context context = controller.get();
		// No active network info makes the receiver report offline, giving
		// nativeNetworkStateChanged(false).
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, so the looper is idled before anything is
		// read.
		ShadowLooper.idleMainLooper();
		// RESULT_OK is -1, which is how it appears in the heard entry.
		controller.get().onActivityResult(7, Activity.RESULT_OK, new Intent("done"));
		// One remove clears the pair, since the unique add made no second entry.
		MabActivity.OnResume.remove(this, "resumed");
		controller.pause().stop().destroy();

		// nativePause and nativeStopped appear twice, once for each pause and stop; onStart and
		// onActivityResult add no engine calls.
		assertEquals(Arrays.asList("nativePause()", "nativeStopped()", "nativeRestarted()", "nativeResume()",
				"nativeWindowFocusChanged(true)", "nativeBackPressed()", "nativeNetworkStateChanged(false)", "nativePause()",
				"nativeStopped()", "nativeCleanUp()"), engineCalls());
		// The first start and resume came in launch before any listener was added, so only the
		// start and resume after the restart are heard.
		assertEquals(Arrays.asList("pause", "stop", "start", "resume", "result 7 -1 done", "pause", "stop"), heard);
	}

	@Test
	public void aListenerThatThrowsLeavesTheOthersRunning() {
		// broken is added first and throws; MabEvent logs the failure and still calls stopped, so
		// heard gets stop.
		MabActivity.OnStop.add(this, "broken");
		MabActivity.OnStop.add(this, "stopped");
		controller.pause().stop();
		assertEquals(Arrays.asList("stop"), heard);
	}

	@Test
	public void touchesBecomeEngineCallsAfterTheJavaListeners() {
		MabInput.OnTouchEvent.add(this, "touched");
		// Event times are in milliseconds and the engine receives seconds, so 1500 arrives as 1.5.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_DOWN, 10, 20, 0));
		MotionEvent move = MotionEvent.obtain(0, 1600, MotionEvent.ACTION_MOVE, 30, 40, 0);
		// addBatch moves the 30,40 sample into history and makes 50,60 at 1700 current, so one
		// event gives two nativeTouchMove calls, history first.
		move.addBatch(1700, 50, 60, 1, 1, 0);
		view.dispatchTouchEvent(move);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = 0;
		// Index 1 carries id 4, and the engine receives the id, not the index.
		ids[1].id = 4;
		at[0].x = 7;
		at[0].y = 8;
		at[1].x = 70;
		at[1].y = 80;
		// Pointer index 1 shifted into the action selects the second pointer, so only id 4 goes
		// down, at its own 70,80.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1800, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1900, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 5, 6, 0));
		// ACTION_CANCEL names no pointer, and every pointer gets its own nativeTouchCancel, both
		// at 2.1.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 2100, MotionEvent.ACTION_CANCEL, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The first touch is heard while Engine.calls is still empty, so the Java listener ran
		// before the engine call.
		assertEquals("touch 0 with 0 calls", heard.get(0));
		// One listener call for each of the six dispatched events, against eight engine calls.
		assertEquals(6, heard.size());

		// Clearing validated makes dispatchTouchEvent report a new down as not handled.
		view.validated = false;
		assertEquals(false, view.dispatchTouchEvent(MotionEvent.obtain(0, 2200, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("nativeTouchDown(0, 10.0, 20.0, 1.5)", "nativeTouchMove(0, 30.0, 40.0, 1.6)",
				"nativeTouchMove(0, 50.0, 60.0, 1.7)", "nativeTouchDown(4, 70.0, 80.0, 1.8)", "nativeTouchUp(4, 70.0, 80.0, 1.9)",
				"nativeTouchUp(0, 5.0, 6.0, 2.0)", "nativeTouchCancel(0, 7.0, 8.0, 2.1)", "nativeTouchCancel(4, 70.0, 80.0, 2.1)"),
				engineCalls().subList(0, 8));
	}

	@Test
	public void cleanUpReturnsWhenTheRenderThreadRanItFirst() throws Exception {
		// queueEvent runs the runnable at once on the caller's thread, so the clean-up work is
		// done before CleanUp returns from queueing it.
		final MabGLSurfaceView early = new MabGLSurfaceView(controller.get()) {
			@Override
			public void queueEvent(Runnable r) {
				r.run();
			}
		};
		Thread caller = new Thread(new Runnable() {
			public void run() {
				early.CleanUp();
			}
		});
		caller.start();
		// CleanUp has five seconds to return even though its queued work already ran; a caller
		// still alive after that fails the test.
		caller.join(5000);
		assertFalse(caller.isAlive());
	}

	// Configs as rows of red, green, blue, alpha, depth, stencil, nVidia depth encoding. A class, as a
	// proxy would load EGL10's constants, which need the EGL library.
	private static class Configs implements EGL10 {
		/**
		 * Row i belongs to configs.get(i), which is how an opaque config is traced back to its
		 * numbers.
		 */
		final int[][] rows;
		final List<EGLConfig> configs = new ArrayList<EGLConfig>();
		final List<Integer> attributes = Arrays.asList(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, 0x30E2);
		Configs(int[]... rows) {
			this.rows = rows;
			for (int[] row : rows) {
				configs.add(new EGLConfig() {});
			}
		}
		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] count) {
			// The count is always the number of rows, and configs are copied only when an output
			// array is given, so callers can ask for the count first.
			count[0] = rows.length;
			if (out != null) {
				configs.toArray(out);
			}
			return true;
		}
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			// The config picks the row and the attribute picks the column, in the order of
			// attributes.
			value[0] = rows[configs.indexOf(config)][attributes.indexOf(attribute)];
			return true;
		}
		/**
		 * The remaining EGL10 methods do nothing and return false, null or zero.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] n) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	// The row the view's config chooser picks
	private int[] pick(int[]... rows) {
		Configs egl = new Configs(rows);
		// Reads by reflection the GLSurfaceView field that holds the chooser the view installed.
		GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		// A null display is passed; Configs ignores its display argument.
		EGLConfig chosen = chooser.chooseConfig(egl, null);
		// Maps the chosen config back to the same row array, so the tests can compare with
		// assertSame.
		return (chosen == null) ? null : rows[egl.configs.indexOf(chosen)];
	}

	@Test
	public void theConfigChooserPrefersRgb565WithDepthAndStencil() {
		int[] rgb888 = { 8, 8, 8, 0, 24, 8, 0 };
		int[] rgb565 = { 5, 6, 5, 0, 16, 8, 0 };
		int[] nvidia = { 5, 6, 5, 0, 16, 8, 0x30E3 };
		int[] shallow = { 5, 6, 5, 0, 8, 0, 0 };
		int[] rgba = { 8, 8, 8, 8, 16, 8, 0 };
		// The assertions fix the preference: a 565 row beats an 888 row, and the nVidia-encoded
		// 565 row beats the plain one. With no 565 row that has depth 16 and stencil 8, the RGBA
		// row with those values beats the 888 row with depth 24. A lone row with depth 8 and no
		// stencil yields null.
		assertSame(rgb565, pick(rgb888, rgb565));
		assertSame(nvidia, pick(rgb565, nvidia));
		assertSame(rgba, pick(shallow, rgba, rgb888));
		assertNull(pick(shallow));
		try {
			// With no configs at all the chooser throws IllegalArgumentException instead of
			// returning null.
			pick();
			fail("no configs at all");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void screenshotsAndMessagesReachTheRenderThread() throws Exception {
		final Bitmap[] shot = new Bitmap[1];
		// Rect(0, 0, 4, 3) spans 4 by 3 pixels, so the bitmap must be 4 wide and 3 high.
		view.takeScreenshot(new Rect(0, 0, 4, 3), new MabRenderer.ScreenshotListener() {
			public void onScreenshotTaken(Bitmap screenshot) { shot[0] = screenshot; }
		});
		view.genericMessage("coins", 250);
		view.onNetworkStateChanged(true);
		// Destroying first lets engineCalls' await on nativeCleanUp return once the message and
		// the network state have been passed on.
		controller.pause().stop().destroy();
		assertEquals(4, shot[0].getWidth());
		assertEquals(3, shot[0].getHeight());
		List<String> calls = engineCalls();
		// containsAll, because lifecycle calls are mixed in with these two.
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList("nativeGenericMessage(coins, 250)", "nativeNetworkStateChanged(true)")));
	}
}
