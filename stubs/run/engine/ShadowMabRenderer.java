/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from MabRenderer. */
package engine;

import android.content.res.AssetManager;

import com.galvarex.MabRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these in place of MabRenderer's native methods. They only record their name and
 * arguments through Engine.call, so no native engine code runs.
 */
@Implements(MabRenderer.class)
public class ShadowMabRenderer {
	@Implementation
	protected static void nativeInit(AssetManager assets) {
		Engine.call("nativeInit", assets);
	}

	@Implementation
	protected static void nativeResize(int width, int height) {
		Engine.call("nativeResize", width, height);
	}

	@Implementation
	protected static void nativeRender() {
		Engine.call("nativeRender");
	}

	@Implementation
	protected static void nativeCleanUp() {
		Engine.call("nativeCleanUp");
	}

	@Implementation
	protected static void nativeBackPressed() {
		Engine.call("nativeBackPressed");
	}

	@Implementation
	protected static void nativePause() {
		Engine.call("nativePause");
	}

	@Implementation
	protected static void nativeResume() {
		Engine.call("nativeResume");
	}

	@Implementation
	protected static void nativeStopped() {
		Engine.call("nativeStopped");
	}

	@Implementation
	protected static void nativeRestarted() {
		Engine.call("nativeRestarted");
	}

	@Implementation
	protected static void nativeWindowFocusChanged(boolean has_focus) {
		Engine.call("nativeWindowFocusChanged", has_focus);
	}

	@Implementation
	protected static void nativeGenericMessage(String msg, int value) {
		Engine.call("nativeGenericMessage", msg, value);
	}

	@Implementation
	protected static void nativeNetworkStateChanged(boolean online) {
		Engine.call("nativeNetworkStateChanged", online);
	}
}
