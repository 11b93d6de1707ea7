package com.galvarex;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class MabGLSurfaceView extends GLSurfaceView {
	MabRenderer mRenderer = null;
	MabInput mInput = null;
	public boolean validated = true;

	public MabGLSurfaceView(Context context) {
		super(context);

		// Request an OpenGL ES 2 context
		setEGLContextClientVersion(2);

		// The client version and config chooser must be set before setRenderer, because
		// GLSurfaceView rejects both once the render thread has started.
		setEGLConfigChooser(new MabGLConfigChooser());
		
		// Keep the GL context on pause where supported (means we don't have to recreate GL context on resume)
		try {
			Method preserveContext = null;
			
			// The method is looked up by reflection so this still runs where it is absent. Any
			// failure is swallowed and leaves the default pause behaviour.
			for (Method method : getClass().getMethods()) {
				if (method.getName().equals("setPreserveEGLContextOnPause")) {
					preserveContext = method;
					break;
				}
			}

			if (preserveContext != null)
			{
				preserveContext.invoke(this, true);
			}
		}
		catch(Exception e) {
		}
		
		// setRenderer starts the GL thread, so it comes after all EGL setup.
		mRenderer = new MabRenderer(context);
		setRenderer(mRenderer);

		mInput = new MabInput();
	}

	/** Cleans up renderer resources */
	public void CleanUp() {
		if (mRenderer != null) {
			// Call cleanUp on the rendering thread so we can clean GL resources
			// Wait until cleanUp is run to continue (otherwise we may terminate
			// the app too soon)
			final boolean[] cleaned = { false };
			Runnable cleanupRun = new Runnable(){
				public void run() {
					mRenderer.cleanUp();
					// notify any waiting threads
					synchronized (this) {
						cleaned[0] = true;
						notifyAll();
					}
				}
			};
			queueEvent(cleanupRun);

			// Wait until cleanup event has been run
			try {
				MabLog.msg("Starting wait");
				synchronized (cleanupRun) {
					// Blocks the calling thread until the render thread has run cleanUp, which
					// may already have happened.
					while (!cleaned[0]) {
						cleanupRun.wait();
					}
				}
				MabLog.msg("Ending wait");
			} catch (InterruptedException e) {
				// Exception thrown if wait is interrupted. We will still
				// continue as normal
				MabLog.err("Cleanup interrupted before finishing");
			}
		}
	}
	
	// Queues an event that will be passed into the renderer as a task on the render thread
	public boolean runOnRenderThread(Runnable r) {		
		// Returns false when there is no renderer, so callers can tell the task was not queued.
		if (mRenderer == null) {
			// Just drop it, we are probably cleaning up
			return false;
		} else {
			queueEvent(r);
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While validated is false, touches are not consumed and never reach native code.
		if (validated && (null != mRenderer)) {
			return mInput.onTouchEvent(event);
		}
		else return false;
	}

	public void onBackPressed() {
		if (mRenderer != null) {
			queueEvent(new Runnable(){
				public void run() {
					mRenderer.onBackPressed();
				}
			});
		}
	}

	@Override
	public void onPause() {
		if (mRenderer != null) {
			queueEvent(new Runnable(){
				public void run() {
					mRenderer.onPause();
				}
			});

			// The renderer's pause is queued before the GL thread itself is paused.
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mRenderer != null) {
			queueEvent(new Runnable(){
				public void run() {
					mRenderer.onResume();
				}
			});

			// The renderer's resume is queued first and runs once the resumed GL thread processes
			// events.
			super.onResume();
		}
	}

	public void onStopped() {
		if (mRenderer != null) {
			queueEvent(new Runnable(){
				public void run() {
					mRenderer.onStopped();
				}
			});
		}
	}

	public void onRestarted() {
		if (mRenderer != null) {
			queueEvent(new Runnable(){
				public void run() {
					mRenderer.onRestarted();
				}
			});
		}
	}
	
	/**
     * Asks the renderer to take a screenshot
     *
     * @param bounds The bounds of the screen area to be saved as an image
     * @param listener A callback to call when the screenshot is complete
     */
	public void takeScreenshot(final Rect bounds, final MabRenderer.ScreenshotListener listener) {
		if (mRenderer != null) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.takeScreenshot(bounds, listener);
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean has_focus) {
		// The base class is always told, even when there is no renderer.
		super.onWindowFocusChanged(has_focus);

		if (mRenderer != null) {
			MabLog.msg("onWindowFocusChanged(" + has_focus + ")");
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onWindowFocusChanged(has_focus);
				}
			});
		}
	}

	public void genericMessage(final String _msg, final int value) {
		if (mRenderer != null) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.genericMessage(_msg, value);
				}
			});
		}
	}

	public void onNetworkStateChanged(final boolean online) {
		if (mRenderer != null) {
			queueEvent(new Runnable() {
				public void run() {
					mRenderer.onNetworkStateChanged(online);
				}
			});
		}
	}

	// Select an RGB565 config with depth and stencil, preferring nVidia non-linear depth
	private class MabGLConfigChooser implements GLSurfaceView.EGLConfigChooser {

		/**
		 * Vendor attribute. findConfigAttrib returns 0 where it is unsupported, which never equals
		 * the non-linear value.
		 */
		private final int EGL_DEPTH_ENCODING_NV = 0x30E2;
		private final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3;

		private final int RED_BITS = 5;
		private final int GREEN_BITS = 6;
		private final int BLUE_BITS = 5;
		private final int ALPHA_BITS = 0;
		private final int DEPTH_BITS = 16;
		private final int STENCIL_BITS = 8;

		/**
		 * Scratch buffer reused by every query. Each call overwrites it, so read the value before
		 * the next query.
		 */
		private int[] mValue = new int[1];

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// Get all matching configurations.
			int[] configSpec = {
					EGL10.EGL_RED_SIZE, RED_BITS,
					EGL10.EGL_GREEN_SIZE, GREEN_BITS,
					EGL10.EGL_BLUE_SIZE, BLUE_BITS,
					EGL10.EGL_ALPHA_SIZE, ALPHA_BITS,
					EGL10.EGL_DEPTH_SIZE, DEPTH_BITS,
					EGL10.EGL_STENCIL_SIZE, STENCIL_BITS,
					EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
					EGL10.EGL_NONE,
			};

			// Test all configurations based on most important parameters
			int[] num_config = new int[1];
			// The first call passes a null array only to count the matches.
			if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config)) {
				throw new IllegalArgumentException("eglChooseConfig failed");
			}

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			// Get all the config infos
			EGLConfig[] configs = new EGLConfig[numConfigs];
			if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config)) {
				throw new IllegalArgumentException("eglChooseConfig#2 failed");
			}

			// Find the best config
			EGLConfig fallbackConfig = null;
			EGLConfig bestConfig = null;

			// Picks, in order: the first RGB565 config with non-linear depth, returned at once;
			// else the first exact RGB565 match; else the first with enough depth and stencil.
			// Given [RGB888 D24S8, RGB565 D16S8], the second is chosen.
			for (EGLConfig config : configs) {
				int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

				if ((d >= DEPTH_BITS) && (s >= STENCIL_BITS)) {
					if (fallbackConfig == null) {
						fallbackConfig = config;
					}

					int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
					int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

					if ((r == RED_BITS) && (g == GREEN_BITS) && (b == BLUE_BITS) && (a == ALPHA_BITS)) {
						int hasDepthNonLinear = findConfigAttrib(egl, display, config, EGL_DEPTH_ENCODING_NV, 0);

						if (hasDepthNonLinear == EGL_DEPTH_ENCODING_NONLINEAR_NV) {
							MabLog.msg("Using nVidia EGL_DEPTH_ENCODING_NV");
							return config;
						} else if (bestConfig == null) {
							bestConfig = config;
						}
					}
				}
			}

			return (bestConfig == null) ? fallbackConfig : bestConfig;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

	}
}
