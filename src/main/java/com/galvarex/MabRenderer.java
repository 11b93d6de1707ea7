/*
 * Forwards surface creation, resizes and each frame to static native methods, and offers further
 * methods that pass lifecycle, focus, messages and network state on in the same way. The height
 * from the last onSurfaceChanged is kept for takeScreenshot, which needs it to turn top-down view
 * bounds into GL's bottom-up read origin. takeScreenshot calls glReadPixels, so it works only on
 * the thread whose GL context is current.
 */
package com.galvarex;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs on the GL thread and hands every frame and event to the engine.
 */
public class MabRenderer implements GLSurfaceView.Renderer {

	/**
	 * takeScreenshot calls this once for each call it gets.
	 */
	public interface ScreenshotListener {
		void onScreenshotTaken(Bitmap screenshot);
	}

	private Context context;
	/**
	 * Zero until the first onSurfaceChanged.
	 */
	private int height = 0;

	public MabRenderer(Context context) {
		this.context = context;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// GLSurfaceView calls this again whenever it recreates the GL context, so nativeInit can
		// run more than once for one renderer.
		nativeInit(context.getAssets());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.height = height;
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	public void cleanUp() {
		nativeCleanUp();
	}

	public void onBackPressed() {
		nativeBackPressed();
	}

	public void onPause() {
		nativePause();
	}

	public void onResume() {
		nativeResume();
	}

	public void onStopped() {
		nativeStopped();
	}

	public void onRestarted() {
		nativeRestarted();
	}

	public void onWindowFocusChanged(boolean has_focus) {
		nativeWindowFocusChanged(has_focus);
	}

	public void genericMessage(String msg, int value) {
		nativeGenericMessage(msg, value);
	}

	public void onNetworkStateChanged(boolean online) {
		nativeNetworkStateChanged(online);
	}

	/**
	 * Reads the bounds from the frame buffer. GL rows run bottom up, so they are flipped, and each
	 * RGBA pixel becomes ARGB.
	 */
	public void takeScreenshot(Rect bounds, ScreenshotListener listener) {
		int width = bounds.width();
		int rows = bounds.height();
		IntBuffer pixels = IntBuffer.allocate(width * rows);
		// With height 800 and bounds from top 100 to bottom 300, the read starts at GL row 500 and
		// covers 200 rows, which are view rows 100 to 299.
		GLES20.glReadPixels(bounds.left, height - bounds.bottom, width, rows, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

		int[] read = pixels.array();
		int[] argb = new int[width * rows];
		// Read row 0 is the lowest on screen, so it goes to bitmap row rows-1; with 3 rows, read
		// row 2 becomes bitmap row 0.
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < width; ++x) {
				int p = read[y * width + x];
				// Bits 24-31 and 8-15 stay in place while the low byte and bits 16-23 swap, so
				// 0xFF0000FF becomes 0xFFFF0000; the & 0xff drops the sign bits that >> copies in
				// from the top byte.
				argb[(rows - 1 - y) * width + x] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0xff);
			}
		}
		// The listener runs on the calling thread before takeScreenshot returns.
		listener.onScreenshotTaken(Bitmap.createBitmap(argb, width, rows, Bitmap.Config.ARGB_8888));
	}

	/**
	 * All native methods are static, so none of them receives the renderer instance.
	 */
	private static native void nativeInit(AssetManager assets);
	private static native void nativeResize(int width, int height);
	private static native void nativeRender();
	private static native void nativeCleanUp();
	private static native void nativeBackPressed();
	private static native void nativePause();
	private static native void nativeResume();
	private static native void nativeStopped();
	private static native void nativeRestarted();
	private static native void nativeWindowFocusChanged(boolean has_focus);
	private static native void nativeGenericMessage(String msg, int value);
	private static native void nativeNetworkStateChanged(boolean online);
}
