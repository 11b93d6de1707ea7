/* Stand-in for the native engine, which is not rebuilt: records each call that reaches it from MabInput. */
package engine;

import com.galvarex.MabInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MabInput.class)
public class ShadowMabInput {
	@Implementation
	protected static void nativeTouchDown(int id, float x, float y, double time) {
		Engine.call("nativeTouchDown", id, x, y, time);
	}

	@Implementation
	protected static void nativeTouchCancel(int id, float x, float y, double time) {
		Engine.call("nativeTouchCancel", id, x, y, time);
	}

	@Implementation
	protected static void nativeTouchMove(int id, float x, float y, double time) {
		Engine.call("nativeTouchMove", id, x, y, time);
	}

	@Implementation
	protected static void nativeTouchUp(int id, float x, float y, double time) {
		Engine.call("nativeTouchUp", id, x, y, time);
	}
}
